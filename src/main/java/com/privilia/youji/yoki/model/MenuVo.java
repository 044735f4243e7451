/*
 * Empty serializable type that declares only its serialVersionUID.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 用户菜单（只作为 UserVo 的字段类型）
 */
public class MenuVo implements Serializable{
	private static final long serialVersionUID = 1876632572181650306L;
}
