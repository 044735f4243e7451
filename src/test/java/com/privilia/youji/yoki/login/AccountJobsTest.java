/*
 * Drives the account screens end to end under Robolectric by typing into views, clicking buttons
 * and following each activity the app starts. Most tests enter through loginScreen, which runs the
 * splash and follows it to login. Each check rests on one of four things: a toast, the next
 * started activity and its extras, the login info held by LoginController, or a call to the test
 * server through http. Toasts are reset after each match, so one check cannot pass on an earlier
 * toast. Verification codes are read from the server's mailbox, or from SMSSDK log lines for phone
 * names.
 */
package com.privilia.youji.yoki.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.imageloader.BetweenActivity;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.splash.SplashAnimationActivity;
import com.privilia.youji.yoki.ui.CloudCountryActivity;
import com.privilia.youji.yoki.ui.CloudIslandActivity;
import com.privilia.youji.yoki.ui.CloudVoiceActivity;
import com.privilia.youji.yoki.ui.PersonalActivity;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, social login, register by email and by phone, forgot password, visitor, personal page. */
public class AccountJobsTest extends AppTestBase {

    @Before
    public void phone() {
        // The permission is granted on the application's shadow before any test builds an
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // SMSSDK keeps its event handlers in a static registry, so handlers from one test's verify
        // screen are dropped here before the next test builds its own.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * The splash moves on after a delay, so the main looper's clock is advanced two seconds before
     * following to login. The splash test shows that a stored user with a nickname sends the
     * splash to the islands instead, so callers clear any session before reaching login this way
     * again.
     */
    private static LoginActivity loginScreen() {
        SplashAnimationActivity splash = Robolectric.buildActivity(SplashAnimationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(splash, LoginActivity.class);
    }

    /**
     * setText runs any TextWatchers on the field but sends no key events, so only text-change
     * listeners see the input.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener at once on the test thread; any network work it
     * starts finishes later, which is why callers wait afterwards.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until {@code from} starts an activity, which must be {@code expected}. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The start may only come after asynchronous work, so this polls until any activity has
        // been started and then lets follow check it is the expected class.
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, expected);
    }

    private static void toast(String text) {
        // Matches the whole text of the latest toast, not a substring.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast record so that a later check for the same text waits for a new toast
        // instead of matching this one.
        ShadowToast.reset();
    }

    private static LoginActivity logIn(LoginActivity login, String name, String password) {
        type(login, R.id.login_username_edit, name);
        type(login, R.id.login_password_edit, password);
        click(login, R.id.login_main_loginbtn);
        // Returns the same screen so calls can chain, as in assertPersonal(logIn(...)) or a second
        // logIn on the same activity.
        return login;
    }

    /** Login -> Register -> verify screen for the name. */
    private static LoginVerifyActivity register(String name, String password) {
        LoginActivity login = loginScreen();
        click(login, R.id.login_register_btn);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.register_username_edit, name);
        type(register, R.id.register_password_edit, password);
        click(register, R.id.register_main_registerbtn);
        // Registration goes straight from the register screen to the verify screen, and the code
        // is entered there by enterCode.
        return follow(register, LoginVerifyActivity.class);
    }

    /** Waits until the verify screen has sent its code, then types the given one or, if null, the sent one. */
    private static void enterCode(LoginVerifyActivity verify, String name, String code) {
        // The "sent" toast is awaited first so the code exists before it is read; String.valueOf
        // turns a null (no toast yet) into "null" so contains does not throw.
        waitFor("code sent", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("发送"));
        ShadowToast.reset();
        if (code == null) {
            // The mailed code is the default; for a phone name the server's mailbox may have none,
            // and the SMSSDK log gives it instead.
            code = server.getMailedCode(name);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
                // A log line such as "code for 86 13800000001: 4821" yields "4821", the text after
                // the last space; a later matching line overrides an earlier one.
                if (item.msg.startsWith("code for 86 " + name + ": ")) {
                    code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
                }
            }
        }
        // A non-null code, including the empty string, is typed exactly as given, which lets tests
        // send empty or wrong codes.
        type(verify, R.id.verify_inputcode_edit, code);
        click(verify, R.id.verify_loginbtn);
    }

    private static void assertPersonal(Activity from, int fromType, String userName) {
        PersonalActivity personal = next(from, PersonalActivity.class);
        // A missing extra reads as 0, which matches neither 201 (after registration) nor 203
        // (after login), so the route into the page is checked as well.
        assertEquals(fromType, personal.getIntent().getIntExtra(PersonalActivity.INTENT_KEY_FROM, 0));
        assertEquals(userName, LoginController.getInstance().getLoginInfo().getUserName());
    }

    @Test
    public void logInWithEmailOrPhoneOpensPersonal() {
        registerUser("login@mail.example", "pw1");
        // Users registered by email can log in with their address and land on the personal page
        // with from-type 203.
        assertPersonal(logIn(loginScreen(), "login@mail.example", "pw1"), 203, "login@mail.example");
        // The first session is cleared so the phone user logs in from a fresh start.
        LoginController.getInstance().deleteLoginInfo();
        // The phone user is created directly on the server; its password is encrypted with the
        // user name as key, as the app does when it logs in.
        http("user/register", "userName=13900000001&password=" + enc(UrlConfig.encryptUserPassword("13900000001", "pw2")), null);
        assertPersonal(logIn(loginScreen(), "13900000001", "pw2"), 203, "13900000001");
    }

    @Test
    public void logInErrorsToastOrOpenNotAllowed() {
        UserVo user = registerUser("banned@mail.example", "pw");
        // An empty password is caught first, before the name or the credentials are checked.
        LoginActivity login = logIn(loginScreen(), "banned@mail.example", "");
        toast("账号或密码不能为空！");
        // "banned" is neither an address nor a phone number, so the format check rejects it before
        // any request.
        logIn(login, "banned", "pw");
        toast("用户名格式不对！");
        logIn(login, "banned@mail.example", "wrong");
        toast("用户名或密码错误");
        // None of the three failures may leave the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            // Three different registered accounts each report the user, using their own access
            // tokens.
            http("user/reportUser", "userId=" + user.getUserId(), registerUser("reporter" + i + "@mail.example", "pw").getAccessToken());
        }
        logIn(login, "banned@mail.example", "pw");
        LoginNotAllowedActivity notAllowed = next(login, LoginNotAllowedActivity.class);
        // The not-allowed screen receives the rejected user name under this extra key.
        assertEquals("banned@mail.example", notAllowed.getIntent().getStringExtra("_INTENT_KEY_NOTALLOWED_USERNAME"));
    }

    @Test
    public void registerAndForgetRejectEmptyFieldsAndBadNames() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_register_btn);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.register_username_edit, "abc");
        // With only the name filled in, the empty-field check fires before the name format is
        // looked at.
        click(register, R.id.register_main_registerbtn);
        toast("账号或密码不能为空！");
        type(register, R.id.register_password_edit, "pw");
        click(register, R.id.register_main_registerbtn);
        toast("用户名格式不对！");
        // Neither rejection may move the register screen to another activity.
        assertNull(shadowOf(register).peekNextStartedActivity());
        click(register, R.id.register_main_loginbtn);
        login = follow(register, LoginActivity.class);
        click(login, R.id.login_forget_btn);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        // The forget screen checks the name is present and then its format, both before sending a
        // code.
        click(forget, R.id.forget_main_send_verifycode_btn);
        toast("账号不能为空！");
        type(forget, R.id.forget_username_edit, "abc");
        click(forget, R.id.forget_main_send_verifycode_btn);
        toast("用户名格式不对！");
        assertNull(shadowOf(forget).peekNextStartedActivity());
    }

    @Test
    public void socialLoginThroughOtherLogin() {
        // The button and prefix arrays run in parallel: each button's login must give a nickname
        // that starts with its prefix.
        int[] buttons = {R.id.login_weixin_btn, R.id.login_tecent_btn, R.id.login_weibo_btn};
        String[] prefixes = {"weixin_", "tecent_", "weibo_"};
        for (int i = 0; i < 3; i++) {
            LoginActivity login = loginScreen();
            click(login, buttons[i]);
            next(login, PersonalActivity.class);
            assertTrue(LoginController.getInstance().getLoginInfo().getNickName().startsWith(prefixes[i]));
            // Each round clears the session so the next loginScreen reaches login again.
            LoginController.getInstance().deleteLoginInfo();
        }
    }

    @Test
    public void registerByEmail() {
        LoginVerifyActivity verify = register("new@mail.example", "pw");
        enterCode(verify, "new@mail.example", null);
        assertPersonal(verify, 201, "new@mail.example");
        // A repeat registration of the same address passes through the verify screen and is sent
        // back to the register screen with the already-registered toast.
        next(register("new@mail.example", "pw"), RegisterActivity.class);
        toast("该邮箱已经注册过！");
        verify = register("second@mail.example", "pw"); // a second account replaces the first
        enterCode(verify, "second@mail.example", null);
        assertPersonal(verify, 201, "second@mail.example");
        // After two accounts registered one after the other, the local UserVo table holds a single
        // row.
        assertEquals(1, DataSupport.findAll(UserVo.class).size());
    }

    @Test
    public void registerByPhone() {
        LoginVerifyActivity verify = register("13800000001", "pw");
        enterCode(verify, "13800000001", null);
        assertPersonal(verify, 201, "13800000001");
    }

    @Test
    public void wrongCodesAreRejected() {
        LoginVerifyActivity verify = register("13800000002", "pw");
        // A wrong code on the phone path is rejected with the wrong-code toast.
        enterCode(verify, "13800000002", "x");
        toast("验证码错误");
        verify = register("wrongcode@mail.example", "pw");
        // An empty code is caught before the code is compared, with its own toast.
        enterCode(verify, "wrongcode@mail.example", "");
        toast("验证码不能为空!");
        type(verify, R.id.verify_inputcode_edit, "x");
        click(verify, R.id.verify_loginbtn);
        toast("验证码错误");
        // After both rejections the verify screen has not moved on.
        assertNull(shadowOf(verify).peekNextStartedActivity());
        registerUser("wrongreset@mail.example", "pw");
        // On the forget path the wrong code "x" still reaches the reset screen; the failure shows
        // only when the new password is submitted.
        ResetPswActivity reset = forget("wrongreset@mail.example", "x", "");
        toast("密码不能为空！");
        type(reset, R.id.resetpsw_password_edit, "new");
        // With a non-empty password the update goes to the server and fails there, as the code was
        // wrong.
        click(reset, R.id.resetpsw_main_registerbtn);
        toast("更新密码失败!");
    }

    /** Login -> Forget -> verify (the sent code, or the given one) -> reset screen, new password sent. */
    private static ResetPswActivity forget(String name, String code, String password) {
        LoginActivity login = loginScreen();
        click(login, R.id.login_forget_btn);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        type(forget, R.id.forget_username_edit, name);
        click(forget, R.id.forget_main_send_verifycode_btn);
        LoginVerifyActivity verify = follow(forget, LoginVerifyActivity.class);
        enterCode(verify, name, code);
        // The verify screen on the forget path opens the reset screen rather than the personal
        // page.
        ResetPswActivity reset = next(verify, ResetPswActivity.class);
        type(reset, R.id.resetpsw_password_edit, password);
        click(reset, R.id.resetpsw_main_registerbtn);
        // Returned so callers can check the toast or wait for the login screen that follows a
        // successful reset.
        return reset;
    }

    @Test
    public void forgotPasswordByEmail() {
        registerUser("forget@mail.example", "old");
        // A successful reset returns to login, where the old password is refused and the new one
        // works.
        LoginActivity login = next(forget("forget@mail.example", null, "new"), LoginActivity.class);
        logIn(login, "forget@mail.example", "old");
        toast("用户名或密码错误");
        assertPersonal(logIn(login, "forget@mail.example", "new"), 203, "forget@mail.example");
    }

    @Test
    public void forgotPasswordByPhone() {
        // The phone user is created on the server directly, with its password encrypted for that
        // name.
        http("user/register", "userName=13900000002&password=" + enc(UrlConfig.encryptUserPassword("13900000002", "old")), null);
        LoginActivity login = next(forget("13900000002", null, "new"), LoginActivity.class);
        assertPersonal(logIn(login, "13900000002", "new"), 203, "13900000002");
    }

    @Test
    public void visitorOpensTheIslandsWithoutSearchAndStaysAVisitor() throws Exception {
        // Network threads add to this list while the test thread reads it, hence the copy-on-write
        // list.
        final List<String> requests = new CopyOnWriteArrayList<String>();
        // HttpURLConnection asks the default ResponseCache before each request, so this records
        // every URI the app fetches; returning null from get means nothing is cached and the
        // request still goes out.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                requests.add(uri.toString());
                return null;
            }

            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            LoginActivity login = loginScreen();
            click(login, R.id.login_register_btn);
            RegisterActivity register = follow(login, RegisterActivity.class);
            click(register, R.id.register_main_vistorbtn);
            CloudIslandActivity islands = follow(register, CloudIslandActivity.class);
            // In visitor mode the islands screen hides its left button.
            assertEquals(View.GONE, islands.findViewById(R.id.leftbtn).getVisibility());
            click(islands, R.id.cloud_island_showtext);
            CloudCountryActivity countries = follow(islands, CloudCountryActivity.class);
            assertEquals(View.GONE, countries.findViewById(R.id.title_search_layout).getVisibility());
            Gallery countryGallery = countries.findViewById(R.id.cloud_country_gallery), cityGallery = countries.findViewById(R.id.cloud_city_gallery);
            // Three countries and then three cities come from the server, so the galleries are
            // polled until they fill.
            waitFor("countries", () -> countryGallery.getCount() == 3);
            // Clicking item 0 with no view selects the first country; the city gallery then loads
            // for it.
            countryGallery.performItemClick(null, 0, 0);
            waitFor("cities", () -> cityGallery.getCount() == 3);
            cityGallery.performItemClick(null, 0, 0);
            // The voice screen is started with the visitor flag set.
            assertTrue(follow(countries, CloudVoiceActivity.class).getIntent().getBooleanExtra("_INTENT_KEY_VISTOR", false));
            // The country list request must carry the visitor parameter.
            assertTrue(requests.stream().anyMatch(u -> u.contains("queryCountryList") && u.contains("vistor=1")));
            // Browsing as a visitor stores no login info.
            assertNull(LoginController.getInstance().getLoginInfo());
            countries.findViewById(R.id.rightbtn).performClick();
            assertEquals(View.GONE, follow(countries, CloudIslandActivity.class).findViewById(R.id.leftbtn).getVisibility());
        } finally {
            // The default cache is removed even on failure so later tests do not record into this
            // list.
            ResponseCache.setDefault(null);
        }
    }

    /**
     * A new user without a nickname is sent from login to the personal page.
     */
    private static PersonalActivity personalPage(String email) {
        registerUser(email, "pw");
        return next(logIn(loginScreen(), email, "pw"), PersonalActivity.class);
    }

    private static void writePicture(String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        // A 7 by 7 picture; its width is how the head image is recognised later. PNG is lossless,
        // so the quality 100 has no effect.
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks menu item 0 (camera) or 1 (gallery) on the head image; returns the intent it started. */
    private static Intent chooseHead(PersonalActivity personal, int item) {
        // Tapping the head image opens a dialog whose list is the camera/gallery menu.
        click(personal, R.id.personal_headimage);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popupmenu_listview)).performItemClick(item);
        // getNextStartedActivity also removes the intent, so the next call sees only later starts.
        return shadowOf(personal).getNextStartedActivity();
    }

    @Test
    public void personalPageSavesHeadNicknameAndDescription() throws Exception {
        PersonalActivity personal = personalPage("head@mail.example");
        // The nickname is checked before the head image, so each save attempt shows one missing
        // field.
        click(personal, R.id.rightbtn);
        toast("昵称不能为空!");
        type(personal, R.id.personal_username, "旅人");
        click(personal, R.id.rightbtn);
        toast("头像不能为空!");

        Intent pick = chooseHead(personal, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(personal.getCacheDir(), "picked.png");
        writePicture(picked.getPath());
        // The gallery pick answers with a file URI to the written picture, and the page then
        // starts a crop.
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(personal).getNextStartedActivity();
        // No cropper runs in the test, so the picture is written to the output URI that the crop
        // intent names.
        writePicture(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView head = personal.findViewById(R.id.personal_headimage);
        // Picasso batches its answers for 200 ms of the phone's clock
        waitFor("head shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A placeholder or a picture of another size would fail here; only the 7-pixel-wide
            // bitmap written above counts.
            return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7;
        });

        type(personal, R.id.personal_description_edit, "爱旅行");
        click(personal, R.id.rightbtn);
        // Saving with head image, nickname and description moves on to the islands.
        next(personal, CloudIslandActivity.class);
        // The server's record of the user is read back and compared with what was typed.
        UserVo saved = JSON.parseObject(http("user/" + LoginController.getInstance().getLoginInfo().getUserId() + "/queryUserById", null, null), UserVo.class);
        assertEquals("旅人", saved.getNickName());
        assertEquals("爱旅行", saved.getUserDescription());
        // The picture id stored locally must match the one the server saved.
        assertEquals(saved.getUserPicId(), YokiDBUtils.getInstance().getUserLoginInfo().getUserPicId());
        // with head image and nickname the next login opens the islands
        LoginController.getInstance().deleteLoginInfo();
        next(logIn(loginScreen(), "head@mail.example", "pw"), CloudIslandActivity.class);
    }

    @Test
    public void headImageFromTheCamera() throws Exception {
        PersonalActivity personal = personalPage("camera@mail.example");
        Intent camera = chooseHead(personal, 0);
        // The camera choice goes through BetweenActivity, which is built by hand below from the
        // same intent.
        assertEquals(BetweenActivity.class.getName(), camera.getComponent().getClassName());
        BetweenActivity between = Robolectric.buildActivity(BetweenActivity.class, camera).setup().get();
        Intent shot = shadowOf(between).getNextStartedActivity();
        // The camera's output path comes from the capture intent, and the test writes the photo
        // there.
        writePicture(shot.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        shadowOf(between).receiveResult(shot, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(personal).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop starts on a file that exists on disk.
        assertTrue(new File(crop.getData().getPath()).isFile());

        // restored with no callback, as after the phone killed the app while its camera was in front
        BetweenActivity restored = Robolectric.buildActivity(BetweenActivity.class, camera).setup(new Bundle()).get();
        // Passing a Bundle to setup runs the restore path; the camera result that arrives then
        // makes the screen finish.
        shadowOf(restored).receiveResult(shadowOf(restored).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(restored.isFinishing());
        // a photo the rotation step cannot read (as a phone's decoder reads none) is cropped as it was saved
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        between = Robolectric.buildActivity(BetweenActivity.class, chooseHead(personal, 0)).setup().get();
        shot = shadowOf(between).getNextStartedActivity();
        String photo = shot.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
        new FileOutputStream(photo).close();
        shadowOf(between).receiveResult(shot, Activity.RESULT_OK, new Intent());
        // The crop then gets the photo's own path.
        assertEquals(photo, shadowOf(personal).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void leavingThePageBeforeTheHeadUploadFinishesCrashesNothing() throws Exception {
        loginAs(registerUser("gone@mail.example", "pw"));
        // loginAs stores the user directly, so the page is built without going through login.
        ActivityController<PersonalActivity> page = Robolectric.buildActivity(PersonalActivity.class,
                new Intent().putExtra(PersonalActivity.INTENT_KEY_FROM, PersonalActivity.INTENT_FROM_PERSONAL)).setup();
        PersonalActivity personal = page.get();
        Intent pick = chooseHead(personal, 1);
        File picked = new File(personal.getCacheDir(), "picked.png");
        writePicture(picked.getPath());
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(personal).getNextStartedActivity();
        writePicture(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // A one-slot array lets the lambda below store the thread it finds.
        Thread[] upload = new Thread[1];
        synchronized (server) { // the server holds the upload's answer until the page is gone
            shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent());
            // The upload thread is found by scanning every live thread's stack for UploadTask.
            waitFor("the upload", () -> (upload[0] = Thread.getAllStackTraces().keySet().stream().filter(t ->
                    Arrays.toString(t.getStackTrace()).contains("UploadTask")).findFirst().orElse(null)) != null);
            // Anything the upload thread throws after the page is gone is collected here rather
            // than lost.
            upload[0].setUncaughtExceptionHandler((t, e) -> crashes.add(e));
            // The page is destroyed while the server is still held, so the upload's answer arrives
            // after.
            page.pause().stop().destroy();
        }
        // Leaving the synchronized block lets the answer through; the join waits at most ten
        // seconds for the upload to end.
        upload[0].join(10000);
        // Compared as a string so a failure prints the collected exceptions.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void backFromLoginLogsOut() {
        PersonalActivity personal = personalPage("back@mail.example");
        String session = LoginController.getInstance().getLoginInfo().getAccessToken();
        // The gesture key is set false first so the check below shows that logging out turns it
        // back on.
        SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_KEYWORD", false);
        click(personal, R.id.leftbtn);
        assertTrue(personal.isFinishing());
        // The stored login info is cleared asynchronously, so this polls for it.
        waitFor("logged out", () -> YokiDBUtils.getInstance().getUserLoginInfo() == null);
        assertTrue(SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean("KEY_GESTURE_NOTEMAIN_KEYWORD", false));
        // The session token taken before logout is refused by the server afterwards.
        assertEquals("login required", http("user/setLikeVoice", "voiceFileId=1", session));
    }
}
