/*
 * Empty serializable type that declares only its serialVersionUID.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 绑定的第三方账号（只作为 UserVo 的字段类型）
 */
public class UserDeviceAccess implements Serializable{
	private static final long serialVersionUID = -6921692654056874783L;
}
