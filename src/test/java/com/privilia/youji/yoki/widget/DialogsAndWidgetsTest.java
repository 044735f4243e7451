/*
 * Robolectric tests of the app's dialogs and of LongPressLinearLayout. A bare Activity serves as
 * context. Listeners made by record() append labels to calls, so the order of invocations can be
 * asserted. Timed behaviour is checked by advancing the paused main looper's clock with idleFor: a
 * toast's self-closing, and the long-press timeout.
 */
package com.privilia.youji.yoki.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.ui.adapter.VoiceAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dialogs and the long-press layout, called as their code offers them. */
public class DialogsAndWidgetsTest extends AppTestBase {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own activity and an
     * empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    private View.OnClickListener record(final String what) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                calls.add(what);
            }
        };
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void delFileAndBigContentDialogsRunTheirButtonAndCancelCloses() {
        // The arguments are the content text, the button text, the delete listener and the
        // visibility of the cancel button, which is GONE here.
        DelFileDialog del = new DelFileDialog(activity, "确定删除么?", "确定", record("del"), View.GONE);
        del.show();
        assertEquals("确定删除么?", text(del, R.id.deldialog_content));
        assertEquals(View.GONE, del.findViewById(R.id.deldialog_cancelbtn).getVisibility());
        del.findViewById(R.id.deldialog_delbtn).performClick();
        assertEquals(Arrays.asList("del"), calls);
        // The delete button runs its listener but leaves the dialog showing.
        assertTrue(del.isShowing());

        BigContentDialog big = new BigContentDialog(activity, "很长的说明", "知道了", record("big"), View.VISIBLE);
        big.show();
        assertEquals("知道了", text(big, R.id.deldialog_delbtn));
        // Cancel closes the dialog without running its listener, so calls still holds only "del".
        big.findViewById(R.id.deldialog_cancelbtn).performClick();
        assertFalse(big.isShowing());
        assertEquals(Arrays.asList("del"), calls);
    }

    @Test
    public void toastDialogShowsItsGifAndClosesItselfAfterItsDuration() {
        // A duration of 2 is expected to close the toast after 2 s: it is still showing at 1900 ms
        // and gone at 2000 ms.
        CommonToastDialog toast = new CommonToastDialog(activity, R.drawable.btn_back, "已保存", 2);
        toast.show();
        ImageView gif = (ImageView) toast.findViewById(R.id.dialog_common_toast_gif);
        assertEquals(R.drawable.btn_back, shadowOf(gif.getDrawable()).getCreatedFromResId());
        assertEquals("已保存", text(toast, R.id.dialog_common_toast_content));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(toast.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(toast.isShowing());

        // With no image the gif view is GONE, and with a duration of 0 the toast stays open even
        // after 10 s.
        CommonToastDialog plain = new CommonToastDialog(activity, "无图", 0);
        plain.show();
        assertEquals(View.GONE, plain.findViewById(R.id.dialog_common_toast_gif).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(plain.isShowing());
    }

    @Test
    public void popupMenuListsItsItemsAtItsGravityAnswersATapAndCancels() {
        final List<Integer> tapped = new ArrayList<Integer>();
        CustomPopupMenuDialog menu = new CustomPopupMenuDialog(activity, null, "头像", new CustomPopupMenuDialog.OnPopupMenuItemClickListener() {
            public void onPopupMenuItemClick(Dialog dialog, int position) {
                tapped.add(position);
            }
        }, DialogType.POPUPMENU_DIALOG_MODEL);
        // Two texts but only one icon, so the second row has no picture to show and its picture
        // view is GONE.
        menu.setDialogListItemsData(Arrays.asList("拍照", "相册"), Arrays.asList(R.drawable.btn_back));
        // Gravity is set twice, TOP then LEFT; the assertion below expects the content view's
        // gravity to be exactly TOP afterwards.
        menu.setDialogLayoutGravity(Gravity.TOP);
        menu.setDialogLayoutGravity(Gravity.LEFT);
        menu.show();
        assertEquals("头像", text(menu, R.id.popupmenu_titlebar_text));
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) menu.findViewById(R.id.popupmenu_content_view).getLayoutParams()).gravity);
        ListView list = (ListView) menu.findViewById(R.id.popupmenu_listview);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("相册", ((TextView) second.findViewById(R.id.popupmenu_list_item_text)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.popupmenu_list_item_pic).getVisibility());
        // The listener gets the position, 1, and the dialog passes it on unchanged.
        list.performItemClick(second, 1, 1);
        assertEquals(Arrays.asList(1), tapped);
        menu.findViewById(R.id.popupmenu_cancel_view).performClick();
        assertFalse(menu.isShowing());
    }

    /**
     * Sends one event at (x, 10) with down time and event time both set to now, and no meta state.
     */
    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void longPressLayoutSelectsOnTouchAndLongPressesAfterTheTimeout() {
        LongPressLinearLayout row = new LongPressLinearLayout(activity);
        activity.setContentView(row);
        row.setItemSelectCallBack(new VoiceAdapter.ItemSelectCallBack() {
            public void onItemSelectCallBack(int position) {
                calls.add("select " + position);
            }

            public void onItemLongCallBack(int position) {
                calls.add("long " + position);
            }

            public void onItemClickCallBack(int position, ImageView imageView) {
                calls.add("click " + position);
            }
        }, 3);
        Duration timeout = Duration.ofMillis(ViewConfiguration.getLongPressTimeout());
        touch(row, MotionEvent.ACTION_DOWN, 10);
        // Selection is reported at once on ACTION_DOWN, before any timeout.
        assertEquals(Arrays.asList("select 3"), calls);
        // Once the long-press timeout has passed with the finger still down, the long-press
        // callback fires for the same position.
        shadowOf(Looper.getMainLooper()).idleFor(timeout);
        assertEquals(Arrays.asList("select 3", "long 3"), calls);
        touch(row, MotionEvent.ACTION_UP, 10);

        touch(row, MotionEvent.ACTION_DOWN, 10);
        // A 20 px move after the press is expected to cancel the pending long press, so after the
        // timeout only a second "select 3" has been added.
        touch(row, MotionEvent.ACTION_MOVE, 30);
        shadowOf(Looper.getMainLooper()).idleFor(timeout);
        touch(row, MotionEvent.ACTION_UP, 30);
        assertEquals(Arrays.asList("select 3", "long 3", "select 3"), calls);
    }
}
