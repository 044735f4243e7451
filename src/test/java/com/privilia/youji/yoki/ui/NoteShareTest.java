/*
 * Drives the note-sharing screens under Robolectric: sharing a note's voice to friends, and
 * sharing it to the cloud through the keyword, country and city screens. Each test creates a note
 * with the imported note helper and opens a share screen, often through menu(start(), ...). It
 * then clicks views and polls with waitFor until a toast, a log line, a finishing screen or a
 * database field shows that the background work ended. The pick and tapKeyword helpers simulate
 * wheel and keyword taps, and follow moves from each started screen to the next. Several tests
 * read the share voice id that the upload saved on the note's database row, and check it in a log
 * line or a server query.
 */
package com.privilia.youji.yoki.ui;

import static com.privilia.youji.yoki.ui.NoteMainActivityTest.menu;
import static com.privilia.youji.yoki.ui.NoteMainActivityTest.note;
import static com.privilia.youji.yoki.ui.NoteMainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.KeyWordVo;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.CountryUtils;
import com.privilia.youji.yoki.utils.YokiUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Share a note to friends or to the cloud. */
public class NoteShareTest extends AppTestBase {

    /** Waits until the screen logged a line (its server answers are logged under "test") containing text. */
    private static void waitForLog(final String tag, final String text) {
        // The lambda rescans every log item under the tag each time waitFor calls it, so a
        // matching line logged at any point before a check is found.
        waitFor(text, () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Opens the label's wheel and taps its middle row, which picks the wheel's current item. */
    private static String pick(Activity screen, int label) {
        // Delegates with item 1, so the wheel is set to item 1 before the tap.
        return pick(screen, label, 1);
    }

    /** The same after turning the wheel to item {@code item}. */
    private static String pick(Activity screen, int label, int item) {
        // Clicking the label opens a dialog, and the latest dialog is taken as the one holding
        // this label's wheel.
        screen.findViewById(label).performClick();
        AbWheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1);
        // The item is set before the tap so that the middle row holds it when tapped.
        wheel.setCurrentItem(item);
        long t = SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart with no move in between, so the wheel
        // sees a tap rather than a scroll.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 225, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 225, 0));
        // The result is read back from the label, so it reflects what the screen did with the tap
        // rather than the item that was set.
        return ((TextView) screen.findViewById(label)).getText().toString();
    }

    private static NoteShareCloudActivity keywords() {
        // Opens the cloud share screen from the notes main screen's share menu entry.
        final NoteShareCloudActivity keywords = menu(start(), R.id.note_main_share_layout, NoteShareCloudActivity.class);
        // Keywords arrive after the screen opens, so the wait lasts until the main layout has at
        // least one child.
        waitFor("keywords", () -> ((ViewGroup) keywords.findViewById(R.id.note_sharecloud_mainlayout)).getChildCount() > 0);
        return keywords;
    }

    /**
     * Keyword views are the children of the layout's first child; getChildAt returns null past the
     * end, so i must be below that group's child count.
     */
    private static void tapKeyword(Activity keywords, int i) {
        ((ViewGroup) ((ViewGroup) keywords.findViewById(R.id.note_sharecloud_mainlayout)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void shareToFriendsUploadsTheVoiceThenShares() throws Exception {
        // The note's voice path is the key used later to find its saved row in the database.
        NoteItemModel note = note("friends@yoki.test", "伦敦", null);
        Activity share = menu(start(), R.id.note_main_share_friend_layout, NoteShareActivity.class);
        share.findViewById(R.id.note_share_wechat_layout).performClick();
        // The success toast marks the end of the share, so the database and log checks below run
        // only after it.
        waitFor("share", () -> "WEIXIN 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));

        String id = YokiDBUtils.getInstance().getNoteItem(note.getVoicePath()).getShareVoiceId();
        // The logged share link must be the play URL of the id saved after the voice upload, which
        // shows that the upload finished before the share was built.
        waitForLog("ShareAction", "link=" + UrlConfig.getVoicePlay(id));
    }

    @Test
    public void countryNamesGiveTheirContinentAndChineseName() {
        // CountryUtils maps an English country name to a continent id string and to a Chinese
        // name.
        assertEquals("2", CountryUtils.getContinentId("New Zealand"));
        assertEquals("刚果金", CountryUtils.getChineseName("Democratic Republic of the Congo"));
    }

    @Test
    public void failedUploadsAreToldAndCanBeTappedAgain() throws Exception {
        NoteItemModel note = note("failed@yoki.test", "伦敦", null);
        // The picture file is not created yet, so the first share fails on the picture and shows
        // the "upload failed, please retry" toast.
        File picture = new File(YokiUtils.getVoiceSDPath(), "failed.png");
        note.setPicPath(picture.getPath());
        YokiDBUtils.getInstance().saveNoteItemModel(note);
        Activity share = menu(start(), R.id.note_main_share_friend_layout, NoteShareActivity.class);
        share.findViewById(R.id.note_share_wechat_layout).performClick();
        waitFor("picture error", () -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing toasts keeps the second wait from being met by the first failure's toast.
        ShadowToast.reset();
        // The picture now exists with one byte, but the voice file is deleted, so the second
        // failure comes from the voice upload.
        Files.write(picture.toPath(), new byte[] {1});
        new File(note.getVoicePath()).delete();
        // The same button is tapped again, which shows a failed share can be retried.
        share.findViewById(R.id.note_share_wechat_layout).performClick();
        waitFor("voice error", () -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cloudShareListsTheVoiceInItsCity() throws Exception {
        NoteItemModel note = note("cloud@yoki.test", "London", null);
        Activity keywords = keywords();
        // Keywords 0 and 2 make two picks, inside the allowed range of one to three.
        tapKeyword(keywords, 0);
        tapKeyword(keywords, 2);
        keywords.findViewById(R.id.rightbtn).performClick();
        Activity country = follow(keywords, NoteShareCloudCountryActivity.class);
        assertEquals("欧州", pick(country, R.id.textview_state));
        // The screen logs the server's country answer under "test", so this waits until the
        // country wheel can hold that country before picking it.
        waitForLog("test", "英国");
        assertEquals("英国", pick(country, R.id.textview_country));
        country.findViewById(R.id.finishTextView).performClick();
        final Activity city = follow(country, NoteShareCloudCityActivity.class);
        waitForLog("test", "伦敦");
        assertEquals("伦敦", pick(city, R.id.textview_city));
        city.findViewById(R.id.finishCityTextView).performClick();
        // The city screen finishes once the share is done, so the saved id can be read after this
        // wait.
        waitFor("upload", () -> city.isFinishing());

        String id = YokiDBUtils.getInstance().getNoteItem(note.getVoicePath()).getShareVoiceId();
        // The server's voice list for the city must include the new voice file id.
        assertTrue(http("yokiCommon/queryVoicesByParams?pageNo=1&pageSize=10&cityId=303", null, null)
                .contains("\"voiceFileId\":\"" + id + "\""));
    }

    @Test
    public void shareNeedsOneToThreeKeywords() throws Exception {
        note("keywords@yoki.test", "伦敦", null);
        Activity keywords = keywords();
        // With no keyword chosen, continuing shows the "please choose 1-3 keywords" toast and
        // starts no screen.
        keywords.findViewById(R.id.rightbtn).performClick();
        assertEquals("请选择1-3个关键词!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(keywords).getNextStartedActivity());
        // The fourth tap is refused with the "only 1-3 keywords" toast.
        for (int i = 0; i < 4; i++) {
            tapKeyword(keywords, i);
        }
        assertEquals("只能选择1-3个关键词!", ShadowToast.getTextOfLatestToast());
        keywords.findViewById(R.id.rightbtn).performClick();
        Activity country = follow(keywords, NoteShareCloudCountryActivity.class);
        // Only three keywords reach the country screen in RESULT_LIST.
        assertEquals(3, ((List<?>) country.getIntent().getSerializableExtra("RESULT_LIST")).size());
    }

    @Test
    public void anotherContinentClearsTheCountry() throws Exception {
        NoteItemModel note = note("continent@yoki.test", "伦敦", null);
        Intent intent = new Intent().putExtra("VOICE_PATH", note.getVoicePath());
        // The country screen is built directly with only the voice path, skipping the keyword
        // screen.
        Activity country = Robolectric.buildActivity(NoteShareCloudCountryActivity.class, intent).setup().get();
        pick(country, R.id.textview_state);
        waitForLog("test", "英国");
        assertEquals("英国", pick(country, R.id.textview_country));
        // Turning the continent wheel to item 0 picks a different continent, which must clear the
        // country that was chosen.
        assertEquals("亚州", pick(country, R.id.textview_state, 0));
        country.findViewById(R.id.finishTextView).performClick();
        // Finishing without a country starts no city screen.
        assertNull(shadowOf(country).getNextStartedActivity());
    }

    @Test
    public void cloudShareEndingAfterTheCityScreenIsLeftIsKept() throws Exception {
        final NoteItemModel note = note("left@yoki.test", "伦敦", null);
        KeyWordVo keyword = new KeyWordVo();
        keyword.setKeyId("1");
        // The city screen reads its keywords from a static list, so the list is set before the
        // screen is built, because the keyword screen is skipped.
        NoteShareCloudCityActivity.setResultList(new ArrayList<>(Arrays.asList(keyword)));
        Intent intent = new Intent().putExtra("COUNTRY_IDS", "7").putExtra("CURRENT_COUNTRY", "英国")
                .putExtra("VOICE_PATH", note.getVoicePath());
        ActivityController<NoteShareCloudCityActivity> city = Robolectric.buildActivity(NoteShareCloudCityActivity.class, intent).setup();
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected, so a crash in the background upload
        // after the screen is gone fails the test instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The upload must end after onDestroy, as when the user leaves while it runs; tapping
            // the kept view after destroy makes that order certain.
            View finish = city.get().findViewById(R.id.finishCityTextView);
            // The finish view is kept before destroy, so its click runs on a screen that is
            // already destroyed.
            city.pause().stop().destroy();
            finish.performClick();
            waitFor("saved share", () -> YokiDBUtils.getInstance().getNoteItem(note.getVoicePath()).getShareVoiceId() != null);
            // Waits until no thread has UploadTask in its stack, so every step the upload runs
            // after saving the id ends before crashes are checked.
            waitFor("upload end", () -> Thread.getAllStackTraces().values().stream()
                    .noneMatch(stack -> Arrays.toString(stack).contains("UploadTask")));
        } finally {
            // The old handler is restored even when a wait fails, so later tests do not inherit
            // the collecting one.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // An empty list prints as "[]", so any recorded crash shows up in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void cityScreensCountryLabelKeepsTheNote() throws Exception {
        NoteItemModel note = note("again@yoki.test", "伦敦", null);
        Intent intent = new Intent().putExtra("COUNTRY_IDS", "7").putExtra("CURRENT_COUNTRY", "英国")
                .putExtra("VOICE_PATH", note.getVoicePath());
        Activity city = Robolectric.buildActivity(NoteShareCloudCityActivity.class, intent).setup().get();
        // The country label on the city screen must pass the same voice path back to the country
        // screen it opens.
        city.findViewById(R.id.note_sharecloud_countrytextview).performClick();
        Activity country = follow(city, NoteShareCloudCountryActivity.class);
        assertEquals(note.getVoicePath(), country.getIntent().getStringExtra("VOICE_PATH"));
    }
}
