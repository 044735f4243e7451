/*
 * Serializable summary of a user (id, nickname and picture id), with plain getters and setters.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 用户的基本信息（粉丝、关注列表）
 */
public class SimpleUserVo implements Serializable{
	private static final long serialVersionUID = 3283504794315334565L;
	private String userId;
	private String nickName;
	/**
	 * The picture is kept as an id string, as userPicId is in UserVoiceVo and
	 * UserSpaceGuestBookVo.
	 */
	private String userPicId;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserPicId() {
		return userPicId;
	}
	public void setUserPicId(String userPicId) {
		this.userPicId = userPicId;
	}
}
