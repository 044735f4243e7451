/*
 * Runs HTTP requests over HttpURLConnection on a pooled background thread and reports back on the
 * main thread. Each public method builds a URL or a body and calls send, which first fires
 * onRequest on the caller's thread, captures the login token, then queues the network work; the
 * outcome is posted through mMainHandler as onSuccess or onError. init must be called before any
 * request finishes, because the background task posts to that handler. The accessToken cookie is
 * sent only when the current login info holds a non-blank token.
 */
package com.privilia.youji.yoki.volley.manager;

import android.content.Context;
import android.os.Handler;

import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据请求：HttpURLConnection 在后台线程执行，回调在主线程；已登录时带 accessToken cookie
 */
public class RequestManager {
    private static RequestManager sInstance;
    /**
     * Cached pool: idle threads are reused and a new thread starts whenever all are busy, so
     * concurrent requests are not capped.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private Handler mMainHandler;

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, Map<String, String> headers, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Callbacks are posted to the main looper and so run on the UI thread.
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * GET，参数放在查询串中（值为 null 的参数跳过）
     */
    public void getWithHeader(String url, Map<String, String> params, RequestListener listener, int actionId) {
        String query = encodeParams(params);
        if (query.length() > 0) {
            // Joins with "&" when the URL already has a query, so "x?a=1" with "b=2" becomes
            // "x?a=1&b=2".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        // A null body makes send issue a GET.
        send(url, null, null, listener, actionId);
    }

    /**
     * POST 表单
     */
    public void postWithHeader(String url, Map<String, String> params, RequestListener listener, int actionId) {
        // The encoded body is never null here, so even empty params give a POST with an empty
        // body.
        send(url, encodeParams(params), "application/x-www-form-urlencoded; charset=utf-8", listener, actionId);
    }

    /**
     * POST JSON
     */
    public void postWithHeader(String url, String json, RequestListener listener, int actionId) {
        // A null json string would go out as a GET with no body.
        send(url, json, "application/json; charset=utf-8", listener, actionId);
    }

    private String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped, so {a:"x y", b:null} encodes as "a=x+y".
                if (entry.getValue() == null) {
                    continue;
                }
                try {
                    // URLEncoder turns spaces into "+", and "&" goes only between pairs.
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return sb.toString();
    }

    private void send(final String url, final String body, final String contentType,
            final RequestListener listener, final int actionId) {
        // Runs synchronously on the calling thread before any network work starts.
        listener.onRequest();
        UserVo user = LoginController.getInstance().getLoginInfo();
        // Read on the caller's thread, so the token in effect when the request was made is sent
        // even if the login changes meanwhile.
        final String token = user != null && StringUtils.isNotEmptyString(user.getAccessToken()) ? user.getAccessToken() : null;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                final Map<String, String> headers = new HashMap<String, String>();
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(30000);
                    if (token != null) {
                        con.setRequestProperty("Cookie", "accessToken=" + token);
                    }
                    if (body != null) {
                        con.setRequestMethod("POST");
                        con.setDoOutput(true);
                        // Content-Type must be set before getOutputStream, which opens the
                        // connection; a later setRequestProperty call would throw.
                        con.setRequestProperty("Content-Type", contentType);
                        OutputStream os = con.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    // Sends the request if not yet sent and blocks until the status line arrives
                    // or a timeout expires.
                    int code = con.getResponseCode();
                    for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
                        // The status line is listed under a null key and is skipped;
                        // getHeaderField keeps one value per header name.
                        if (entry.getKey() != null) {
                            headers.put(entry.getKey(), con.getHeaderField(entry.getKey()));
                        }
                    }
                    // Only 2xx codes read the body; any other code reports "code message", such as
                    // "404 Not Found", without the error body.
                    if (code >= 200 && code < 300) {
                        response = readBody(con.getInputStream());
                    } else {
                        error = code + " " + con.getResponseMessage();
                    }
                    con.disconnect();
                } catch (Exception e) {
                    // Any failure, including timeouts and malformed URLs, is reported as the
                    // exception's text.
                    error = e.toString();
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final String result = response;
                final String errorMsg = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onSuccess runs only when no error text was set, and it receives the
                        // headers even if the map is empty.
                        if (errorMsg == null) {
                            listener.onSuccess(result, headers, url, actionId);
                        } else {
                            listener.onError(errorMsg, url, actionId);
                        }
                    }
                });
            }
        });
    }

    private static String readBody(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until end of stream and decodes the bytes as UTF-8 whatever charset
        // the server declares.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
