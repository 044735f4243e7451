/*
 * Exercises the country screen for continent 1 against the in-process server. The country gallery
 * loads, a tapped country fills the city gallery, and a tapped city starts CloudVoiceActivity with
 * ids, names and flags as extras. Helpers read the two galleries' adapter lists so tests can wait
 * on their contents, and asia() and openCountry give the tests the same start. Further tests cover
 * the stored lists shown when requests fail, the global search box for countries and cities, and
 * command 104 setting cities' pay flags.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.ListPopupWindow;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.model.CityVo;
import com.privilia.youji.yoki.model.CountryVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.adapter.SearchResultAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Countries of a continent, a country's cities, search, paid cities, a city's voices. */
public class CloudCountryActivityTest extends AppTestBase {

    private static Gallery gallery(CloudCountryActivity a, int id) {
        return (Gallery) a.findViewById(id);
    }

    /**
     * Returns the adapter's own list object; the failure test compares these lists by reference to
     * notice that they were replaced.
     */
    private static List<CountryVo> countries(CloudCountryActivity a) {
        return ((CloudCountryActivity.CountryAdapter) gallery(a, R.id.cloud_country_gallery).getAdapter()).getDataList();
    }

    private static List<CityVo> cities(CloudCountryActivity a) {
        return ((CloudCountryActivity.CityAdapter) gallery(a, R.id.cloud_city_gallery).getAdapter()).getDataList();
    }

    /**
     * Joins city names in gallery order with List.toString, e.g. "[东京, 京都]", so one assertion
     * checks both names and order.
     */
    private static String cityNames(CloudCountryActivity a) {
        List<String> names = new ArrayList<String>();
        for (CityVo c : cities(a)) {
            names.add(c.getCityName());
        }
        return names.toString();
    }

    /** Taps a country and waits for its cities. */
    private static void openCountry(final CloudCountryActivity a, int position, final int cityCount) {
        gallery(a, R.id.cloud_country_gallery).performItemClick(null, position, 0);
        // After an earlier country the city gallery is already visible, so the wait also needs the
        // expected city count to know the new list has come in.
        waitFor("cities", () -> a.findViewById(R.id.cloud_city_gallery).getVisibility() == View.VISIBLE
                && cities(a).size() == cityCount);
    }

    /** The country screen of Asia as the islands open it, with its countries loaded. */
    private static CloudCountryActivity asia() {
        // setup() takes the screen through create, start and resume; the wait then lets the
        // country request's answer fill the gallery with three countries.
        final CloudCountryActivity a = Robolectric.buildActivity(CloudCountryActivity.class,
                new Intent().putExtra("_INTENT_KEY_ISLAND", 1).putExtra("_INTENT_KEY_VISTOR", false)).setup().get();
        waitFor("countries", () -> gallery(a, R.id.cloud_country_gallery).getCount() == 3);
        return a;
    }

    @Test
    public void aCountryShowsItsCitiesWithTheHintOnceAndACityOpensItsVoices() {
        // Logs in first; the voice intent's visitor extra is later expected to be false.
        loginAs(registerUser("country@yoki.test", "secret1"));
        CloudIslandActivity island = Robolectric.buildActivity(CloudIslandActivity.class, new Intent()).setup().get();
        island.findViewById(R.id.cloud_island_showtext).performClick();
        CloudCountryActivity country = follow(island, CloudCountryActivity.class);
        waitFor("Asia's countries", () -> gallery(country, R.id.cloud_country_gallery).getCount() == 3);

        // Country 0 has three cities, and the gesture hint shows over them the first time.
        openCountry(country, 0, 3);
        View hint = country.findViewById(R.id.gesture_cityname_layout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // Index 1 is Japan (country id "2") with two cities; the hint stays hidden once it was
        // dismissed.
        openCountry(country, 1, 2);
        assertEquals("[东京, 京都]", cityNames(country));
        assertEquals(View.GONE, hint.getVisibility());

        // City index 1 is 京都, id "105".
        gallery(country, R.id.cloud_city_gallery).performItemClick(null, 1, 0);
        Intent voices = follow(country, CloudVoiceActivity.class).getIntent();
        assertEquals("1", voices.getStringExtra("_continentId"));
        assertEquals("2", voices.getStringExtra("_countryId"));
        assertEquals("105", voices.getStringExtra("_cityId"));
        assertEquals("京都", voices.getStringExtra("_cityName"));
        assertEquals("日本", voices.getStringExtra("_countryName"));
        // The offline zip flag and pay flag 0 (not yet paid) travel as extras.
        assertTrue(voices.getBooleanExtra("_hasOfflineZip", false));
        assertEquals(0, voices.getIntExtra("_cityPayFlag", -1));
        assertFalse(voices.getBooleanExtra("_INTENT_KEY_VISTOR", true));
    }

    @Test
    public void whenTheServerFailsTheStoredCountriesAndCitiesShow() {
        // The first two visits load the countries and China's cities from the server, so they are
        // there to be shown later.
        openCountry(asia(), 0, 3);
        CloudCountryActivity online = asia();
        openCountry(online, 0, 3);
        // a second visit whose requests fail, as RequestManager reports it (no answer is let in)
        CloudCountryActivity offline = Robolectric.buildActivity(CloudCountryActivity.class, online.getIntent()).create().get();
        offline.onError("java.net.ConnectException: Connection refused", UrlConfig.queryCountryList(), 1);
        final List<CountryVo> stored = countries(offline);
        assertEquals("中国", stored.get(0).getCountryName());
        assertEquals(3, stored.size());
        gallery(offline, R.id.cloud_country_gallery).performItemClick(null, 0, 0);
        offline.onError("java.net.ConnectException: Connection refused", UrlConfig.queryCityList(), 2);
        final List<CityVo> storedCities = cities(offline);
        assertEquals("[北京, 上海, 西安]", cityNames(offline));
        // The wait compares by reference: once real answers arrive, the adapters hold new list
        // objects in place of the stored ones.
        waitFor("the late answers", () -> countries(offline) != stored && cities(offline) != storedCities);
    }

    @Test
    public void countrySearchOpensOneHitAndListsSeveral() {
        CloudCountryActivity country = asia();
        AutoCompleteTextView search = (AutoCompleteTextView) country.findViewById(R.id.search_global_edittext);
        // One matching country, so the screen opens it directly and its two cities load without a
        // drop-down choice.
        search.setText("日本");
        // Idling 10 ms runs the work the text change posted on the main looper before the wait
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor("Japan's cities", () -> cities(country) != null && cities(country).size() == 2);

        CloudCountryActivity again = asia();
        search = (AutoCompleteTextView) again.findViewById(R.id.search_global_edittext);
        // "国" matches two countries, so they go to the drop-down adapter and no country opens; the
        // city gallery stays hidden.
        search.setText("国");
        SearchResultAdapter results = (SearchResultAdapter) search.getAdapter();
        assertEquals(2, results.getCountryList().size());
        assertEquals("泰国", results.getCountryList().get(1).getCountryName());
        assertEquals(View.GONE, again.findViewById(R.id.cloud_city_gallery).getVisibility());
        // a tap on the drop-down writes the row's text into the box before the click arrives
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListPopupWindow) getField(search, "mPopup")).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor("Thailand's city", () -> cities(again) != null && "[曼谷]".equals(cityNames(again)));
    }

    @Test
    public void citySearchOnTheServerListsSeveralAndOpensOneHit() {
        CloudCountryActivity country = asia();
        openCountry(country, 1, 2);
        AutoCompleteTextView search = (AutoCompleteTextView) country.findViewById(R.id.search_global_edittext);
        final SearchResultAdapter results = (SearchResultAdapter) search.getAdapter();
        // "京" matches three cities on the server across countries (北京, 东京, 京都), which fill the
        // adapter's city list and start nothing.
        search.setText("京");
        waitFor("three cities", () -> results.getCityList() != null && results.getCityList().size() == 3);
        assertNull(shadowOf(country).peekNextStartedActivity());
        // A single hit (上海, id "102") starts the voice screen at once and finishes this one.
        search.setText("上海");
        waitFor("one city", () -> shadowOf(country).peekNextStartedActivity() != null);
        Intent voices = follow(country, CloudVoiceActivity.class).getIntent();
        assertEquals("102", voices.getStringExtra("_cityId"));
        assertEquals("中国", voices.getStringExtra("_countryName")); // not Japan, the country last opened
        assertTrue(voices.getBooleanExtra("_hasOfflineZip", false));
        assertTrue(country.isFinishing());
    }

    @Test
    public void command104MarksOneCityOrAllCitiesPaid() {
        CloudCountryActivity country = asia();
        openCountry(country, 0, 3);
        // Arguments are a mode and a city id. Mode 1 marks only the city with id "102" as paid,
        // which is 上海 at index 1 of 北京, 上海, 西安.
        CommandsCenter.execute(104, new Object[] {1, "102"});
        assertEquals(1, cities(country).get(1).getPayFlag());
        assertEquals(0, cities(country).get(2).getPayFlag());
        // Mode 2 marks every city paid, so index 2 (西安) becomes 1 too.
        CommandsCenter.execute(104, new Object[] {2, "102"});
        assertEquals(1, cities(country).get(2).getPayFlag());
    }
}
