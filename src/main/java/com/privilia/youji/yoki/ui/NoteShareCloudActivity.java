/*
 * Shows a cloud of keywords fetched from the server for one recorded note, lets the user pick one
 * to three of them, and hands the choice and the note's voice path to
 * NoteShareCloudCountryActivity. The same class also holds a sharing chain. It first translates a
 * non-Chinese city name on a worker thread and saves it. Then it uploads the street-view picture
 * if there is one, then uploads the voice file with the joined keyword ids and names, and finally
 * stores the returned share id. mResultList is the shared state: tap handlers change it, both
 * upload checks read it, and it is pushed to NoteShareCloudCityActivity after every tap.
 */
package com.privilia.youji.yoki.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.KeyWordVo;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.IProgress;
import com.privilia.youji.yoki.utils.CountryUtils;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.Md5;
import com.privilia.youji.yoki.utils.RandomUtil;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @ClassName: NoteShareCloudActivity
 * @Description: 分享界面-关键词选择
 */
public class NoteShareCloudActivity extends Activity implements View.OnClickListener, RequestManager.RequestListener {
    /**
     * Intent extra keys; RESULT_LIST and VOICE_PATH carry the chosen keywords and the note's voice
     * path to the country screen.
     */
    public final static String RESULT_LIST = "RESULT_LIST";
    public final static String VOICE_PATH = "VOICE_PATH";
    public final static String CURRENT_COUNTRY = "CURRENT_COUNTRY";

    /**
     * Action id sent with the keyword request and compared in onSuccess to route the response to
     * getDataSuccess.
     */
    private static final int VOLLEY_GET_KEYWORD = 1;//获取关键词

    private static final int VOLLEY_POST_SHARECLOUD = 2;//分享

    private ImageView mLeftBtn;
    private TextView mRightBtn;

    /**
     * Created on the main thread in onCreate so upload callbacks can post UI work back to it;
     * cleared in onDestroy.
     */
    private Handler mHandler;
    /**
     * Key used to look up the note in YokiDBUtils and passed on to the next screen.
     */
    private String voicePath;
    private NoteItemModel mNoteItem;

    /**
     * Selected keywords, kept to at most three by the tap handler; this same list instance is
     * serialized into the intent and handed to NoteShareCloudCityActivity.setResultList.
     */
    private List<KeyWordVo> mResultList = new ArrayList<>();//记录关键词
    private LinearLayout mKeywordMainLayout;

    private LinearLayout mGestureLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout so mNoteItem is loaded from the database before any view or
        // upload code reads it.
        getIntentData();
        setContentView(R.layout.activity_note_sharecloud);
        initView();
        // The request is asynchronous, so initView must already have found mKeywordMainLayout
        // before the response arrives and addTextView appends to it.
        getKeywordData();
        showGesture();// 首次进入显示手势

        mHandler = new Handler();
    }

    private void getIntentData() {
        // Reads the path under the extra name "_INTENT_KEY_VOICE_PATH", not under the VOICE_PATH
        // constant this class sends onward.
        voicePath = getIntent().getStringExtra("_INTENT_KEY_VOICE_PATH");
        mNoteItem = YokiDBUtils.getInstance().getNoteItem(voicePath);
    }

    private void initView() {
        mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (TextView) findViewById(R.id.rightbtn);
        mRightBtn.setOnClickListener(this);
        mKeywordMainLayout = (LinearLayout) findViewById(R.id.note_sharecloud_mainlayout);
    }

    private void getKeywordData() {
        Map<String, String> paramsValue = new HashMap<>();
        // Asks for page 1 with a page size of Integer.MAX_VALUE so the whole keyword list comes
        // back in one response.
        paramsValue.put("pageNo", "1");
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        // This activity is the listener; the reply arrives in onSuccess or onError tagged with
        // VOLLEY_GET_KEYWORD.
        RequestManager.getInstance().getWithHeader(UrlConfig.queryKeyWordList(), paramsValue, NoteShareCloudActivity.this, VOLLEY_GET_KEYWORD);
    }

    /**
     * 首次进入显示手势引导布局
     */
    private void showGesture() {
        mGestureLayout = (LinearLayout) findViewById(R.id.gesture_layout);
        mGestureLayout.setOnClickListener(this);
        // Defaults to true, so the guide overlay shows on every visit until hideGestureLayout
        // stores false under this key.
        boolean isShowGesture = SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean("KEY_GESTURE_NOTEMAIN_KEYWORD", true);
        if (isShowGesture) {
            mGestureLayout.setVisibility(View.VISIBLE);
        } else {
            mGestureLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.rightbtn:
                // Goes forward only when ListUtils.isNull reports a selection and it holds at most
                // three items; otherwise the toast asks for one to three keywords.
                if (!ListUtils.isNull(mResultList) && mResultList.size() <= 3) {
                    Intent intent = new Intent(this, NoteShareCloudCountryActivity.class);
                    // The extra is written by Java serialization, so the KeyWordVo items must be
                    // serializable as well as the list.
                    intent.putExtra(RESULT_LIST, (Serializable) mResultList);//mResultList是List<KeyWordVo> 类型
                    intent.putExtra(VOICE_PATH, voicePath);
                    startActivity(intent);
                    // Closes this screen so going back from the country screen skips the keyword
                    // cloud.
                    finish();
                } else {
                    Toast.makeText(this, "请选择1-3个关键词!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gesture_layout:
                hideGestureLayout();
                break;
        }
    }

    private void commitShareCloud() {
        // A non-empty city without Chinese characters is translated first. TranslateRunnable saves
        // the translated name into mNoteItem and calls this method again, so a Chinese result
        // takes the else branch on the second pass.
        if (StringUtils.isNotEmptyString(mNoteItem.getCity()) && !CountryUtils.isContainChinese(mNoteItem.getCity())) {
            new Thread(new TranslateRunnable(mNoteItem.getCity())).start();//翻译后再执行分享
        } else {
            // 有地景图则先上传图片，无地景图则直接提交云分享
            if (StringUtils.isNotEmptyString(mNoteItem.getPicPath())) {
                uploadStreetView(mNoteItem.getPicPath());
            } else {
                uploadShareCloud("");
            }
        }
    }

    private void hideGestureLayout() {
        // Persists false so later calls to showGesture hide the overlay.
        SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_KEYWORD", false);
        mGestureLayout.setVisibility(View.GONE);
    }

    /**
     * 上传地景图
     */
    private void uploadStreetView(String picPath) {
        if (!StringUtils.isEmptyString(picPath)) {
            FileInfo fileInfo = new FileInfo(RandomUtil.getRandomId(), "", "streeViewPicId", picPath);
            FileServiceController fileServiceController = FileServiceController.getInstance(this);
            // Of the callbacks, only finished acts; the others only log or do nothing.
            fileServiceController.upLoadFileThread(fileInfo, new IProgress() {

                @Override
                public void start(String fileId) {
                }

                @Override
                public boolean isCanceled(String fileId) {
                    return false;
                }

                @Override
                public void transferred(String fileId, final int progress, String voicePath) {
                    Log.e("test", "progress=" + progress);
                }

                @Override
                public void error(String fileId) {

                }

                @Override
                public void finished(String fileId, FileInfo fileInfo) {
                    // The chain continues only when the server returned a file id; an empty id
                    // ends the share here with no message.
                    if (StringUtils.isNotEmptyString(fileInfo.getFileId())) {
                        uploadShareCloud(fileInfo.getFileId());
                    }
                }
            });
        }
    }

    private void uploadShareCloud(String streetviewPicId) {
        // Repeats the one-to-three check because this path can start from a background thread
        // without passing through onClick.
        if (!ListUtils.isNull(mResultList) && mResultList.size() <= 3) {
            // The file uploaded here is the note's own voice recording, located through
            // mNoteItem.getVoicePath().
            FileInfo fileInfo = new FileInfo(RandomUtil.getRandomId(), "", "YOUJI_UPLOAD_SHARECLOUD", mNoteItem.getVoicePath());
            StringBuilder keyBuilder = new StringBuilder();
            StringBuilder keyNameBuilder = new StringBuilder();
            // Joins ids and names with commas and no trailing comma; e.g. items (3,"A") and
            // (7,"B") give "3,7" and "A,B".
            for (int i = 0; i < mResultList.size(); i++) {
                keyBuilder.append(mResultList.get(i).getKeyId());
                keyNameBuilder.append(mResultList.get(i).getKeyName());
                if (i != mResultList.size() - 1) {
                    keyBuilder.append(",");
                    keyNameBuilder.append(",");
                }
            }
            String timeStr = String.valueOf(System.currentTimeMillis());
            // Keeps the last eight digits of the millisecond clock; 1700000012345 becomes
            // "00012345".
            timeStr = timeStr.substring(timeStr.length() - 8, timeStr.length());
            String nameType = mNoteItem.getCountry() + "_";
            // Country plus underscore plus those digits, e.g. country "X" gives "X_00012345".
            String voiceName = nameType + timeStr;
            String continentId = CountryUtils.getContinentId(mNoteItem.getCountry());
            String uploadUrl = UrlConfig.voiceFileUpload(keyBuilder.toString(), keyNameBuilder.toString(), voiceName,
                    continentId, streetviewPicId, 0, mNoteItem);
            Log.e("test", "uploadUrl=" + uploadUrl);
            FileServiceController fileServiceController = FileServiceController.getInstance(this);
            // Unlike the picture upload, this call is given the built URL, so keywords, name,
            // continent and picture id travel in it.
            fileServiceController.upLoadFileThread(fileInfo, uploadUrl, new IProgress() {

                @Override
                public void start(String fileId) {

                }

                @Override
                public boolean isCanceled(String fileId) {
                    return false;
                }

                @Override
                public void transferred(String fileId, final int progress, String voicePath) {
                    Log.e("test", "progress=" + progress);
                }

                @Override
                public void error(String fileId) {

                }

                @Override
                public void finished(String fileId, FileInfo fileInfo) {
                    // A non-empty returned id is treated as the share id and stored through
                    // shareCloudSuccess; an empty id stops the chain.
                    if (StringUtils.isNotEmptyString(fileInfo.getFileId())) {
                        Log.e("test", "11111111    info.getFileId()=" + fileInfo.getFileId());
                        shareCloudSuccess(fileInfo.getFileId());
                    }
                }

            });
        } else {
            Toast.makeText(this, "请选择1-3个关键词!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享成功后保存分享id并提示
     */
    private void shareCloudSuccess(String shareVoiceId) {
        // The id is saved on the model and persisted before the UI is touched, so the share is
        // recorded even if the post never runs.
        mNoteItem.setShareVoiceId(shareVoiceId);
        YokiDBUtils.getInstance().saveNoteItemModel(mNoteItem);

        // Moves the toast and finish() onto the handler's thread, the main thread where onCreate
        // created it, because this method runs from an upload callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "感谢您的分享，审核后即可上传至云地球。\n" +
                                "注意！（10秒以下的语音故事通过机率较低哦～）", Toast.LENGTH_LONG);
                // Expects the toast's default view to be a LinearLayout whose first child is its
                // TextView, then shrinks the text to 8 pixels.
                LinearLayout toastView = (LinearLayout) toast.getView();
                TextView textView = (TextView) toastView.getChildAt(0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8);
                toast.show();

                finish();
            }
        });
    }

    // 百度翻译
    String appid = "YOUR_BAIDU_APP_ID";
    String baiduAPPSecret = "YOUR_BAIDU_APP_SECRET";

    /**
     * Translates one city name from English to Chinese over HTTP on its own thread, then re-enters
     * commitShareCloud with the saved result.
     */
    private class TranslateRunnable implements Runnable {
        String transCity;

        public TranslateRunnable(String transCity) {
            this.transCity = transCity;
        }

        @Override
        public void run() {
            // The salt is the current millisecond time; the sign is the MD5 of appid, query, salt
            // and secret in that order, sent alongside them in the query.
            String salt = String.valueOf(System.currentTimeMillis());
            String sign = Md5.stringMD5(appid + transCity + salt + baiduAPPSecret);
            // The endpoint can be replaced through the "yoki.translate" system property; the city
            // text is URI-encoded into q.
            String url = System.getProperty("yoki.translate", "http://api.fanyi.baidu.com/api/trans/vip/translate") + "?q="
                    + Uri.encode(transCity) + "&from=en&to=zh&appid=" + appid + "&salt=" + salt + "&sign=" + sign;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url.toString());
                httpGet.addHeader("Accept-Language", "zh-CN");
                HttpResponse httpResponse = httpClient.execute(httpGet);//发送请求并获取反馈

                // Only a 200 reply is parsed; any other status leaves the city untranslated and
                // the share stops.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();//获取返回的数据
                    String res = EntityUtils.toString(httpEntity);
                    JSONObject jsonObject = new JSONObject(res);
                    // Uses the "dst" field of the first trans_result entry; an empty array ends
                    // the run with nothing saved.
                    org.json.JSONArray jsonArray = jsonObject.getJSONArray("trans_result");
                    if (jsonArray.length() > 0) {
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String city = obj.getString("dst");
                        // Reloads the stored note by voice path and updates both it and mNoteItem,
                        // so the next commitShareCloud sees the Chinese name. If no row is found,
                        // the share does not continue.
                        NoteItemModel model = YokiDBUtils.getInstance().getNoteItem(mNoteItem.getVoicePath());
                        if (model != null) {
                            model.setCity(city);
                            mNoteItem.setCity(city);
                            YokiDBUtils.getInstance().saveNoteItemModel(model);
                            // Runs on this worker thread, so every later upload step starts off
                            // the main thread.
                            commitShareCloud();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onSuccess(String response, Map<String, String> mHeaders, String requestUrl, int actionId) {
        Log.e("test", "response=" + response);
        // Only the keyword request is routed; any other action id is only logged.
        if (actionId == VOLLEY_GET_KEYWORD) {
            getDataSuccess(response);
        }
    }

    @Override
    public void onError(String error, String requestUrl, int actionId) {
        Toast.makeText(NoteShareCloudActivity.this, "error.msg=" + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取关键词列表成功回调方法
     */
    private void getDataSuccess(String resultString) {
        // The body must be a JSON array that fastjson can map to KeyWordVo objects.
        List<KeyWordVo> list = JSONArray.parseArray(resultString.toString(), KeyWordVo.class);
        addTableView(list);
    }

    private void addTableView(List<KeyWordVo> list) {
        // A null or empty list adds no views and leaves the keyword area blank.
        if (ListUtils.isNotNull(list)) {
            addTextView(list);
        }
    }

    @TargetApi(11)
    private void addTextView(final List<KeyWordVo> addList) {

        // Inflated without a parent; it is filled off-screen and attached to mKeywordMainLayout
        // once, after the loop.
        RelativeLayout mRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.note_sharecloud_textview_layout, null);
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // Minimum height is the screen height minus 500 pixels, giving the absolutely placed
        // labels room.
        mRelativeLayout.setMinimumHeight(screenHeight - 500);

        int[] pos = new int[2];
        mRelativeLayout.getLocationOnScreen(pos);
        // The base y used by every row below.
        int cordinateY = pos[1];

        int itemHeight = 80;
        int tinyDistance = 20;

        for (int i = 0; i < addList.size(); i++) {
            final KeyWordVo item = addList.get(i);
            final TextView textview = new TextView(this);
            textview.setText(item.getKeyName());
            textview.setTextColor(getResources().getColor(R.color.grey));
            textview.setTextSize(16);
            // Each index 0 to 22 gets a fixed pixel offset from the screen centre. For a 1080-wide
            // screen the centre is 540, so item 0 sits at x 490, item 2 at x 140 and item 5 at x
            // 120. Every index from 23 on gets the same spot, centre x and base y plus 960.
            switch (i) {
                case 0:
                    textview.setX(screenWidth / 2 - 50);
                    textview.setY(cordinateY);
                    mRelativeLayout.addView(textview);
                    break;
                case 1:
                    textview.setX(screenWidth / 2 + 200);
                    textview.setY(cordinateY + itemHeight);
                    mRelativeLayout.addView(textview);
                    break;
                case 2:
                    textview.setX(screenWidth / 2 - 400);
                    textview.setY(cordinateY + 120);
                    mRelativeLayout.addView(textview);
                    break;
                case 3:
                    textview.setX(screenWidth / 2 - 200);
                    textview.setY(cordinateY + 120);
                    mRelativeLayout.addView(textview);
                    break;
                case 4:
                    textview.setX(screenWidth / 2 + 25);
                    textview.setY(cordinateY + 200);
                    mRelativeLayout.addView(textview);
                    break;
                case 5:
                    textview.setX(screenWidth / 2 - 400 - tinyDistance);
                    textview.setY(cordinateY + 280);
                    mRelativeLayout.addView(textview);
                    break;
                case 6:
                    textview.setX(screenWidth / 2 - 200 + 30);
                    textview.setY(cordinateY + 280);
                    mRelativeLayout.addView(textview);
                    break;
                case 7:
                    textview.setX(screenWidth / 2 + 150);
                    textview.setY(cordinateY + 280);
                    mRelativeLayout.addView(textview);
                    break;
                case 8:
                    textview.setX(screenWidth / 2 - 150);
                    textview.setY(cordinateY + 400);
                    mRelativeLayout.addView(textview);
                    break;
                case 9:
                    textview.setX(screenWidth / 2 + 100 + tinyDistance);
                    textview.setY(cordinateY + 400 + tinyDistance);
                    mRelativeLayout.addView(textview);
                    break;
                case 10:
                    textview.setX(screenWidth / 2 - 400);
                    textview.setY(cordinateY + 480 - 40);
                    mRelativeLayout.addView(textview);
                    break;
                case 11:
                    textview.setX(screenWidth / 2);
                    textview.setY(cordinateY + 480);
                    mRelativeLayout.addView(textview);
                    break;
                case 12:
                    textview.setX(screenWidth / 2 + 200 + tinyDistance);
                    textview.setY(cordinateY + 560);
                    mRelativeLayout.addView(textview);
                    break;
                case 13:
                    textview.setX(screenWidth / 2 - 400 + 40);
                    textview.setY(cordinateY + 600);
                    mRelativeLayout.addView(textview);
                    break;
                case 14:
                    textview.setX(screenWidth / 2 - 50);
                    textview.setY(cordinateY + 640);
                    mRelativeLayout.addView(textview);
                    break;
                case 15:
                    textview.setX(screenWidth / 2 - 300);
                    textview.setY(cordinateY + 680);
                    mRelativeLayout.addView(textview);
                    break;
                case 16:
                    textview.setX(screenWidth / 2 + 150);
                    textview.setY(cordinateY + 640);
                    mRelativeLayout.addView(textview);
                    break;
                case 17:
                    textview.setX(screenWidth / 2);
                    textview.setY(cordinateY + 720);
                    mRelativeLayout.addView(textview);
                    break;
                case 18:
                    textview.setX(screenWidth / 2 - 400);
                    textview.setY(cordinateY + 760);
                    mRelativeLayout.addView(textview);
                    break;
                case 19:
                    textview.setX(screenWidth / 2 - 50);
                    textview.setY(cordinateY + 800);
                    mRelativeLayout.addView(textview);
                    break;
                case 20:
                    textview.setX(screenWidth / 2 + 250);
                    textview.setY(cordinateY + 880);
                    mRelativeLayout.addView(textview);
                    break;
                case 21:
                    textview.setX(screenWidth / 2 - 250);
                    textview.setY(cordinateY + 920);
                    mRelativeLayout.addView(textview);
                    break;
                case 22:
                    textview.setX(screenWidth / 2 - 50);
                    textview.setY(cordinateY + 920);
                    mRelativeLayout.addView(textview);
                    break;
                default:
                    textview.setX(screenWidth / 2);
                    textview.setY(cordinateY + 960);
                    mRelativeLayout.addView(textview);
                    break;
            }

            // Toggles selection: a selected label turns white at 18sp and is added, and tapping
            // again restores grey 16sp and removes it. The lookup uses KeyWordVo.equals on the
            // captured item.
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mResultList.contains(item)) {
                        textview.setTextColor(getResources().getColor(R.color.grey));
                        textview.setTextSize(16);
                        mResultList.remove(item);
                    } else {
                        // Refuses a fourth keyword with a toast, so the list never exceeds three
                        // through taps.
                        if (mResultList.size() < 3) {
                            textview.setTextColor(getResources().getColor(R.color.white));
                            textview.setTextSize(18);
                            mResultList.add(item);
                        } else {
                            Toast.makeText(NoteShareCloudActivity.this, "只能选择1-3个关键词!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Hands the same list reference to the city screen after every tap, including
                    // removals.
                    NoteShareCloudCityActivity.setResultList(mResultList);
                }
            });
        }
        mKeywordMainLayout.addView(mRelativeLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can track time spent on this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending posted work, such as the success toast and finish, so it cannot
            // run after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
