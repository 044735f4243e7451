/*
 * Lists, plays and manages the shared voices of one city or view spot. onCreate reads ids and
 * flags from the intent, sets up the buttons and list, binds MediaService and requests the voices.
 * The reply, or offline copies from the database when the request fails, reaches both the adapter
 * and the service through setVoiceList. All three RequestManager calls share one listener and are
 * told apart by action id. An offline download extracts the city's zip inside the download
 * callback and then posts the database writes to mHandler, which onDestroy clears before unbinding
 * the service.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.OfflineDownZipModel;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.service.MediaService;
import com.privilia.youji.yoki.ui.adapter.VoiceSelectAdapter;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.ProgressBase;
import com.privilia.youji.yoki.utils.FileUtils;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 城市的云端声音：播放、详情、喜欢、分享、购买、离线下载
 */
public class CloudVoiceActivity extends Activity implements View.OnClickListener, RequestManager.RequestListener {

    /**
     * Action ids are passed with each request and come back to onSuccess and onError; they are how
     * the shared listener tells the three responses apart.
     */
    private static final int VOLLEY_GET_VOICES = 0x1;
    private static final int VOLLEY_POST_LIKE = 0x2;
    private static final int VOLLEY_GET_USER = 0x3;
    /**
     * Request code that onActivityResult matches to the pay screen's result.
     */
    private static final int REQUEST_PAY = 0x10;

    /**
     * All read from intent extras. continentId must hold a 1-based number, because saveOffline
     * parses it to index the continent names.
     */
    private String continentId, countryId, cityId, cityName, countryName, viewSpotId;
    private boolean hasOfflineZip, isVistor;
    /**
     * A value of 1 hides the pay button; any other value, including the default 0, shows it to
     * non-visitors.
     */
    private int cityPayFlag;

    private TextView mPayBtn, mLikeBtn;
    private VoiceSelectAdapter mVoiceAdapter;
    private List<UserVoiceVo> mVoiceList;
    /**
     * The voice last tapped or started by play-all. The detail, like and share buttons do nothing
     * while it is null.
     */
    private UserVoiceVo mCurrentVo;
    /**
     * Captured when a like is sent, so the reply records the like for that voice even if another
     * voice was chosen in the meantime.
     */
    private String mLikeVoiceId;
    /**
     * Null until the service binds and after it disconnects; while it is null, playVoice only
     * updates the like label.
     */
    private MediaService mMediaService;
    /**
     * Created on the main thread, so posted runnables run there; onDestroy drops any that are
     * still pending.
     */
    private Handler mHandler = new Handler();

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMediaService = ((MediaService.MediaBinder) service).getService();
            // The voice list can arrive before or after the service binds. This branch handles the
            // list arriving first, and setVoiceList handles the service binding first.
            if (mVoiceList != null) {
                mMediaService.setDataList(mVoiceList);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMediaService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_voice);
        getIntentData();
        initView();
        // Bound before the request is sent; BIND_AUTO_CREATE creates the service if it is not
        // running.
        bindService(new Intent(this, MediaService.class), mConnection, BIND_AUTO_CREATE);
        getNetworkData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        continentId = intent.getStringExtra("_continentId");
        countryId = intent.getStringExtra("_countryId");
        cityId = intent.getStringExtra("_cityId");
        cityName = intent.getStringExtra("_cityName");
        countryName = intent.getStringExtra("_countryName");
        viewSpotId = intent.getStringExtra("_viewspotId");
        // Missing extras leave the strings null and the flags false or 0.
        hasOfflineZip = intent.getBooleanExtra("_hasOfflineZip", false);
        cityPayFlag = intent.getIntExtra("_cityPayFlag", 0);
        isVistor = intent.getBooleanExtra("_INTENT_KEY_VISTOR", false);
    }

    private void initView() {
        findViewById(R.id.leftbtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.titletext)).setText(cityName);
        findViewById(R.id.cloud_voice_playall_btn).setOnClickListener(this);
        findViewById(R.id.cloud_voice_detail_btn).setOnClickListener(this);
        findViewById(R.id.cloud_voice_share_btn).setOnClickListener(this);
        mLikeBtn = (TextView) findViewById(R.id.cloud_voice_like_btn);
        mLikeBtn.setOnClickListener(this);
        mPayBtn = (TextView) findViewById(R.id.cloud_voice_pay_btn);
        mPayBtn.setOnClickListener(this);
        View downloadBtn = findViewById(R.id.cloud_voice_download_btn);
        downloadBtn.setOnClickListener(this);
        // 游客不能喜欢、购买、下载；已付费的城市不再显示购买
        mLikeBtn.setVisibility(isVistor ? View.GONE : View.VISIBLE);
        // For example, cityPayFlag 0 and not a visitor shows the button; cityPayFlag 1, or a
        // visitor, hides it.
        mPayBtn.setVisibility(cityPayFlag != 1 && !isVistor ? View.VISIBLE : View.GONE);
        downloadBtn.setVisibility(hasOfflineZip && !isVistor ? View.VISIBLE : View.GONE);

        ListView listView = (ListView) findViewById(R.id.cloud_voice_listview);
        mVoiceAdapter = new VoiceSelectAdapter(this);
        listView.setAdapter(mVoiceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A single tap plays just that voice, with cycling off.
                playVoice(mVoiceAdapter.getItem(position), false);
            }
        });
    }

    private void getNetworkData() {
        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("pageNo", "1");
        // Asks for one page of Integer.MAX_VALUE items, so the whole list comes in one response.
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        paramsValue.put("cityId", cityId);
        paramsValue.put("viewSpotId", viewSpotId);
        RequestManager.getInstance().getWithHeader(UrlConfig.queryVoicesByParams(), paramsValue, this, VOLLEY_GET_VOICES);
    }

    private void setVoiceList(List<UserVoiceVo> list) {
        mVoiceList = list;
        mVoiceAdapter.setDataList(list);
        mVoiceAdapter.notifyDataSetChanged();
        // Without a bound service the list waits in mVoiceList until onServiceConnected picks it
        // up.
        if (mMediaService != null && list != null) {
            mMediaService.setDataList(list);
        }
    }

    /**
     * 选中并播放一条声音，isCycle 为 true 时播完接着播下一条
     */
    private void playVoice(UserVoiceVo vo, boolean isCycle) {
        mCurrentVo = vo;
        if (!isVistor) {
            // The label comes from LoginController's local like record, not from the server.
            mLikeBtn.setText(LoginController.getInstance().isLikeVoice(vo.getVoiceFileId()) ? "已喜欢" : "喜欢");
        }
        if (mMediaService != null) {
            // The cycle flag is set before the voice, so the new playback starts in the right
            // mode.
            mMediaService.setCycleFlag(isCycle);
            mMediaService.setMediaPlayer(vo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftbtn:
            finish();
            break;
        case R.id.cloud_voice_playall_btn:
            if (ListUtils.isNotNull(mVoiceList)) {
                // Play-all starts at the first voice with cycling on.
                playVoice(mVoiceList.get(0), true);
            }
            break;
        case R.id.cloud_voice_detail_btn:
            if (mCurrentVo != null) {
                Intent intent = new Intent(this, VoiceDetailActivity.class);
                // The voice is passed whole, which works because UserVoiceVo is Serializable.
                intent.putExtra("_uservoicevo", mCurrentVo);
                startActivity(intent);
            }
            break;
        case R.id.cloud_voice_like_btn:
            if (mCurrentVo != null) {
                mLikeVoiceId = mCurrentVo.getVoiceFileId();
                Map<String, String> paramsValue = new HashMap<String, String>();
                paramsValue.put("voiceFileId", mLikeVoiceId);
                // The like goes to the server first; the local like set changes only when
                // onSuccess gets a true reply.
                RequestManager.getInstance().postWithHeader(UrlConfig.setLikeVoice(), paramsValue, this, VOLLEY_POST_LIKE);
            }
            break;
        case R.id.cloud_voice_share_btn:
            if (mCurrentVo != null) {
                Intent intent = new Intent(this, CloudShareActivity.class);
                intent.putExtra("_voiceFileId", mCurrentVo.getVoiceFileId());
                intent.putExtra("_voiceUserPicId", mCurrentVo.getUserPicId());
                intent.putExtra("_voiceUserName", mCurrentVo.getNickName());
                startActivity(intent);
            }
            break;
        case R.id.cloud_voice_pay_btn:
            Intent intent = new Intent(this, VoicePayActivity.class);
            intent.putExtra(VoicePayActivity.INTENT_KEY_CITYID, cityId);
            intent.putExtra(VoicePayActivity.INTENT_KEY_COUNTRYID, countryId);
            // The result is handled in onActivityResult under REQUEST_PAY.
            startActivityForResult(intent, REQUEST_PAY);
            break;
        case R.id.cloud_voice_download_btn:
            downloadOffline();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the pay screen carrying flag 1 counts as paid; any other result
        // leaves the pay button visible.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK && data.getIntExtra("_pay_success_flag", 0) == 1) {
            // 通知城市列表：1 单个城市已付费，2 整个国家已付费
            CommandsCenter.execute(CommandIds.COMMAND_PAY_COUNTRY, new Object[]{Integer.valueOf(data.getIntExtra("_pay_type", 1)), cityId});
            // Hides the button right away; cityPayFlag keeps its intent value.
            mPayBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 下载城市的声音包（缓存名 cityId_cityId，与我的云端删除时一致），解压到下载目录下的 cityId 目录
     */
    private void downloadOffline() {
        // Reached only from the download button, which initView hides for visitors.
        final String userId = LoginController.getInstance().getLoginInfo().getUserId();
        final FileServiceController controller = FileServiceController.getInstance(this);
        // cityId serves as both the file id and the cache name, and finished reads the zip back
        // with the same pair.
        controller.downloadFileWithUrl(cityId, cityId, UrlConfig.downLoadVoice(cityId, userId), new ProgressBase() {
            @Override
            public void finished(String fileId, FileInfo fileInfo) {
                File zip = controller.getCacheFile(cityId, cityId);
                // Extracts next to the zip, into a folder named after the city id: city "1001"
                // with the zip in <dir> gives <dir>/1001.
                final File dir = new File(zip.getParentFile(), cityId);
                final Map<String, String> paths = new HashMap<String, String>();
                try {
                    // A failed extraction goes to error, so the failure toast shows and nothing is
                    // saved; files already written stay in dir.
                    unZip(zip, dir, paths);
                } catch (Exception e) {
                    e.printStackTrace();
                    error(fileId);
                    return;
                }
                // The database writes and the toast run on the main thread through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveOffline(userId, dir.getAbsolutePath(), paths);
                    }
                });
            }

            @Override
            public void error(String fileId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CloudVoiceActivity.this, "离线下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 条目名为 声音文件id+扩展名；paths 记下 声音文件id -> 解压后的路径
     */
    private static void unZip(File zip, File dir, Map<String, String> paths) throws Exception {
        // Makes sure the target folder exists before the first entry is written.
        FileUtils.createFilePath(dir.getAbsolutePath());
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[4096];
            // Entries are written straight into dir under their own names, each replacing any file
            // already there.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                File file = new File(dir, name);
                OutputStream out = new FileOutputStream(file);
                // Copies in 4096-byte chunks until read reports the end of the current entry.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                // The key is the entry name minus the trailing type string from
                // FileUtils.getFileTypeString. saveOffline looks paths up by voiceFileId, so a
                // file whose trimmed name matches no voice is extracted but never recorded.
                paths.put(name.substring(0, name.length() - FileUtils.getFileTypeString(name).length()), file.getAbsolutePath());
            }
        } finally {
            // Closing in finally releases the zip stream even when an entry fails.
            in.close();
        }
    }

    private void saveOffline(String userId, String dirPath, Map<String, String> paths) {
        OfflineDownZipModel offline = new OfflineDownZipModel();
        offline.setUserId(userId);
        offline.setFilePath(dirPath);
        offline.setFileId(cityId);
        // continentId "3" picks index 2 of cloud_island_items. A null or non-numeric id makes
        // parseInt throw, and so does an index past the end of the array.
        offline.setContinentName(getResources().getStringArray(R.array.cloud_island_items)[Integer.parseInt(continentId) - 1]);
        offline.setCountryName(countryName);
        offline.setCityName(cityName);
        YokiDBUtils.getInstance().deleteOfflineDownZip(dirPath);
        YokiDBUtils.getInstance().saveOfflineDownZip(offline);
        // 已存过的声音不再重复保存
        List<String> storedIds = new ArrayList<String>();
        // Collects the ids already stored for this city, so a repeat download skips those voices.
        for (UserVoiceVo stored : YokiDBUtils.getInstance().getOfflineUserVoiceList(cityId)) {
            storedIds.add(stored.getVoiceFileId());
        }
        // Only voices in the list now on screen are saved, and only those with an extracted file.
        for (UserVoiceVo vo : mVoiceList) {
            String path = paths.get(vo.getVoiceFileId());
            if (path != null && !storedIds.contains(vo.getVoiceFileId())) {
                // This also changes the object inside mVoiceList, so the list on screen now
                // carries the local path.
                vo.setVoiceLocalPath(path);
                YokiDBUtils.getInstance().saveOfflineUserVoiceVo(vo);
            }
        }
        Toast.makeText(this, "离线下载完成", Toast.LENGTH_SHORT).show();
        // 剩余免费下载次数
        RequestManager.getInstance().getWithHeader(UrlConfig.queryUserById(userId), null, this, VOLLEY_GET_USER);
    }

    /**
     * Nothing is shown while a request is in flight.
     */
    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
        if (actionId == VOLLEY_GET_VOICES) {
            // fastjson fills UserVoiceVo through its setters, and the list then goes to both the
            // adapter and the service.
            setVoiceList(JSONArray.parseArray(response, UserVoiceVo.class));
        } else if (actionId == VOLLEY_POST_LIKE) {
            // Boolean.valueOf is true only for "true", in any letter case; any other body,
            // including "1", counts as a failure.
            if (Boolean.valueOf(response)) {
                LoginController.getInstance().addLikeVoice(mLikeVoiceId);
                // The label changes only if the liked voice is still the current one; otherwise
                // the next playVoice reads the updated like record.
                if (mCurrentVo != null && mLikeVoiceId.equals(mCurrentVo.getVoiceFileId())) {
                    mLikeBtn.setText("已喜欢");
                }
            } else {
                Toast.makeText(this, "喜欢失败", Toast.LENGTH_SHORT).show();
            }
        } else if (actionId == VOLLEY_GET_USER) {
            UserVo userVo = JSON.parseObject(response, UserVo.class);
            if (userVo != null) {
                // Only the free download count is taken from the returned user.
                LoginController.getInstance().updateFreeDownloadTimes(userVo.getFreeDownloadTimes());
            }
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // 网络不通时显示离线下载过的声音
        if (actionId == VOLLEY_GET_VOICES && YokiDBUtils.getInstance().hasOfflineUserVoiceList(cityId)) {
            // Falls back to the offline records only for the voice query, and only when some exist
            // for this city.
            setVoiceList(YokiDBUtils.getInstance().getOfflineUserVoiceList(cityId));
        } else {
            // Every other failure, including those of the like and user queries, shows the raw
            // error message.
            Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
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
        // Drops pending saves and toasts, so none of them touch a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the bindService call in onCreate.
        unbindService(mConnection);
    }
}
