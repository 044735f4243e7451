/*
 * Keeps one user's local relation data as plain strings, keyed by userId, not as lists. Through
 * DataSupport it can be saved with LitePal, and Serializable lets it travel in Intent extras.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 该对象主要存放用户本地相关的数据
 */
public class UserOtherModel extends DataSupport implements Serializable{

	private static final long serialVersionUID = -7439425843687573182L;
	/**
	 * No uniqueness is enforced here, so duplicate rows per user are possible.
	 */
	private String userId;
	private String fansUserIds; //粉丝列表
	private String focusUserIds; //关注列表
	private String likeVoiceIds; //喜欢的箴言列表
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getFansUserIds() {
		return fansUserIds;
	}
	public void setFansUserIds(String fansUserIds) {
		this.fansUserIds = fansUserIds;
	}
	public String getFocusUserIds() {
		return focusUserIds;
	}
	public void setFocusUserIds(String focusUserIds) {
		this.focusUserIds = focusUserIds;
	}
	public String getLikeVoiceIds() {
		return likeVoiceIds;
	}
	public void setLikeVoiceIds(String likeVoiceIds) {
		this.likeVoiceIds = likeVoiceIds;
	}
}
