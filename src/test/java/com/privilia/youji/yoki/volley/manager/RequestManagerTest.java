package com.privilia.youji.yoki.volley.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.UserVo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HttpServer server;
    private String base;
    private String query;
    private String cookie;
    // 0: response, 1: error, 2: "main" when the callback ran on the main looper
    private final String[] answer = new String[3];

    @Before
    public void setUp() throws IOException {
        LoginController.getInstance().setLoginInfoNull();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
                cookie = exchange.getRequestHeaders().getFirst("Cookie");
                byte[] reply = "[\"北京\"]".getBytes("UTF-8");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void get(String path, Map<String, String> params) throws InterruptedException {
        RequestManager.getInstance().getWithHeader(base + path, params, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
                answer[0] = response;
                answer[2] = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                answer[1] = errorMsg;
            }
        }, 1);
        for (int i = 0; i < 500 && answer[0] == null && answer[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsNonNullParamsAndTokenAndAnswersOnTheMainLooper() throws Exception {
        UserVo user = new UserVo();
        user.setUserId("u1");
        user.setAccessToken("tok");
        YokiDBUtils.getInstance().saveUserLoginInfo(user);
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyWord", "北 京");
        params.put("cityId", null);
        get("/yokiCommon/queryCommonList", params);
        assertEquals("keyWord=北 京", query);
        assertEquals("accessToken=tok", cookie);
        assertEquals("[\"北京\"]", answer[0]);
        assertEquals("main", answer[2]);
    }

    @Test
    public void non2xxAnswerGoesToOnError() throws Exception {
        get("/missing", null);
        assertNull(answer[0]);
        assertNotNull(answer[1]);
    }
}
