/*
 * Serializable pair of a keyword id and its display name, with plain getters and setters.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 分享语音时选择的关键字
 */
public class KeyWordVo implements Serializable{
	/**
	 * Changing this value makes copies serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -8302193421795284035L;
	private String keyId;
	private String keyName;

	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
}
