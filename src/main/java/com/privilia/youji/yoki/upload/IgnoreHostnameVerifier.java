/*
 * Passes every check to the platform default verifier and returns its answer unchanged.
 */
package com.privilia.youji.yoki.upload;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier，hostname的验证交由平台默认的验证器处理
 *
 */
class IgnoreHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once at construction, so a later change to the default does not affect an existing
     * instance.
     */
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * verify(验证方法)
     * @param urlHostName
     * @param session
     * @return 平台默认验证器的结果
     */
    @Override
    public boolean verify(String urlHostName, SSLSession session) {
        return defaultVerifier.verify(urlHostName, session);
    }
}
