package com.privilia.youji.yoki.volley.manager;

import java.util.HashMap;

/**
 * 请求参数
 */
public class RequestMap extends HashMap<String, String> {
}
