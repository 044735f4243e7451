package com.privilia.youji.yoki.volley;

/**
 * 请求类型，仅供 toolbox/HttpStack 的接口声明使用
 */
public abstract class Request<T> {
}
