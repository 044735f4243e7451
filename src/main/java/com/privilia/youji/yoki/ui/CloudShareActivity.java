/*
 * Shares a recorded voice to WeChat chat, WeChat Moments or Sina Weibo through Umeng's
 * ShareAction. onCreate reads the voice file id, user picture id and user name from intent extras,
 * and initData builds the share title from the name. Each share button builds an image and uses
 * UrlConfig's play URL for the voice as the link. The WeChat targets use the user's picture when
 * its id is non-empty and otherwise the bundled default head; Weibo always uses the app icon. One
 * listener reports the result with a toast and closes the screen only on success. Tapping the
 * background layout also closes it.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class CloudShareActivity extends Activity implements View.OnClickListener {

    private LinearLayout mMainLayout;
    private LinearLayout mWechatBtn;
    private LinearLayout mCircleBtn;
    private LinearLayout mWeiboBtn;

    /**
     * Each of these three is null if the matching intent extra is absent.
     */
    private String voiceFileId;
    private String userPicId;
    private String userName;
    private String shareTitle = "";
    private String shareContent = "嘘,我想给你讲一个歪国的旅行故事";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_share);
        voiceFileId = getIntent().getStringExtra("_voiceFileId");
        userPicId = getIntent().getStringExtra("_voiceUserPicId");
        userName = getIntent().getStringExtra("_voiceUserName");
        initView();
        initData();
    }

    private void initView() {
        mMainLayout = (LinearLayout) findViewById(R.id.cloud_share_mainlayout);
        mMainLayout.setOnClickListener(this);
        mWechatBtn = (LinearLayout) findViewById(R.id.cloud_share_wechat_layout);
        mWechatBtn.setOnClickListener(this);
        mCircleBtn = (LinearLayout) findViewById(R.id.cloud_share_circle_layout);
        mCircleBtn.setOnClickListener(this);
        mWeiboBtn = (LinearLayout) findViewById(R.id.cloud_share_weibo_layout);
        mWeiboBtn.setOnClickListener(this);
    }

    private void initData() {
        // A missing user name is concatenated as the text "null".
        shareTitle = "来自" + userName + "的声音";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The full-screen background layout closes the screen when tapped.
        case R.id.cloud_share_mainlayout:
            finish();
            break;
        case R.id.cloud_share_wechat_layout:
            startShareWechat();
            break;
        case R.id.cloud_share_circle_layout:
            startShareCircle();
            break;
        case R.id.cloud_share_weibo_layout:
            startShareWeibo();
            break;
        default:
            break;
        }
    }

    /*
     * 分享结果回调，分享成功后关闭页面
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform enum's string form is part of the toast text.
            Toast.makeText(CloudShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_LONG).show();
            // Only success closes the screen; after an error or cancel it stays open so another
            // platform can be tried.
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CloudShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CloudShareActivity.this, platform + " 分享取消了", Toast.LENGTH_LONG).show();
        }
    };

    private void startShareWechat() {
        UMImage image;
        // A picture id that passes isNotEmptyString is loaded from UrlConfig.getImageUrl;
        // otherwise the default head is decoded from resources.
        if (StringUtils.isNotEmptyString(userPicId)) {
            image = new UMImage(this, UrlConfig.getImageUrl(userPicId));
        } else {
            image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.user_head_default));
        }
        // Sets platform, callback, title, text, image and link, then share() starts the share; the
        // link is the play page for voiceFileId.
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(shareTitle)
                .withText(shareContent).withMedia(image).withTargetUrl(UrlConfig.getVoicePlay(voiceFileId)).share();
    }

    private void startShareCircle() {
        UMImage image;
        if (StringUtils.isNotEmptyString(userPicId)) {
            image = new UMImage(this, UrlConfig.getImageUrl(userPicId));
        } else {
            image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.user_head_default));
        }
        // Same content as the WeChat share, sent to WEIXIN_CIRCLE.
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withTitle(shareTitle)
                .withText(shareContent).withMedia(image).withTargetUrl(UrlConfig.getVoicePlay(voiceFileId)).share();
    }

    private void startShareWeibo() {
        // Always uses the app icon, whatever userPicId holds.
        UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withTitle(shareTitle)
                .withText(shareContent).withMedia(image).withTargetUrl(UrlConfig.getVoicePlay(voiceFileId)).share();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause are called as a pair.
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
    }

}
