/*
 * Serializable guest-book message. It holds a comment id, two user ids (userId and spaceUserId),
 * the nickname and picture id shown with it, an at-nickname and the text, each with a plain getter
 * and setter.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 个人空间的留言
 */
public class UserSpaceGuestBookVo implements Serializable{
	/**
	 * Changing this value makes copies serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1739443552384596695L;
	private String commentId;
	private String userId;
	private String spaceUserId;
	private String userPicId;
	private String nickName;
	private String atUserNickName;
	private String content;

	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSpaceUserId() {
		return spaceUserId;
	}
	public void setSpaceUserId(String spaceUserId) {
		this.spaceUserId = spaceUserId;
	}
	public String getUserPicId() {
		return userPicId;
	}
	public void setUserPicId(String userPicId) {
		this.userPicId = userPicId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAtUserNickName() {
		return atUserNickName;
	}
	public void setAtUserNickName(String atUserNickName) {
		this.atUserNickName = atUserNickName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
