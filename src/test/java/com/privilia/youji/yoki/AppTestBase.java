package com.privilia.youji.yoki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.service.MediaService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.YokiServer;

/**
 * Base of the app tests: the replacement server runs in this process on the port that the build
 * reserved (pom.xml points yoki.host at it), and the screens are driven as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final YokiServer server = YokiServer.start(hostPort());

    private static int hostPort() {
        return java.net.URI.create(UrlConfig.HOST).getPort();
    }

    /** The bound MediaService, as the phone hands it to the screens that bind it. */
    protected MediaService mediaService;

    @Before
    public void resetAppSingletons() {
        LoginController.getInstance().setLoginInfoNull();
        CommandsCenter.unRegistAll();
        Application app = RuntimeEnvironment.getApplication();
        mediaService = Robolectric.setupService(MediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
                mediaService.onBind(null));
    }

    /** Live java.util.Timer threads, such as those that move a playing item's progress. */
    protected static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Runs the main looper until the condition holds; server answers arrive from other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that {@code from} asked for, which must be {@code expected}. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started nothing, expected " + expected.getSimpleName());
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Registers a user on the server by email, with the code it "mailed". */
    protected static UserVo registerUser(String email, String password) {
        http("user/sendEmailVerificationCode", "email=" + enc(email) + "&codeType=1", null);
        UserVo user = JSON.parseObject(http("user/quickRegister", "email=" + enc(email)
                + "&verificationCode=" + server.getMailedCode(email)
                + "&password=" + enc(UrlConfig.encryptUserPassword(email, password)), null), UserVo.class);
        assertEquals(0, user.getErrorCode());
        return user;
    }

    /** Stores the user as the app does after a login. */
    protected static UserVo loginAs(UserVo user) {
        YokiDBUtils.getInstance().saveUserLoginInfo(user);
        LoginController.getInstance().setLoginInfoNull();
        return LoginController.getInstance().getLoginInfo();
    }

    /** A plain request to the server: POST when a form is given, with the user's token if any. */
    protected static String http(String path, String form, String accessToken) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(UrlConfig.HOST + path).openConnection();
            if (accessToken != null) {
                con.setRequestProperty("Cookie", "accessToken=" + accessToken);
            }
            if (form != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
