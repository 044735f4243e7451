/*
 * Splash screen that picks its background and centre image from a time-of-day code and rotates two
 * images for 1.3 seconds. When the centre rotation ends, it reads the stored login record and
 * opens either the login screen or the main screen with a fade. A registered command finishes it,
 * and onResume/onPause report to Umeng analytics.
 */
package com.privilia.youji.yoki.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.commandcenter.ICommand;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.login.LoginActivity;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.ui.CloudIslandActivity;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.umeng.analytics.MobclickAgent;

public class SplashAnimationActivity extends Activity implements View.OnClickListener{

    private ImageView mCenterImage;
    private ImageView mAirplaneImage;
    private RelativeLayout mGlobalLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_animation);

        initView();
        initCommand();
    }

    private void initView() {
        mGlobalLayout = (RelativeLayout) findViewById(R.id.splash_bg_layout);
        mCenterImage = (ImageView) findViewById(R.id.splash_center_image);
        mAirplaneImage = (ImageView) findViewById(R.id.splash_airplane_image);

        // Code 1 selects the morning drawables, 2 the afternoon ones, and any other value falls
        // through to night.
        int timeType = YokiUtils.getRightNow();
        if(timeType == 1) {
            mGlobalLayout.setBackgroundResource(R.drawable.app_bg_morning);
            mCenterImage.setBackgroundResource(R.drawable.splash_center_morning);
        } else if(timeType == 2) {
            mGlobalLayout.setBackgroundResource(R.drawable.app_bg_afternoon);
            mCenterImage.setBackgroundResource(R.drawable.splash_center_afternoon);
        } else {
            mGlobalLayout.setBackgroundResource(R.drawable.app_bg_night);
            mCenterImage.setBackgroundResource(R.drawable.splash_center_night);
        }

        // The division is integer division before the float conversion: a width of 1081 gives 540,
        // so the pivot is 540.0f.
        float pivot = Float.valueOf(YokiUtils.getScreenWidth() / 2);
        // Pivot values passed this way are absolute pixels from the image's top-left, with the
        // same value used for x and y; the image turns 60 degrees clockwise.
        RotateAnimation am = new RotateAnimation(0.0f, 60.0f, pivot, pivot);
        am.setDuration(1300);
        // fillAfter keeps each image at its final angle after the animation stops, instead of
        // snapping back.
        am.setFillAfter(true);
        mAirplaneImage.startAnimation(am);

        // Rotates the centre image 120 degrees anticlockwise about its own centre, using relative
        // 0.5 pivots.
        RotateAnimation am2 = new RotateAnimation(0.0f, -120.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am2.setDuration(1300);
        am2.setFillAfter(true);
        mCenterImage.startAnimation(am2);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkIsLogin();
            }
        });

    }

    private void initCommand() {
        // COMMAND_APP_DESTROY is the only place in this class that finishes the splash. Both
        // navigation methods leave it on the back stack.
        CommandsCenter.regist(CommandIds.COMMAND_APP_DESTROY, new ICommand() {
            @Override
            public void execute(Object[] obj) {
                finish();
            }
        });
    }

    private void checkIsLogin() {
        UserVo user = YokiDBUtils.getInstance().getUserLoginInfo();
        if(user != null) {
            // A stored user whose picture id and nickname are both null is treated like no user;
            // if either one is set, the main screen opens.
            if(user.getUserPicId() == null && user.getNickName()==null) {
                startLoginActivity();
            } else {
                startMainActivity();
            }
        } else {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        // Called right after startActivity so the fade animations replace the default transition
        // into the next screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CloudIslandActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume();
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
