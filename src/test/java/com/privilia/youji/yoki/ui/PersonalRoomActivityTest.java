/*
 * Tests the personal room screen both as its owner and as a visitor. Users come from
 * RoomTestBase.user, and rooms are opened the way the app opens them: through the notes list for
 * one's own room and through a voice detail's head image for another user's room. Comments are
 * seeded by posting straight to the server with http. The tests then use the follow, send, reply,
 * delete and report controls, polling the list adapter, the toasts or the server until each change
 * shows. The row helper builds list rows through the adapter, so assertions see its current data
 * rather than views on screen.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.splash.GuidePageActivity;
import com.privilia.youji.yoki.ui.adapter.CommentAdapter;
import com.privilia.youji.yoki.widget.CustomPopupMenuDialog;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal room, one's own and another user's. */
public class PersonalRoomActivityTest extends RoomTestBase {

    @Test
    public void ownRoomOpensHelpAndEditAndReloadsAfterTheEdit() {
        PersonalRoomActivity room = ownRoom(user("Ann"));
        assertEquals("Ann", text(room, R.id.personal_room_nickname));
        // The own room shows the owner's layout and hides the follow button.
        assertEquals(View.VISIBLE, room.findViewById(R.id.personal_room_mylayout).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.personal_room_focusbtn).getVisibility());

        room.findViewById(R.id.personal_room_helpbtn).performClick();
        // The help button opens the guide page with is_show_titlelayout set to true.
        assertTrue(follow(room, GuidePageActivity.class).getIntent().getBooleanExtra("is_show_titlelayout", false));

        room.findViewById(R.id.personal_room_editbtn).performClick();
        PersonalActivity edit = follow(room, PersonalActivity.class);
        ((EditText) edit.findViewById(R.id.personal_username)).setText("Anna");
        // Saving the edit makes the room reload, so the wait lasts until the nickname shows the
        // new name.
        edit.findViewById(R.id.rightbtn).performClick();
        waitFor("the room reloaded by command 105", () -> text(room, R.id.personal_room_nickname).equals("Anna"));
        // The edit screen starts no screen of its own after saving.
        assertNull("202 returns to the room, not to the islands", shadowOf(edit).getNextStartedActivity());
    }

    /** Another user's room through a voice's detail (as a visitor when me is null). */
    private PersonalRoomActivity othersRoom(UserVo owner, UserVo me) {
        // With a null user no login is done, so the room is opened under whatever session the test
        // already has.
        if (me != null) {
            loginAs(me);
        }
        // Only the owner's id and a share date are set on the voice, and tapping the head image
        // opens the room of that owner id.
        UserVoiceVo voice = new UserVoiceVo();
        voice.setUserId(owner.getUserId());
        voice.setShareDate(new Date());
        VoiceDetailActivity detail = Robolectric.buildActivity(VoiceDetailActivity.class,
                new Intent().putExtra("_uservoicevo", voice)).setup().get();
        detail.findViewById(R.id.voice_detail_headimage).performClick();
        return loaded(follow(detail, PersonalRoomActivity.class));
    }

    private static void send(PersonalRoomActivity room, String content) {
        CommentAdapter adapter = (CommentAdapter) ((ListView) room.findViewById(R.id.personal_room_listview)).getAdapter();
        // The count is taken before sending, so the wait ends only when exactly one new comment
        // has been added.
        int count = adapter.getCount();
        ((EditText) room.findViewById(R.id.personal_room_comment_edit)).setText(content);
        room.findViewById(R.id.personal_room_sendbtn).performClick();
        waitFor("the new comment", () -> adapter.getCount() == count + 1);
    }

    private static View row(PersonalRoomActivity room, int position) {
        ListView list = (ListView) room.findViewById(R.id.personal_room_listview);
        // Passing null as the recycled view makes the adapter build a fresh row for the position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void othersRoomFollowsAndRepliesWithTheWritersName() {
        UserVo owner = user("Bob");
        UserVo nameless = registerUser("nameless" + System.nanoTime() + "@room.example", "secret1");
        // Two comments are seeded, one by a user with no nickname and one by the owner, and the
        // owner's comment is expected at row 0.
        http("yokiCommon/commentMessage", "spaceUserId=" + owner.getUserId() + "&content=first", nameless.getAccessToken());
        http("yokiCommon/commentMessage", "spaceUserId=" + owner.getUserId() + "&content=hello", owner.getAccessToken());
        PersonalRoomActivity visited = othersRoom(owner, null);
        assertEquals(View.GONE, visited.findViewById(R.id.personal_room_mylayout).getVisibility());
        // A visitor who is not logged in still sees the reply control on a comment.
        assertEquals(View.VISIBLE, row(visited, 0).findViewById(R.id.personal_room_list_item_operate_reply).getVisibility());
        PersonalRoomActivity room = othersRoom(owner, user("Cat"));
        assertEquals(View.GONE, room.findViewById(R.id.personal_room_mylayout).getVisibility());

        room.findViewById(R.id.personal_room_focusbtn).performClick();
        // Following the owner raises the fans count to one.
        waitFor("the owner's new fan", () -> text(room, R.id.personal_room_fans).equals("粉丝 1"));

        View bobs = row(room, 0);
        // Tapping the row's content and then its reply control sets the reply target, so the next
        // comment is shown as writer@owner.
        bobs.findViewById(R.id.personal_room_list_item_contentlayout).performClick();
        bobs.findViewById(R.id.personal_room_list_item_operate_reply).performClick();
        send(room, "hi");
        assertEquals("Cat@Bob", ((TextView) row(room, 0).findViewById(R.id.personal_room_list_item_username)).getText().toString());
        send(room, "plain");
        // A comment sent after the reply shows only the writer's name, so the reply target does
        // not carry over.
        assertEquals("Cat", ((TextView) row(room, 0).findViewById(R.id.personal_room_list_item_username)).getText().toString());
        // The server holds four comments: the two seeded ones, the reply and the plain one.
        assertEquals(4, JSON.parseObject(http("user/" + owner.getUserId() + "/queryUserById", null, null), UserVo.class).getList().size());
        // Bob's row recycled for the nameless writer's comment shows no name
        ListView list = (ListView) room.findViewById(R.id.personal_room_listview);
        // The row built for position 2, which holds the owner's comment, is passed back for
        // position 3, the nameless writer's, whose name must come out empty rather than left over
        // from the reused row.
        assertEquals("", ((TextView) list.getAdapter().getView(3, row(room, 2), list).findViewById(R.id.personal_room_list_item_username)).getText().toString());
    }

    @Test
    public void visitorDeletesOwnCommentAndReportsTheOwners() {
        UserVo owner = user("Dan");
        // The owner writes one comment, so after the visitor's comment the list has two rows, with
        // the visitor's at row 0.
        http("yokiCommon/commentMessage", "spaceUserId=" + owner.getUserId() + "&content=mine", owner.getAccessToken());
        PersonalRoomActivity room = othersRoom(owner, user("Eve"));
        send(room, "bye");
        ListView list = (ListView) room.findViewById(R.id.personal_room_listview);

        row(room, 0).findViewById(R.id.personal_room_list_item_operate_delete).performClick();
        // Deleting the visitor's own comment brings the list back to one row, and the server then
        // also holds one comment.
        waitFor("the deleted comment gone", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, JSON.parseObject(http("user/" + owner.getUserId() + "/queryUserById", null, null), UserVo.class).getList().size());

        View dans = row(room, 0);
        // The delete control is hidden on the owner's comment, since the visitor did not write it.
        assertEquals(View.INVISIBLE, dans.findViewById(R.id.personal_room_list_item_operate_delete).getVisibility());
        dans.findViewById(R.id.personal_room_list_item_operate_report).performClick();
        waitFor("the reasons", () -> ShadowDialog.getLatestDialog() instanceof CustomPopupMenuDialog);
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popupmenu_listview);
        // Clicking the first reason in the report dialog sends the report, which the "report
        // succeeded" toast confirms.
        reasons.performItemClick(null, 0, 0);
        waitFor("the report answer", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
