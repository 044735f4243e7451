/*
 * Runs the city voice screen against the in-process server, reached as a user would: the country
 * screen for continent 1, country "1", then a city id. Each test registers and logs in a fresh
 * user named 小鱼, uploads voice notes through FileServiceController and taps them. Shadowed
 * MediaPlayers report a 100 ms length, and the latest player's shadow is kept in player. Tests
 * cover list order and play-all, detail, like, visitor sharing, paying by Alipay or WeChat through
 * WXAPIFactory's test switch, and playing downloaded files when the server can't be reached. The
 * fields country and voice hold the screens the latest openCity built, for checks after payment.
 */
package com.privilia.youji.yoki.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.CityVo;
import com.privilia.youji.yoki.model.CountryVo;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.ProgressBase;
import com.privilia.youji.yoki.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A city's voices opened from the country screen, against the in-process server. */
public class CloudVoiceActivityTest extends AppTestBase {
    /**
     * Fixed bytes written as the uploaded audio; the download test compares the local file against
     * them byte for byte.
     */
    private static final byte[] AUDIO = {'#', '!', 'A', 'M', 'R', 1, 2, 3};
    private UserVo user;
    /**
     * Set by the create listener, so it always holds the shadow of the MediaPlayer created last.
     */
    private ShadowMediaPlayer player;
    private CloudCountryActivity country;
    private CloudVoiceActivity voice;
    /**
     * Read by openCity as the visitor extra; only the visitor test sets it.
     */
    private boolean visitor;

    @Before
    public void setUp() {
        // nanoTime keeps the e-mail unique across tests sharing the server.
        UserVo registered = registerUser("cv" + System.nanoTime() + "@mail.example", "secret1");
        // This nickname becomes the owner name in the share text checked by the visitor test.
        http("user/updateUser", "{\"nickName\":\"小鱼\"}", registered.getAccessToken());
        user = loginAs(registered);
        // Every data source reports 100 ms duration and no preparation delay, so half a second of
        // idle time lets one voice finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @After
    public void resetBilling() {
        // The paid switch is static, so it is cleared after each test; otherwise the one test that
        // sets it would make later purchases succeed.
        WXAPIFactory.setPaidForTest(false);
    }

    /** Shares a voice note to the city the way NoteShareCloudCityActivity does; returns its file id. */
    private String upload(String city, String words) throws IOException {
        // A new file name each time gives each upload its own file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".amr");
        Files.write(file.toPath(), AUDIO);
        NoteItemModel note = new NoteItemModel();
        note.setCountry("中国");
        note.setCity(city);
        note.setContent(words);
        note.setVoiceLength(12);
        final String[] id = new String[1];
        // The context key is unique per call. The finished callback hands back the server's file
        // id, which waitFor polls for.
        FileServiceController.getInstance(RuntimeEnvironment.getApplication()).upLoadFileThread(
                new FileInfo("ctx" + System.nanoTime(), "", "YOUJI_UPLOAD_SHARECLOUD", file.getAbsolutePath()),
                UrlConfig.voiceFileUpload("1", "美食", file.getName(), "1", null, 0, note), new ProgressBase() {
                    @Override
                    public void finished(String fileId, FileInfo info) {
                        id[0] = info.getFileId();
                    }
                });
        waitFor("upload", () -> id[0] != null);
        return id[0];
    }

    private static int indexOf(AdapterView<?> view, String id) {
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // Matches on the id of whichever model the row holds: country id, city id, or voice
            // file id otherwise. It returns -1 when no row matches, which the waits treat as not
            // yet loaded.
            if (id.equals(item instanceof CountryVo ? ((CountryVo) item).getCountryId()
                    : item instanceof CityVo ? ((CityVo) item).getCityId() : ((UserVoiceVo) item).getVoiceFileId())) {
                return i;
            }
        }
        return -1;
    }

    /** Asia -> 中国 -> the city, as the user taps them; returns the city's voice screen. */
    private CloudVoiceActivity openCity(String cityId) {
        // Kept in the field so paidCountryByWechatReachesCommand104 can check the city gallery
        // after paying.
        country = Robolectric.buildActivity(CloudCountryActivity.class,
                new Intent().putExtra(CloudCountryActivity.INTENT_KEY_ISLAND, 1).putExtra("_INTENT_KEY_VISTOR", visitor)).setup().get();
        final AdapterView<?> countries = country.findViewById(R.id.cloud_country_gallery);
        // Rows are found by id rather than position because the order comes from the server;
        // country "1" is 中国.
        waitFor("countries", () -> indexOf(countries, "1") >= 0);
        countries.performItemClick(null, indexOf(countries, "1"), 0);
        final AdapterView<?> cities = country.findViewById(R.id.cloud_city_gallery);
        waitFor("cities", () -> indexOf(cities, cityId) >= 0);
        cities.performItemClick(null, indexOf(cities, cityId), 0);
        return follow(country, CloudVoiceActivity.class);
    }

    /** Opens the city and taps the voice with this file id. */
    private CloudVoiceActivity playIn(String cityId, String fileId) {
        CloudVoiceActivity voice = openCity(cityId);
        ListView list = voice.findViewById(R.id.cloud_voice_listview);
        // Waits until the uploaded voice is listed, then taps it, which starts playback.
        waitFor("the voice in the list", () -> indexOf(list, fileId) >= 0);
        list.performItemClick(null, indexOf(list, fileId), 0);
        return voice;
    }

    private static void idle() {
        // 500 ms of main looper time exceeds the 100 ms each shadow player reports, enough to
        // complete one voice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void listsNewestFirstAndPlaysOneOrAllInTurn() throws IOException {
        // Two uploads to 西安 (city "103"); the later one must be listed first.
        String older = upload("西安", "城墙"), newer = upload("西安", "钟楼");
        CloudVoiceActivity voice = playIn("103", older);
        ListView list = voice.findViewById(R.id.cloud_voice_listview);
        assertEquals(0, indexOf(list, newer));
        UserVoiceVo first = (UserVoiceVo) list.getItemAtPosition(0), second = (UserVoiceVo) list.getItemAtPosition(1);
        // The tapped voice plays from its server URL, built by getImageUrl from the file id.
        assertEquals(DataSource.toDataSource(UrlConfig.getImageUrl(older)), player.getDataSource());
        idle();
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

        // Play-all starts at row 0, the newer voice, and moves to row 1 once that one completes
        // during the idle.
        voice.findViewById(R.id.cloud_voice_playall_btn).performClick();
        assertEquals(first.getUserVoiceId(), mediaService.getCurrentPlayVoiceId());
        idle();
        assertEquals(second.getUserVoiceId(), mediaService.getCurrentPlayVoiceId());
    }

    @Test
    public void detailShowsTheTappedVoice() throws IOException {
        String id = upload("北京", "胡同里的早晨");
        CloudVoiceActivity voice = playIn("101", id);
        voice.findViewById(R.id.cloud_voice_detail_btn).performClick();
        VoiceDetailActivity detail = follow(voice, VoiceDetailActivity.class);
        // The detail title is the note's country, not its city.
        assertEquals("中国", ((TextView) detail.findViewById(R.id.titletext)).getText().toString());
        assertEquals("胡同里的早晨", ((TextView) detail.findViewById(R.id.voice_detail_content)).getText().toString());
    }

    @Test
    public void likeIsStoredOnTheServerAndShown() throws IOException {
        String id = upload("北京", "鸽哨");
        CloudVoiceActivity voice = playIn("101", id);
        final TextView like = voice.findViewById(R.id.cloud_voice_like_btn);
        assertEquals("喜欢", like.getText().toString());
        like.performClick();
        // The label changes only after the server answers, so the test waits for it.
        waitFor("liked", () -> "已喜欢".equals(like.getText().toString()));
        assertTrue(LoginController.getInstance().isLikeVoice(id));
        // The liked id is in the user record fetched from the server, not only in the local login
        // info.
        assertTrue(http("user/" + user.getUserId() + "/queryUserById", null, user.getAccessToken()).contains(id));
    }

    @Test
    public void visitorSharesTheVoiceLinkWithItsOwnersName() throws IOException {
        String id = upload("上海", "后海");
        // With the login info deleted and visitor sent as true, the screen has no user, so like,
        // pay and download are hidden.
        LoginController.getInstance().deleteLoginInfo();
        visitor = true;
        CloudVoiceActivity voice = playIn("102", id);
        for (int needsLogin : new int[]{R.id.cloud_voice_like_btn, R.id.cloud_voice_pay_btn, R.id.cloud_voice_download_btn}) {
            assertEquals(View.GONE, voice.findViewById(needsLogin).getVisibility());
        }
        voice.findViewById(R.id.cloud_voice_share_btn).performClick();
        CloudShareActivity share = follow(voice, CloudShareActivity.class);
        share.findViewById(R.id.cloud_share_wechat_layout).performClick();
        idle();
        assertTrue(share.isFinishing());
        // The share is checked through the ShareAction log line: the title names the voice's owner
        // 小鱼, and the link is the play URL of the file id.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains(
                "title=来自小鱼的声音 text=嘘,我想给你讲一个歪国的旅行故事 link=" + UrlConfig.getVoicePlay(id)));
    }

    private VoicePayActivity openPay() {
        // City "102" (上海) is unpaid here, so the buy button shows.
        voice = openCity("102");
        View buy = voice.findViewById(R.id.cloud_voice_pay_btn);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        return follow(voice, VoicePayActivity.class);
    }

    @Test
    public void buyingAnswersUnpaidByAlipayAndWechat() {
        final VoicePayActivity pay = openPay();
        pay.findViewById(R.id.voice_pay_city_layout).performClick();
        // With the paid switch off, the Alipay answer is a failure toast and the pay screen stays
        // open.
        pay.findViewById(R.id.voice_pay_alipay_btn).performClick();
        waitFor("alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.voice_pay_wechat_btn).performClick();
        waitFor("wechat", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // The WeChat path starts WXPayEntryActivity, which reports an unfinished payment and
        // finishes itself, leaving the pay screen open.
        WXPayEntryActivity wx = follow(pay, WXPayEntryActivity.class);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidCountryByWechatReachesCommand104() {
        // Makes the WeChat result paid for this test only; resetBilling clears it.
        WXAPIFactory.setPaidForTest(true);
        final VoicePayActivity pay = openPay();
        pay.findViewById(R.id.voice_pay_country_layout).performClick();
        pay.findViewById(R.id.voice_pay_wechat_btn).performClick();
        waitFor("wechat", () -> shadowOf(pay).peekNextStartedActivity() != null);
        follow(pay, WXPayEntryActivity.class);
        assertTrue(pay.isFinishing());
        // The pay screen's result code and intent are passed to the voice screen with
        // receiveResult, as the system would when the pay screen finishes.
        shadowOf(voice).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(View.GONE, voice.findViewById(R.id.cloud_voice_pay_btn).getVisibility());
        AdapterView<?> cities = country.findViewById(R.id.cloud_city_gallery);
        // Paying for the country reaches the still-open country screen through command 104, so
        // every city in its gallery is now marked paid.
        for (int i = 0; i < cities.getCount(); i++) {
            assertEquals(1, ((CityVo) cities.getItemAtPosition(i)).getPayFlag());
        }
    }

    @Test
    public void downloadedCityPlaysFromItsLocalFilesWhenTheServerIsGone() throws IOException {
        String id = upload("上海", "外滩");
        playIn("102", id).findViewById(R.id.cloud_voice_download_btn).performClick();
        // Waits for the login info's free download count to reach 2, after which the offline zip
        // record for 上海 is present.
        waitFor("free downloads from the server", () -> LoginController.getInstance().getLoginInfo().getFreeDownloadTimes() == 2);
        assertEquals("上海", YokiDBUtils.getInstance().getOfflineDownZip().get(0).getCityName());

        ProxySelector reachable = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            voice = playIn("102", id);
        } finally {
            // Restored in finally so later tests reach the server even if opening the city throws.
            ProxySelector.setDefault(reachable);
        }
        ListView list = voice.findViewById(R.id.cloud_voice_listview);
        // The listed voice now carries a local path into the downloaded files. Those bytes equal
        // AUDIO, and the player was given that path instead of a URL.
        String local = ((UserVoiceVo) list.getItemAtPosition(indexOf(list, id))).getVoiceLocalPath();
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(local).toPath()));
        assertEquals(DataSource.toDataSource(local), player.getDataSource());
    }
}
