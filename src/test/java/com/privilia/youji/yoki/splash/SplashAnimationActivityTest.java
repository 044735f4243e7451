/*
 * Runs the splash under Robolectric and checks where it goes: to login with no stored user, or to
 * the islands when loginAs has stored a user with a nickname.
 */
package com.privilia.youji.yoki.splash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.login.LoginActivity;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.ui.CloudIslandActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash animates, then opens Login, or the islands for a stored user. */
public class SplashAnimationActivityTest extends AppTestBase {

    private SplashAnimationActivity runSplash() {
        SplashAnimationActivity splash = Robolectric.buildActivity(SplashAnimationActivity.class).setup().get();
        // The splash moves on after a delay, so the main looper's clock is advanced two seconds
        // before its next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void withoutStoredUserTheSplashOpensLogin() {
        follow(runSplash(), LoginActivity.class);
    }

    @Test
    public void storedUserWithNicknameOpensTheIslands() {
        UserVo user = new UserVo();
        user.setUserId("u1");
        user.setNickName("旅人");
        loginAs(user);
        follow(runSplash(), CloudIslandActivity.class);
    }
}
