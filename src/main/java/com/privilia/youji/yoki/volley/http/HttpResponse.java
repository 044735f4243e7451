package com.privilia.youji.yoki.volley.http;

/**
 * 响应类型，仅供 toolbox/HttpStack 的接口声明使用
 */
public interface HttpResponse {
}
