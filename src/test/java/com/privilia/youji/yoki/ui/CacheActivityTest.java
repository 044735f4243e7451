/*
 * Drives the cache screen from the user's own room. A 4096-byte file is put in the app cache
 * directory, the data partition's free space is faked, and one offline-download record is stored
 * for the user. The test then checks that the pie layout and its percentage text reflect the file.
 * It also checks that the first entry of the pie's popup menu empties the cache directory and
 * deletes every OfflineDownZipModel row.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.OfflineDownZipModel;
import com.privilia.youji.yoki.model.UserVo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The cache pie chart and clearing the cache and the offline records. */
public class CacheActivityTest extends RoomTestBase {

    @Test
    public void pieChartShowsTheCacheAndTheMenuClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "voice.zip"));
        out.write(new byte[4096]);
        out.close();
        // Shadow stats for the data directory are 1000 blocks in all, 500 free and 500 available.
        // At 4096 bytes a block that is 2,048,000 bytes, so the 4096-byte file gives 4096 /
        // 2048000 = 0.2%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        UserVo me = user("Kim");
        OfflineDownZipModel zip = new OfflineDownZipModel();
        zip.setUserId(me.getUserId());
        YokiDBUtils.getInstance().saveOfflineDownZip(zip);

        PersonalRoomActivity room = ownRoom(me);
        room.findViewById(R.id.personal_room_cachebtn).performClick();
        CacheActivity cache = follow(room, CacheActivity.class);
        LinearLayout pie = (LinearLayout) cache.findViewById(R.id.cache_pie_layout);
        assertEquals(1, pie.getChildCount());
        assertEquals("缓存约占总内存0.2%", text(cache, R.id.cache_text)); // 4096 B of 500 free 4 KiB blocks

        pie.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popupmenu_listview)).performItemClick(null, 0, 0);
        // After clearing, the text shows two decimals, unlike the one-decimal figure before.
        assertEquals("缓存约占总内存0.00%", text(cache, R.id.cache_text));
        assertEquals(0, app.getCacheDir().list().length);
        assertTrue(DataSupport.findAll(OfflineDownZipModel.class).isEmpty());
    }
}
