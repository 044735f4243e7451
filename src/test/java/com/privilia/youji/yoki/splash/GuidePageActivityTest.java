/*
 * Tests GuidePageActivity in its three modes: with the flag that leads on to login, with no flag,
 * and in help mode. Each test builds the activity with an optional boolean extra and idles the
 * main looper so its posted start-up work runs. It then reads the pager's position and the
 * drawable resource of each dot in the flag bar. The last page's button either opens login and
 * finishes, or only finishes. In help mode the guide writes hint keys into "yoki_settings", jumps
 * to the third page after a short delay, and closes on a tap.
 */
package com.privilia.youji.yoki.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first-run guide and the help mode. */
public class GuidePageActivityTest extends AppTestBase {

    private GuidePageActivity start(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidePageActivity.class);
        // A null flag builds the guide with no extra, the mode where the last button only closes.
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static int dot(GuidePageActivity guide, int i) {
        ImageView dot = (ImageView) ((LinearLayout) guide.findViewById(R.id.guide_page_flag_bar)).getChildAt(i);
        // The dot's state is read from the resource id its drawable was created from, so selected
        // and normal dots are told apart.
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static ViewPager pager(GuidePageActivity guide) {
        return (ViewPager) guide.findViewById(R.id.guide_pagers);
    }

    private static void toLastPage(GuidePageActivity guide) {
        // Item 4 is the last of the five pages; the idle lets the page-change listener move the
        // selected dot before the end button is clicked.
        pager(guide).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.guide_end_btn).performClick();
    }

    @Test
    public void dotsFollowThePagesAndTheLastButtonOpensLogin() {
        GuidePageActivity guide = start(BaseGuidePageActivity.INTENT_PARAMS_KEY_IS_GUIDE_LOADTO_OTHERPAGE_ACTION);
        assertEquals(5, pager(guide).getAdapter().getCount());
        assertEquals(5, ((LinearLayout) guide.findViewById(R.id.guide_page_flag_bar)).getChildCount());
        assertEquals(R.drawable.guide_page_dot_selected, dot(guide, 0));
        toLastPage(guide);
        assertEquals(R.drawable.guide_page_dot_selected, dot(guide, 4));
        assertEquals(R.drawable.guide_page_dot_normal, dot(guide, 0));
        // Only the load-to-other flag makes the last button start login as well as finish.
        follow(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withoutLoadToOtherTheLastButtonOnlyCloses() {
        GuidePageActivity guide = start(null);
        toLastPage(guide);
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void helpModeJumpsToTheThirdPageWritesTheHintKeysAndClosesOnATap() {
        GuidePageActivity help = start("is_show_titlelayout");
        // The help-mode toast is shown at start-up.
        assertEquals("将为您显示手势提醒一次", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = help.getSharedPreferences("yoki_settings", 0);
        assertTrue(prefs.getBoolean("_KEY_GESTURE_NOTEMAIN_LONGCLICK", false));
        assertTrue(prefs.contains("KEY_GESTURE_GPS_CLOUDVOICE_INT"));
        // The jump to the third page happens after a short delay, so the clock is moved 100 ms
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, pager(help).getCurrentItem());
        assertEquals(R.drawable.guide_page_dot_selected, dot(help, 2));
        // Help mode has no end button, so closing is done by tapping a page.
        assertNull(help.findViewById(R.id.guide_end_btn));
        pager(help).getChildAt(0).performClick();
        assertTrue(help.isFinishing());
    }
}
