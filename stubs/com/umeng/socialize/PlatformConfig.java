/* Stand-in for Umeng social keys (plain stand-in): keeps the keys, nothing reads them. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> keys = new HashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("WEIXIN", new String[] { appId, appSecret });
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        keys.put("SINA", new String[] { appKey, appSecret });
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("QQ", new String[] { appId, appKey });
    }
}
