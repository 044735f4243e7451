package com.privilia.youji.yoki.volley;

/**
 * 认证失败，仅供 toolbox/HttpStack、Authenticator 的接口声明使用
 */
public class AuthFailureError extends Exception {
}
