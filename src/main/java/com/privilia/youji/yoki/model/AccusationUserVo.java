/*
 * Empty serializable type that declares only its serialVersionUID.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 举报用户的人（只作为 UserVo 的字段类型）
 */
public class AccusationUserVo implements Serializable{
	private static final long serialVersionUID = -3196725921109904760L;
}
