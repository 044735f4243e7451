/*
 * Checks that RequestManager.getWithHeader passes a non-2xx answer to onError and never to
 * onSuccess. The local server answers every path with 404 and no body. get() records whichever
 * callback fires into answer, then polls up to 500 times. Each poll sleeps 10 ms and idles the
 * main looper so callbacks posted there run, giving roughly 5 s.
 */
package com.privilia.youji.yoki.volley.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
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
    // 0: response, 1: error
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 404 with no response body.
                exchange.sendResponseHeaders(404, -1);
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

    private void get(String path) throws InterruptedException {
        RequestManager.getInstance().getWithHeader(base + path, null, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
                answer[0] = response;
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                answer[1] = errorMsg;
            }
        }, 1);
        // Ends as soon as either slot is set, or after 500 rounds if no callback ever fires.
        for (int i = 0; i < 500 && answer[0] == null && answer[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void non2xxAnswerGoesToOnError() throws Exception {
        get("/missing");
        // A 404 must not count as success.
        assertNull(answer[0]);
        assertNotNull(answer[1]);
    }
}
