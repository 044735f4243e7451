/*
 * Checks YokiDBUtils against its LitePal tables. Saving login info for a known user id updates
 * that user's row. Notes are keyed by voice path, a partial save merges into the stored note, and
 * lists and deletes cover only the logged-in user's notes. Each test clears the cached login
 * first, so the logged-in user comes from the rows that test saves.
 */
package com.privilia.youji.yoki.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.model.UserVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YokiDBUtilsTest {
    private YokiDBUtils db;

    @Before
    public void setUp() {
        LoginController.getInstance().setLoginInfoNull();
        db = YokiDBUtils.getInstance();
    }

    static UserVo user(String userId, String nickName, String email) {
        UserVo vo = new UserVo();
        vo.setUserId(userId);
        vo.setNickName(nickName);
        vo.setEmail(email);
        return vo;
    }

    /**
     * Saves the note immediately, so callers only pass the fields it should have.
     */
    private NoteItemModel note(String userId, String voicePath, long time, String shareVoiceId) {
        NoteItemModel note = new NoteItemModel();
        note.setUserId(userId);
        note.setVoicePath(voicePath);
        note.setTime(new Date(time));
        note.setShareVoiceId(shareVoiceId);
        db.saveNoteItemModel(note);
        return note;
    }

    private static List<String> paths(List<NoteItemModel> notes) {
        List<String> paths = new ArrayList<String>();
        for (NoteItemModel note : notes) {
            paths.add(note.getVoicePath());
        }
        return paths;
    }

    @Test
    public void saveUserLoginInfoUpdatesTheRowOfTheSameUserId() {
        db.saveUserLoginInfo(user("u1", "old", "a@b.example"));
        UserVo again = user("u1", "new", null);
        again.setFansUserIds(Arrays.asList("f1"));
        db.saveUserLoginInfo(again);

        List<UserVo> rows = DataSupport.findAll(UserVo.class);
        assertEquals(1, rows.size());
        assertEquals("new", rows.get(0).getNickName());
        assertEquals("a@b.example", rows.get(0).getEmail()); // an unset field keeps its stored value
        // The id lists are stored as text, so the list saved by the second call reads back as the
        // string "[f1]".
        assertEquals("[f1]", db.getUserOtherInfo().getFansUserIds()); // the lists saved last
        assertTrue(db.hasUserLoginInfo("u1"));
        assertFalse(db.hasUserLoginInfo("u2"));
    }

    @Test
    public void notesAreKeyedByVoicePathAndListedForTheLoggedInUser() {
        // With no user saved yet, the note list is null rather than empty.
        assertNull(db.getNoteItemList());

        db.saveUserLoginInfo(user("u1", "n", null));
        note("u1", "/a.amr", 1000, null);
        note("u1", "/b.amr", 3000, "s1");
        note("u1", "/c.amr", 2000, null);
        note("u2", "/d.amr", 4000, "s2");
        NoteItemModel edit = new NoteItemModel();
        edit.setVoicePath("/a.amr");
        edit.setTitle("title");
        db.saveNoteItemModel(edit);

        assertEquals("title", db.getNoteItem("/a.amr").getTitle());
        assertEquals("u1", db.getNoteItem("/a.amr").getUserId());
        // Sorted by time, newest first: 3000, 2000, 1000; /d.amr belongs to u2 and is left out.
        assertEquals(Arrays.asList("/b.amr", "/c.amr", "/a.amr"), paths(db.getNoteItemList()));
        // Of u1's notes, only /b.amr has a share voice id.
        assertEquals(Arrays.asList("/b.amr"), paths(db.getUploadNoteList()));

        db.deleteUploadNote("/b.amr");
        db.deleteUploadNote("/d.amr"); // another user's note stays
        assertFalse(db.hasNoteItem("/b.amr"));
        assertTrue(db.hasNoteItem("/d.amr"));
    }
}
