/*
 * Checks that LoginController builds its cached login info from the user row stored in the
 * database, and that like changes are written back to that row. Each test first clears the cache
 * and saves user u1 with two followed users and two liked voices.
 */
package com.privilia.youji.yoki.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.UserVo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {
    private final LoginController controller = LoginController.getInstance();

    @Before
    public void setUp() {
        controller.setLoginInfoNull();
        UserVo vo = new UserVo();
        vo.setUserId("u1");
        vo.setFocusUserIds(Arrays.asList("f1", "f2"));
        vo.setLikeVoiceIds(Arrays.asList("v1", "v2"));
        YokiDBUtils.getInstance().saveUserLoginInfo(vo);
    }

    @Test
    public void getLoginInfoParsesTheStoredIdLists() {
        UserVo info = controller.getLoginInfo();
        assertEquals("u1", info.getUserId());
        assertEquals(Arrays.asList("f1", "f2"), info.getFocusUserIds());
        assertEquals(Arrays.asList("v1", "v2"), info.getLikeVoiceIds());
        // A list that was never saved comes back empty rather than null.
        assertTrue(info.getFansUserIds().isEmpty());
    }

    @Test
    public void likeChangesAreWrittenToTheDatabase() {
        controller.getLoginInfo();
        controller.addLikeVoice("v3");
        // v3 is added twice, but the list read back at the end holds it only once.
        controller.addLikeVoice("v3");
        controller.removeLikeVoiceList(Arrays.asList("v1"));
        assertTrue(controller.isLikeVoice("v3"));
        assertFalse(controller.isLikeVoice("v1"));

        // Clearing the cache makes the next getLoginInfo read the database again, so the assertion
        // checks what was written rather than the state held in memory.
        controller.setLoginInfoNull();
        assertEquals(Arrays.asList("v2", "v3"), controller.getLoginInfo().getLikeVoiceIds());
    }
}
