/*
 * Runs the notes list screen over one stored note of a logged-in user and checks each way into it.
 * A tap plays and a second tap stops, and a long press starts speech to text or toggles the note
 * text. Dragging the row opens a slide menu whose entries edit the title and text, mail the audio,
 * attach a street view photo and delete. Static helpers build the note and its small audio file,
 * start the screen with the main looper idled, and reach row views and menu screens.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.utils.YokiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The notes list, play, speech to text, edit, email, street view, delete. */
public class NoteMainActivityTest extends AppTestBase {

    /** Logs in a new user and stores one note of an audio file in the voice folder, as the recorder would. */
    static NoteItemModel note(String email, String city, String content) throws Exception {
        // Each test passes its own e-mail, so users and audio file names don't collide.
        UserVo user = loginAs(registerUser(email, "secret1"));
        File wav = new File(YokiUtils.getVoiceSDPath(), email + ".wav");
        wav.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(wav);
        // A 12-byte header-only file is enough: playback goes through the shadowed MediaPlayer,
        // and the mail test only needs the file's URI.
        out.write(new byte[] {'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E'});
        out.close();
        NoteItemModel note = new NoteItemModel();
        note.setUserId(user.getUserId());
        note.setVoicePath(wav.getAbsolutePath());
        note.setVoiceName(wav.getName());
        note.setTime(new Date());
        note.setVoiceLength(12);
        note.setCity(city);
        note.setCountry("英国");
        note.setContent(content);
        // The other tests look the note up again by its voice path.
        YokiDBUtils.getInstance().saveNoteItemModel(note);
        return note;
    }

    static NoteMainActivity start() {
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().get();
        // Idling runs what setup posted to the main looper, so the list is filled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the menu entry {@code id} of the first note and starts the screen it asks for. */
    static <T extends Activity> T menu(NoteMainActivity main, int id, Class<T> screen) {
        main.findViewById(id).performClick();
        return follow(main, screen);
    }

    private static View row(NoteMainActivity main, int id) {
        // Idles first so a change just made is laid out; getChildAt(0) is the first visible row,
        // which holds the only note.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) main.findViewById(R.id.note_main_listview)).getChildAt(0).findViewById(id);
    }

    /** Drags a finger from x0 to x1 at the height of the first note, in window pixels. */
    private static void drag(NoteMainActivity main, int x0, int x1) {
        int[] at = new int[2];
        row(main, R.id.note_voice_item_bglayout).getLocationInWindow(at);
        View root = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // 20 px below the row's top keeps the touch inside it.
        int y = at[1] + 20;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVE events at even steps; for 40 to 240 they fall at 60, 80, ..., 240.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y, 0));
        // One second of looper time lets the slide settle before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listPlaysANoteAndSlidesOpenItsMenu() throws Exception {
        NoteItemModel note = note("list@yoki.test", "伦敦", null);
        // The note's audio reports 12 s, so it is still playing when the second tap stops it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getVoicePath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        NoteMainActivity main = start();
        View hint = main.findViewById(R.id.gesture_layout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // After two taps the hint is gone, and a newly started screen keeps it hidden, so the
        // choice is stored.
        hint.performClick();
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.GONE, start().findViewById(R.id.gesture_layout).getVisibility());

        // Playing starts one timer thread for the progress bar; stopping must let it end, so the
        // count drops back to its earlier value.
        long timers = timerThreads();
        row(main, R.id.note_voice_item_bglayout).performClick();
        assertEquals(View.VISIBLE, row(main, R.id.note_voice_item_progress).getVisibility());
        assertEquals(timers + 1, timerThreads());
        row(main, R.id.note_voice_item_bglayout).performClick();
        assertEquals(View.GONE, row(main, R.id.note_voice_item_progress).getVisibility());
        waitFor("the progress timer to end", () -> timerThreads() <= timers);

        // A rightward drag opens the slide menu; the share gesture then shows the share panel, and
        // a leftward drag closes the menu.
        drag(main, 40, 240);
        assertTrue(main.findViewById(R.id.note_main_streetview_layout).isShown());
        main.findViewById(R.id.gesture_share_layout).performClick();
        assertTrue(main.findViewById(R.id.note_main_share_layout).isShown());
        drag(main, 240, 20);
        assertFalse(main.findViewById(R.id.note_main_streetview_layout).isShown());
    }

    @Test
    public void withoutNotesTheMenuIsOffAndNoHintShows() throws Exception {
        loginAs(registerUser("empty@yoki.test", "secret1"));
        NoteMainActivity main = start();
        // With no notes the slide menu holder is disabled and the hint never shows.
        assertFalse(main.findViewById(R.id.note_main_slidemenu_holder).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.gesture_layout).getVisibility());
    }

    @Test
    public void longPressSendsTheAudioToSpeechRecognition() throws Exception {
        note("speech@yoki.test", "伦敦", null);
        // With no text on the note, a long press sends the audio to speech recognition, and the
        // screen shows its no-service toast.
        row(start(), R.id.note_voice_item_bglayout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("此处没有语音识别服务 (no speech service here)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatedLongPressShowsThenHidesTheText() throws Exception {
        note("text@yoki.test", "伦敦", "雾中的大本钟");
        NoteMainActivity main = start();
        // With text present, a long press toggles the text view: shown on the first press, hidden
        // on the second.
        row(main, R.id.note_voice_item_bglayout).performLongClick();
        TextView text = (TextView) row(main, R.id.note_voice_item_content);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("雾中的大本钟", text.getText().toString());
        row(main, R.id.note_voice_item_bglayout).performLongClick();
        assertEquals(View.GONE, row(main, R.id.note_voice_item_content).getVisibility());
    }

    @Test
    public void editedTitleAndTextAreSavedAndListed() throws Exception {
        NoteItemModel note = note("edit@yoki.test", "伦敦", null);
        NoteMainActivity main = start();
        Activity title = menu(main, R.id.note_main_operatetitle_layout, NoteOperateTitleActivity.class);
        ((EditText) title.findViewById(R.id.note_operatetitle_edittext)).setText("大本钟 ");
        title.findViewById(R.id.rightbtn).performClick();
        assertEquals("大本钟", ((TextView) row(main, R.id.note_voice_item_toptext)).getText().toString());
        Activity content = menu(main, R.id.note_main_operatecontent_layout, NoteOperateContentActivity.class);
        ((EditText) content.findViewById(R.id.note_operate_content_edittext)).setText("钟声");
        content.findViewById(R.id.rightbtn).performClick();

        // Both edits are saved on the note found by its voice path.
        NoteItemModel saved = YokiDBUtils.getInstance().getNoteItem(note.getVoicePath());
        assertEquals("大本钟", saved.getTitle());
        assertEquals("钟声", saved.getContent());
        title = menu(main, R.id.note_main_operatetitle_layout, NoteOperateTitleActivity.class);
        ((EditText) title.findViewById(R.id.note_operatetitle_edittext)).setText("");
        title.findViewById(R.id.rightbtn).performClick();
        // An empty title is accepted, and a freshly started screen lists it as empty text.
        assertEquals("", ((TextView) row(start(), R.id.note_voice_item_toptext)).getText().toString());
    }

    @Test
    public void emailSendsTheAudioToTheAddress() throws Exception {
        NoteItemModel note = note("mail@yoki.test", "伦敦", null);
        Activity email = menu(start(), R.id.note_main_sendemail_layout, NoteSendEmailActivity.class);
        // With the address box empty, the first commit starts nothing.
        email.findViewById(R.id.note_send_email_commitbtn).performClick();
        assertNull(shadowOf(email).getNextStartedActivity());
        ((EditText) email.findViewById(R.id.note_send_email_edittext)).setText("friend@yoki.test");
        email.findViewById(R.id.note_send_email_commitbtn).performClick();

        Intent sent = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("friend@yoki.test", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The audio is attached by its file URI.
        assertEquals(Uri.fromFile(new File(note.getVoicePath())), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(email.isFinishing());
    }

    @Test
    public void streetViewPhotoFromTheGalleryIsSavedOnConfirm() throws Exception {
        NoteItemModel note = note("photo@yoki.test", "伦敦", null);
        Activity street = menu(start(), R.id.note_main_streetview_layout, NoteStreetViewActivity.class);
        street.findViewById(R.id.streetview_addbtn).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.popupmenu_listview);
        // Item 1 of the popup opens the gallery picker (ACTION_GET_CONTENT).
        items.performItemClick(null, 1, 0);
        File photo = new File(YokiUtils.getVoiceSDPath(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 6x6 PNG is written where the picked URI points, so the screen has a file to load.
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent pick = shadowOf(street).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is delivered by hand with RESULT_OK and the photo's file URI;
        // confirming with the right button then saves the path.
        shadowOf(street).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        street.findViewById(R.id.rightbtn).performClick();

        assertEquals(photo.getPath(), YokiDBUtils.getInstance().getNoteItem(note.getVoicePath()).getPicPath());
    }

    @Test
    public void deleteTakesTwoTaps() throws Exception {
        NoteItemModel note = note("delete@yoki.test", "伦敦", null);
        NoteMainActivity main = start();
        main.findViewById(R.id.note_main_delete_layout).performClick();
        // The first tap only shows the confirm layout, and the note is still stored.
        assertEquals(View.VISIBLE, main.findViewById(R.id.note_main_delete_commit_layout).getVisibility());
        assertEquals(note.getVoicePath(), YokiDBUtils.getInstance().getNoteItem(note.getVoicePath()).getVoicePath());
        main.findViewById(R.id.note_main_delete_commit_layout).performClick();

        // The second tap deletes the record and empties the list.
        assertNull(YokiDBUtils.getInstance().getNoteItem(note.getVoicePath()));
        assertEquals(0, ((ListView) main.findViewById(R.id.note_main_listview)).getAdapter().getCount());
    }
}
