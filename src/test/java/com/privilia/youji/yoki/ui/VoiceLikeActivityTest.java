/*
 * Robolectric tests of the liked-voices screen. One user shares two voices and another user likes
 * both through HTTP calls. The liker's own room is then opened, and its like button leads to
 * VoiceLikeActivity, whose list rows the tests tap. Each voice URL is registered with
 * ShadowMediaPlayer so that playing it has a known 3000 ms length. The first test checks that
 * repeated taps show and hide the row's progress and that deleting rows clears the likes locally
 * and on the server. The second test records every player created and checks that leaving the
 * screen ends the last player and the play timers.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Liked voices play, stop and play again, and delete twice in a row; leaving ends playback. */
public class VoiceLikeActivityTest extends RoomTestBase {

    @Test
    public void likedVoicesPlayAgainAfterStopAndDeleteTwiceInARow() {
        UserVo owner = user("Hal"), me = user("Ivy");
        for (String id : new String[] {shareVoice(owner), shareVoice(owner)}) {
            http("user/setLikeVoice", "voiceFileId=" + id, me.getAccessToken());
            // Registers media info for the voice URL built by UrlConfig.getImageUrl from the voice
            // id, with a 3000 ms duration and a preparation delay of 0, so the shadow player can
            // prepare and play that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConfig.getImageUrl(id)), new MediaInfo(3000, 0));
        }
        String meUrl = "user/" + me.getUserId() + "/queryUserById";
        // The room is opened from the liker's record as freshly parsed from the server, so it
        // already carries the two likes that were just set.
        PersonalRoomActivity room = ownRoom(JSON.parseObject(http(meUrl, null, me.getAccessToken()), UserVo.class));
        room.findViewById(R.id.personal_room_likebtn).performClick();
        VoiceLikeActivity like = follow(room, VoiceLikeActivity.class);
        ListView list = (ListView) like.findViewById(R.id.voicelike_listview);
        assertEquals(2, list.getAdapter().getCount());

        // The row view is fetched once and reused for every tap, so each step's effect is read on
        // the same progress view.
        View row = list.getAdapter().getView(0, null, list), progress = row.findViewById(R.id.note_voice_item_progress);
        // These are the expected states after each tap on row 0: the first tap plays (progress
        // shown), the second stops (hidden), and the third plays again.
        for (int visibility : new int[] {View.VISIBLE, View.GONE, View.VISIBLE}) {
            list.performItemClick(row, 0, 0);
            // Runs whatever was posted to the main looper before the visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(visibility, progress.getVisibility());
        }

        // left is the row count expected after each round, and it is also the index of the last
        // remaining row: with 2 rows, row 1 is ticked and 1 row is left; with 1 row, row 0 is
        // ticked and 0 rows are left.
        for (int left : new int[] {1, 0}) {
            like.findViewById(R.id.rightbtn).performClick();
            list.getAdapter().getView(left, null, list).findViewById(R.id.voice_like_item_checkbox).performClick();
            like.findViewById(R.id.right_delbtn).performClick();
            // The list may shrink only after the delete completes, so the count is polled rather
            // than asserted at once.
            waitFor("the deleted row gone", () -> list.getAdapter().getCount() == left);
        }
        // Both the cached login info and the user record fetched again from the server must show
        // no liked voices.
        assertTrue(LoginController.getInstance().getLoginInfo().getLikeVoiceIds().isEmpty());
        assertTrue(JSON.parseObject(http(meUrl, null, me.getAccessToken()), UserVo.class).getLikeVoiceIds().isEmpty());
    }

    /** Leaving the screen while a voice plays, or after stopping it, releases the player and ends each play's timer. */
    @Test
    public void leavingReleasesThePlayerAndEndsItsTimers() {
        // Shadows are added in creation order, so the last entry belongs to the player created
        // most recently.
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Makes each shadow player react to calls made in an invalid state the way a real
            // player would.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        UserVo owner = user("Jo"), me = user("Kim");
        for (String id : new String[] {shareVoice(owner), shareVoice(owner)}) {
            http("user/setLikeVoice", "voiceFileId=" + id, me.getAccessToken());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConfig.getImageUrl(id)), new MediaInfo(3000, 0));
        }
        PersonalRoomActivity room = ownRoom(JSON.parseObject(http("user/" + me.getUserId() + "/queryUserById", null,
                me.getAccessToken()), UserVo.class));
        // Baseline of timer threads, taken before any voice is played.
        long timers = timerThreads();
        for (int[] taps : new int[][] {{0, 1}, {0, 0}}) { // play one then the other; play one and stop it
            room.findViewById(R.id.personal_room_likebtn).performClick();
            // The screen is built from the intent the room just started, and setup() runs it
            // through create, start and resume.
            ActivityController<VoiceLikeActivity> like = Robolectric.buildActivity(VoiceLikeActivity.class,
                    shadowOf(room).getNextStartedActivity()).setup();
            ListView list = (ListView) like.get().findViewById(R.id.voicelike_listview);
            for (int position : taps) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Takes the screen through the lifecycle as leaving it would.
            like.pause().stop().destroy();
            // END is the state a MediaPlayer reaches once released.
            assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        }
        // Timers may end on their own threads, so the count is polled until it is back at or below
        // the baseline.
        waitFor("the play timers ended", () -> timerThreads() <= timers);
    }
}
