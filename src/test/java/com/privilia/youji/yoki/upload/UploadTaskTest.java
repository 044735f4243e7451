/*
 * Tests FileServiceController's upload thread against a local HTTP server that reads the whole
 * request body and answers "id;" with a status code chosen by each test. upload() writes a small
 * voice file to the cache directory and starts the upload with a ProgressBase. That ProgressBase
 * stores the outcome in result and releases a one-count latch. The test then waits up to 10 s for
 * that latch. status must be set before upload() is called, because the handler reads it when the
 * request arrives.
 */
package com.privilia.youji.yoki.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.controller.LoginController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    private HttpServer server;
    private int status;
    /**
     * The request body as UTF-8 text; it stays empty until a request arrives.
     */
    private String received = "";
    /**
     * Count 1, so whichever callback fires first, finished or error, ends the wait.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private String result;

    @Before
    public void setUp() throws IOException {
        // Each test starts with no login info held by LoginController.
        LoginController.getInstance().setLoginInfoNull();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Reads the body one byte at a time until read() returns -1 at end of stream.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                received = body.toString("UTF-8");
                byte[] reply = "id;".getBytes("UTF-8");
                // The reply length is given up front, so the response is sent with a fixed length.
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void upload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "note.amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write("voice-bytes".getBytes("UTF-8"));
        out.close();
        // "ctx1" is the value the callbacks report as their id, as the assertions below expect.
        FileInfo info = new FileInfo("ctx1", "", "YOUJI_UPLOAD_SHARECLOUD", file.getAbsolutePath());
        // The port is read from the running server because it was chosen at start.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/voiceFileUpload?shareType=0";
        FileServiceController.getInstance(app).upLoadFileThread(info, url, new ProgressBase() {
            @Override
            public void finished(String id, FileInfo fileInfo) {
                result = "finished " + id + " " + fileInfo.getFileId();
                done.countDown();
            }

            @Override
            public void error(String id) {
                result = "error " + id;
                done.countDown();
            }
        });
        // Checked right after the upload thread is started, while the file is still expected to be
        // listed.
        assertTrue(FileServiceController.getInstance(app).checkIfUploadFileExist(info));
        // await returns false if the 10 s pass without a callback, which fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void okReplyIsTheFileIdWithoutSemicolon() throws Exception {
        status = 200;
        upload();
        // With status 200 and reply "id;", finished gets id "ctx1", and the FileInfo comes back
        // with file id "id", without the semicolon.
        assertEquals("finished ctx1 id", result);
        assertTrue(received.contains("voice-bytes"));
    }

    @Test
    public void otherStatusIsAnError() throws Exception {
        status = 500;
        upload();
        // Status 500 reaches error with the same id, "ctx1".
        assertEquals("error ctx1", result);
    }
}
