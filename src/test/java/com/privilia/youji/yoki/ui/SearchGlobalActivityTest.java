/*
 * Tests the global search screen by country, city and view spot against the server. Each search
 * clicks a category and then types a keyword into the autocomplete field, and the results arrive
 * in the background. The tests check two outcomes: a single hit opens its target screen directly,
 * with the ids the target needs as extras, while several hits only fill the dropdown's adapter.
 * One test also opens search from the cloud islands screen and follows a found country to its
 * cities.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.ui.adapter.SearchResultAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Global search by country, city or view spot. */
public class SearchGlobalActivityTest extends AppTestBase {

    private static AutoCompleteTextView search(SearchGlobalActivity a, int category, String keyword) {
        // The category is clicked before the text is set, so the typed keyword is searched in that
        // category.
        a.findViewById(category).performClick();
        AutoCompleteTextView edit = (AutoCompleteTextView) a.findViewById(R.id.search_global_edittext);
        edit.setText(keyword);
        return edit;
    }

    @Test
    public void aCountryFoundFromTheIslandsOpensWithItsCities() {
        loginAs(registerUser("search@yoki.test", "secret1"));
        CloudIslandActivity island = Robolectric.buildActivity(CloudIslandActivity.class, new Intent()).setup().get();
        // The islands screen's left button opens global search, which is how the user reaches it
        // there.
        island.findViewById(R.id.leftbtn).performClick();
        final SearchGlobalActivity searchScreen = follow(island, SearchGlobalActivity.class);
        search(searchScreen, R.id.search_global_country_layout, "法");
        // One country hit starts the country screen with no tap, so the wait lasts until a started
        // screen is queued.
        waitFor("the one country", () -> shadowOf(searchScreen).peekNextStartedActivity() != null);
        CloudCountryActivity country = follow(searchScreen, CloudCountryActivity.class);
        // The search screen finishes itself after opening the country.
        assertTrue(searchScreen.isFinishing());
        final Gallery cities = (Gallery) country.findViewById(R.id.cloud_city_gallery);
        waitFor("Europe's countries", () -> ((Gallery) country.findViewById(R.id.cloud_country_gallery)).getCount() == 3);
        // Runs main-looper tasks due within the next 10 ms before waiting for the cities to fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor("France's cities", () -> cities.getCount() == 2);
        assertEquals("巴黎", ((CloudCountryActivity.CityAdapter) cities.getAdapter()).getItem(0).getCityName());
    }

    @Test
    public void aCityOrViewSpotOpensItsCitysVoicesAndSeveralHitsFillTheDropdown() {
        final SearchGlobalActivity byCity = Robolectric.buildActivity(SearchGlobalActivity.class).setup().get();
        AutoCompleteTextView edit = search(byCity, R.id.search_global_city_layout, "京");
        final SearchResultAdapter results = (SearchResultAdapter) edit.getAdapter();
        // Three city hits fill the dropdown adapter and start no screen.
        waitFor("three cities", () -> results.getCityList() != null && results.getCityList().size() == 3);
        assertNull(shadowOf(byCity).peekNextStartedActivity());
        // The item listener is called directly for the first hit, as a tap on it would.
        edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent city = follow(byCity, CloudVoiceActivity.class).getIntent();
        assertEquals("101", city.getStringExtra("_cityId"));
        // The city's extras carry its id, offline zip flag and pay flag to the voices screen.
        assertTrue(city.getBooleanExtra("_hasOfflineZip", false));
        assertEquals(1, city.getIntExtra("_cityPayFlag", 0));

        final SearchGlobalActivity bySpot = Robolectric.buildActivity(SearchGlobalActivity.class).setup().get();
        search(bySpot, R.id.search_global_viewpoint_layout, "故宫");
        // A single view spot hit opens the voices screen directly, with the spot's, city's and
        // continent's ids.
        waitFor("the one view spot", () -> shadowOf(bySpot).peekNextStartedActivity() != null);
        Intent spot = follow(bySpot, CloudVoiceActivity.class).getIntent();
        assertEquals("1001", spot.getStringExtra("_viewspotId"));
        assertEquals("101", spot.getStringExtra("_cityId"));
        assertEquals("1", spot.getStringExtra("_continentId"));
    }
}
