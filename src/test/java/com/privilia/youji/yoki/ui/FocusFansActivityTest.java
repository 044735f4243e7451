/*
 * Follows a user from their own room into the followed list and checks its three actions against
 * the in-process server. Gil follows Fox by a direct server call. Tapping the row opens Fox's
 * room, and the title bar's right button opens user search, where Fox's user name gives one hit. A
 * long press with the delete dialog then removes Fox from the list and from Gil's record on the
 * server.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.UserVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The followed list opens a room, finds users by search and removes a followed user. */
public class FocusFansActivityTest extends RoomTestBase {

    @Test
    public void followedListOpensRoomsSearchesUsersAndRemovesOne() {
        UserVo star = user("Fox"), me = user("Gil");
        // The follow is made on the server before the room opens, so Fox is the only row.
        http("user/focusUser", "userId=" + star.getUserId(), me.getAccessToken());
        PersonalRoomActivity room = ownRoom(me);
        room.findViewById(R.id.personal_room_focus).performClick();
        FocusFansActivity focus = follow(room, FocusFansActivity.class);
        ListView list = (ListView) focus.findViewById(R.id.focus_fans_listview);
        list.performItemClick(null, 0, 0);
        assertEquals("Fox", text(loaded(follow(focus, PersonalRoomActivity.class)), R.id.personal_room_nickname));

        focus.findViewById(R.id.rightbtn).performClick();
        SearchUserActivity search = follow(focus, SearchUserActivity.class);
        ((EditText) search.findViewById(R.id.search_user_edittext)).setText(star.getUserName());
        search.findViewById(R.id.search_user_btn).performClick();
        ListView found = (ListView) search.findViewById(R.id.search_user_listview);
        waitFor("the found user", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals("Fox", text(loaded(follow(search, PersonalRoomActivity.class)), R.id.personal_room_nickname));

        // The long-click listener is called directly for row 0, and the delete dialog's button
        // confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.deldialog_delbtn).performClick();
        waitFor("the removed user", () -> list.getAdapter().getCount() == 0);
        // Gil's record, fetched without a token, no longer lists any followed users.
        assertEquals(0, JSON.parseObject(http("user/" + me.getUserId() + "/queryUserById", null, null), UserVo.class).getFocusUsers().size());
    }
}
