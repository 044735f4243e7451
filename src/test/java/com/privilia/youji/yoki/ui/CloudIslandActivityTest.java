/*
 * Drives the continent wheel with synthetic touches. A drag from the top turns the wheel, changing
 * the label and, mid-drag, widening it to show the next continent on the right. A tap on the top
 * opens CloudCountryActivity for the selected continent, whose intent and loaded gallery confirm
 * the choice.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Turn the islands wheel, open a continent's countries. */
public class CloudIslandActivityTest extends AppTestBase {

    /** A touch on the wheel at {@code deg} degrees clockwise from its top. */
    private static void touch(View wheel, int action, double deg) {
        // Touches land on a circle of radius one third of the wheel's height around its centre.
        // For example, deg 0 gives (w/2, h/2 - r), and deg -60 gives x = w/2 - 0.866r, y = h/2 -
        // 0.5r, up and to the left.
        float r = wheel.getHeight() / 3f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                wheel.getWidth() / 2f + r * (float) Math.sin(Math.toRadians(deg)),
                wheel.getHeight() / 2f - r * (float) Math.cos(Math.toRadians(deg)), 0));
    }

    @Test
    public void turningTheWheelToEuropeAndTappingItOpensEuropesCountries() {
        loginAs(registerUser("island@yoki.test", "secret1"));
        CloudIslandActivity island = Robolectric.buildActivity(CloudIslandActivity.class, new Intent()).setup().get();
        View wheel = island.findViewById(R.id.cloud_island_wheelMenu);
        TextView label = (TextView) island.findViewById(R.id.cloud_island_showtext);
        TextView right = (TextView) island.findViewById(R.id.cloud_island_showtext_right);
        // Read before any touch so the mid-drag doubling can be compared with it.
        int width = label.getWidth();

        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        // A 60-degree counter-clockwise drag goes part of the way to the next continent.
        touch(wheel, MotionEvent.ACTION_MOVE, -60);
        // mid-drag the label is laid out at twice its own width, the next island shows on the right
        assertEquals(2 * width, label.getWidth());
        assertEquals("大洋洲", label.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("欧洲", right.getText().toString());
        // Continuing to -120 and lifting there leaves 欧洲 selected, and the right label is hidden
        // again.
        touch(wheel, MotionEvent.ACTION_MOVE, -120);
        touch(wheel, MotionEvent.ACTION_UP, -120);
        assertEquals("欧洲", label.getText().toString());
        assertEquals(View.GONE, right.getVisibility());

        // A down and up at the same point with no move counts as a tap on the selected continent.
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        touch(wheel, MotionEvent.ACTION_UP, 0);
        CloudCountryActivity country = follow(island, CloudCountryActivity.class);
        // Europe is sent as island 3, and its gallery loads three countries with 法国 first.
        assertEquals(3, country.getIntent().getIntExtra("_INTENT_KEY_ISLAND", 0));
        final Gallery countries = (Gallery) country.findViewById(R.id.cloud_country_gallery);
        waitFor("Europe's countries", () -> countries.getCount() == 3);
        assertEquals("法国", ((CloudCountryActivity.CountryAdapter) countries.getAdapter()).getItem(0).getCountryName());
    }
}
