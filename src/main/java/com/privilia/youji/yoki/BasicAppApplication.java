/*
 * Application subclass that sets up every app-wide service once, when the process starts. The
 * services are push registration, resource and directory setup, crash handling, the LitePal
 * database, shared preferences, the request queue, the image loader, share keys, location and
 * vibrator handles, speech recognition and the country list. onCreate stores the instance in a
 * static field before any other setup, so getInstance returns it to all code that runs afterwards
 * and null before that. The order of initApplication's steps matters: ResourcesUtil is initialised
 * before initDir reads a string array through it.
 */
package com.privilia.youji.yoki;

import android.app.Service;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.privilia.youji.yoki.exception.CrashHandler;
import com.privilia.youji.yoki.location.LocationService;
import com.privilia.youji.yoki.utils.CountryUtils;
import com.privilia.youji.yoki.utils.FileUtil;
import com.privilia.youji.yoki.utils.ResourcesUtil;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.socialize.PlatformConfig;

import org.litepal.LitePalApplication;

public class BasicAppApplication extends LitePalApplication {
    /**
     * Set as the first step of onCreate and never cleared, so it lives for the whole process.
     */
    private static BasicAppApplication sApplication;

    //定位相关
    public LocationService locationService;
    /**
     * Filled by initBaiduLocation from the system vibrator service; null until onCreate reaches
     * that call.
     */
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init call, so helpers that reach the app through getInstance during
        // setup already get this object.
        sApplication = this;
        initJpush();
        initApplication();
        LitePalApplication.initialize(this);
        PgyCrashManager.register(this, "YOUR_PGYER_APP_ID");

        SharedPreferencesUtils.initSharedPreferencesUtils(this);
        RequestManager.getInstance().init(this); // 数据请求初始化
        // 初始化图片UniversalImageLoader，先初始化图片，再初始化其他
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initOauthShareKey();
        initBaiduLocation();
        initKDXFVoiceRecognize();
        //初始化所有国家的列表
        CountryUtils.initCountryList();
    }


    /**
     * 初始化极光推送
     */
    private void initJpush() {
        // Debug mode is switched on before init so the SDK's startup is logged too.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.setAlias(this, "yoki", null);
    }



    /**
     * 设置Applicaiton单例模式
     * @return 成功则返回BasicAppApplication对象，若Application未创建则返回null
     */
    public static synchronized BasicAppApplication getInstance() {
        // synchronized only guards this read; the field itself is written once in onCreate on the
        // main thread.
        return sApplication;
    }

    /**
     * 初始化应用的配置，包含资源工具、存储文件目录、自定义的CrashHandler
     */
    private void initApplication() {
        ResourcesUtil.initResourcesUtil(getApplicationContext()); // 获取资源
        initDir(); // 创建文件夹
        initCrashHandler(); //初始化Crash
    }

    /**
     * 创建文件夹
     */
    private void initDir() {
        // Each path in the array resource is created as a directory on external storage; this
        // depends on ResourcesUtil having been initialised on the line before in initApplication.
        String[] paths = ResourcesUtil.getStringArray(R.array.sd_card_path);
        for (String path : paths) {
            FileUtil.createDirInSDCard(path);
        }
    }

    /**
     * 初始化自定义的CrashHandler工具
     */
    private void initCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * Application销毁应该关闭的操作
     */
    @Override
    public void onTerminate() {
        // Only delegates to the superclass; nothing opened in onCreate is released here.
        super.onTerminate();
    }


    /**
     * share设置
     */
    public void initOauthShareKey() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博appkey和secret
         PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        // QQ空间appid和appkey
         PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }


    /**
     * 初始化定位资源
     *  百度定位SDK通过new LocationService()定位
     */
    public void initBaiduLocation() {
        // Built with the application context so the service is not tied to any single activity.
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
    }

    /**
     * Callers read the location service through this getter or the public field; the setter below
     * lets them swap the instance.
     */
    public LocationService getLocationService() {
        return locationService;
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    /**
     * 科大讯飞语音识别初始化
     */
    private void initKDXFVoiceRecognize(){
        //科大讯飞语音识别,第一次使用必须先进行应用初始化注册，只初始化一次
        String param = "appid=" + "YOUR_IFLYTEK_APP_ID";
        // The SDK is given one parameter string of the form appid=<id>, and this runs once per
        // process from onCreate.
        SpeechUtility.createUtility(BasicAppApplication.this, param);
    }
}
