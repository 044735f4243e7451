package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.widget.TextView;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;

/** Steps shared by the people tests: users with nicknames, rooms opened as the app opens them. */
public abstract class RoomTestBase extends AppTestBase {

    /** A registered user (token included) whose nickname is set on the server. */
    protected static UserVo user(String nick) {
        UserVo u = registerUser(nick + System.nanoTime() + "@room.example", "secret1");
        http("user/updateUser", "{\"nickName\":\"" + nick + "\"}", u.getAccessToken());
        u.setNickName(nick);
        u.setUserPicId("pic");
        return u;
    }

    /** Logs in as {@code me} and opens the own room through the notes list's left button. */
    protected static PersonalRoomActivity ownRoom(UserVo me) {
        loginAs(me);
        NoteMainActivity notes = Robolectric.buildActivity(NoteMainActivity.class).setup().get();
        notes.findViewById(R.id.leftbtn).performClick();
        return loaded(follow(notes, PersonalRoomActivity.class));
    }

    protected static PersonalRoomActivity loaded(PersonalRoomActivity room) {
        waitFor("the room's user", () -> text(room, R.id.personal_room_fans).length() > 0);
        return room;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shares a voice to the cloud as the note share screen does; returns its voice file id. */
    protected static String shareVoice(UserVo owner) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(UrlConfig.HOST
                    + "upload/voiceFileUpload?shareType=0&voiceLength=12&cityName=" + enc("北京")).openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Cookie", "accessToken=" + owner.getAccessToken());
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            con.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.amr\"\r\n\r\n"
                    + "voice\r\n--b--\r\n").getBytes("UTF-8"));
            return new String(con.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
