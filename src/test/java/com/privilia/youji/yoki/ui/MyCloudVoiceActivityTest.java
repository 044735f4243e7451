/*
 * Seeds the database for one user with three notes, two of them shared to the cloud, plus one
 * downloaded city backed by a real folder. It then opens my cloud voices from the user's own room.
 * The upload tab lists only shared notes and the download tab lists the downloaded city.
 * deleteFirstRow enters edit mode, ticks row 0 and confirms, and the test checks the lists, the
 * database and the folder after each delete.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.model.OfflineDownZipModel;
import com.privilia.youji.yoki.model.UserVo;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;

/** My cloud voices lists own shared notes and downloaded cities; selected rows are deleted. */
public class MyCloudVoiceActivityTest extends RoomTestBase {

    /**
     * A null share id makes a note that was never shared to the cloud.
     */
    private static void note(UserVo me, String voicePath, String shareVoiceId) {
        NoteItemModel note = new NoteItemModel();
        note.setUserId(me.getUserId());
        note.setVoicePath(voicePath);
        note.setShareVoiceId(shareVoiceId);
        note.setTime(new Date());
        note.setVoiceLength(12);
        YokiDBUtils.getInstance().saveNoteItemModel(note);
    }

    /**
     * The tick goes on a row 0 view built fresh by getView, not the one on screen; the checkbox id
     * depends on which tab's list is passed.
     */
    private static void deleteFirstRow(MyCloudVoiceActivity cloud, ListView list) {
        cloud.findViewById(R.id.rightbtn).performClick();
        list.getAdapter().getView(0, null, list).findViewById(list.getId() == R.id.mycloud_voice_upload_listview
                ? R.id.voice_like_item_checkbox : R.id.myvoice_downzip_item_checkbox).performClick();
        cloud.findViewById(R.id.right_delbtn).performClick();
    }

    @Test
    public void sharedNotesAndDownloadedCitiesAreDeletedBySelection() {
        UserVo me = user("Jon");
        note(me, "/a.amr", "s1");
        note(me, "/b.amr", "s2");
        // Unshared, so it stays out of the upload list and survives both deletes.
        note(me, "/c.amr", null);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline/101");
        dir.mkdirs();
        OfflineDownZipModel zip = new OfflineDownZipModel();
        zip.setUserId(me.getUserId());
        zip.setFilePath(dir.getPath());
        zip.setFileId("101");
        YokiDBUtils.getInstance().saveOfflineDownZip(zip);

        PersonalRoomActivity room = ownRoom(me);
        room.findViewById(R.id.personal_room_cloudbtn).performClick();
        MyCloudVoiceActivity cloud = follow(room, MyCloudVoiceActivity.class);
        ListView uploads = (ListView) cloud.findViewById(R.id.mycloud_voice_upload_listview);
        // Only two of the three notes have a share id.
        assertEquals(2, uploads.getAdapter().getCount());
        // Each pass deletes the current first row, leaving one row, then none.
        for (int left : new int[] {1, 0}) {
            deleteFirstRow(cloud, uploads);
            assertEquals(left, uploads.getAdapter().getCount());
        }
        // Only the unshared note remains in the database.
        assertEquals(1, DataSupport.findAll(NoteItemModel.class).size());

        // Switches to the downloads tab.
        cloud.findViewById(R.id.mycloud_voice_downloadbtn).performClick();
        ListView downloads = (ListView) cloud.findViewById(R.id.mycloud_voice_download_listview);
        deleteFirstRow(cloud, downloads);
        assertEquals(0, downloads.getAdapter().getCount());
        // Deleting the downloaded city removes its folder as well as its record.
        assertFalse(dir.exists());
        assertTrue(DataSupport.findAll(OfflineDownZipModel.class).isEmpty());
    }
}
