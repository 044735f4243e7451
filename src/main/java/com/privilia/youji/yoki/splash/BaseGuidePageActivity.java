/*
 * An abstract activity that shows a swipeable row of full-screen pages with one indicator dot per
 * page. Subclasses supply the page layouts, the two dot drawables, an optional view to click and
 * the activity to open next. onCreate reads two intent booleans first, because initView and
 * initTitleView both branch on them. initView then fills mPageViewList, which feeds the adapter,
 * the dots and onPageSelected. In help mode every page closes the screen on tap, preference flags
 * are written and the pager jumps to index 2 after 100 ms; otherwise only the bound view closes
 * it, optionally starting loadPage() first.
 */
package com.privilia.youji.yoki.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGuidePageActivity extends Activity implements
        ViewPager.OnPageChangeListener {

    /**
     * Intent extra key, defaulting to false; when true, tapping the bound view starts loadPage()
     * before finishing.
     */
    public static final String INTENT_PARAMS_KEY_IS_GUIDE_LOADTO_OTHERPAGE_ACTION = "isGuideLoadToOther";

    private ViewPager mViewPager;
    private GuidePageAdapter mPagerAdapter;

    /**
     * Filled once in initView in layout order, so element i is pager position i and also owns dot
     * mDots[i].
     */
    private List<View> mPageViewList = new ArrayList<View>(0);

    /**
     * Holds one dot per page; the array is sized from mPageViewList in initDots.
     */
    private ImageView[] mDots;
    private LinearLayout mDotsBar;
    private boolean mIsLoadToOther = false;
    private boolean isShowTitleLayout = false;
    private ImageView mLeftView;
    private ImageView mRightView;
    private RelativeLayout mTitleLayout;

    /**
     * Used only for the delayed page jump in help mode; onDestroy drops its pending callbacks.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tt_activity_guide_page);

        mIsLoadToOther = getIntent().getBooleanExtra(
                INTENT_PARAMS_KEY_IS_GUIDE_LOADTO_OTHERPAGE_ACTION, false);
        // Help mode switch: picks help layouts over guide layouts, makes every page close on tap,
        // and triggers the preference writes and the jump.
        isShowTitleLayout = getIntent().getBooleanExtra("is_show_titlelayout", false);

        initView();
        initTitleView();

        mHandler = new Handler();

        if (isShowTitleLayout) {
            // Moves to the third page (index 2) 100 ms after creation; this fires
            // onPageSelected(2), which moves the highlight from dot 0 to dot 2.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(2);
                }
            }, 100);
        }
    }

    private void initView() {
        ArrayList<Integer> pageLayoutIdList = null;
        // Exactly one of the two subclass lists is used for the whole lifetime of the screen.
        if (isShowTitleLayout) {
            pageLayoutIdList = getHelpLayoutIds();
        } else {
            pageLayoutIdList = getGuidePageViewLayoutIds();
        }


        LayoutInflater inflater = LayoutInflater.from(this);
        for (Integer layoutId : pageLayoutIdList) {
            mPageViewList.add(inflater.inflate(layoutId.intValue(), null));
        }

        mPagerAdapter = new GuidePageAdapter(mPageViewList, this);
        mViewPager = (ViewPager) findViewById(R.id.guide_pagers);
        mViewPager.setAdapter(mPagerAdapter);
        // Registers this activity so that onPageSelected keeps the highlighted dot in step with
        // the visible page.
        mViewPager.setOnPageChangeListener(this);
        if (isShowTitleLayout) {
            mViewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // In help mode each inflated page root gets its own listener, so a tap anywhere on any
            // page finishes the activity.
            for(View view : mPageViewList) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

        // Must run after the list is filled, because the dot count comes from
        // mPageViewList.size().
        initDots();

        // A null result skips binding, leaving no explicit exit control outside help mode.
        View view = bindOnClickEventView(mPageViewList);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the extra, or when loadPage() returns null, the tap only finishes
                    // this screen.
                    if (mIsLoadToOther) {
                        Class<? extends Activity> clazz = loadPage();
                        if(clazz != null) {
                            startActivity(new Intent(BaseGuidePageActivity.this,clazz));
                        }
                    }
                    finish();
                }
            });
        }
    }

    private void initTitleView() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        if (isShowTitleLayout) {
            // Seven boolean keys are set to true and two integer keys to 0 here, before the toast
            // is shown.
            SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_MAINACTIVITY", true);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_MAINCLOUD_BTNLAYOUT", true);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_NOTEMAIN_LONGCLICK", true);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_NOTEMAIN_MOVE", true);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_SHARE", true);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_CLOUDVOICE_INT", 0);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_GPS_CLOUDVOICE_INT", 0);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_KEYWORD", true);
            SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_CITYNAME_LAYOUT", true);
            Toast.makeText(this, "将为您显示手势提醒一次", Toast.LENGTH_SHORT).show();
        }
    }

    private void initDots() {
        // Index 0 must be the selected drawable and index 1 the normal one, so the array needs at
        // least two entries.
        Integer[] dotArray = getGuidePageDotIds();

        mDotsBar = (LinearLayout) findViewById(R.id.guide_page_flag_bar);
        mDots = new ImageView[mPageViewList.size()];
        for (int i = 0; i < mPageViewList.size(); i++) {
            mDots[i] = new ImageView(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only gaps between dots get a margin: with 5 pages, dots 0 to 3 get a 40 px right
            // margin and dot 4 gets none.
            if (i != mPageViewList.size() - 1) {
                lp.rightMargin = 40;
            }
            mDots[i].setLayoutParams(lp);

            // Dot 0 starts selected to match the pager's initial page 0.
            if (i == 0) {
                mDots[i].setImageResource(dotArray[0]);
            } else {
                mDots[i].setImageResource(dotArray[1]);
            }
            mDotsBar.addView(mDots[i]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        Integer[] dotArray = getGuidePageDotIds();

        // Repaints every dot on each change: for index 2 of 5, dot 2 gets dotArray[0] and dots 0,
        // 1, 3 and 4 get dotArray[1].
        for (int i = 0; i < mPageViewList.size(); i++) {
            if (index == i) {
                mDots[i].setImageResource(dotArray[0]);
            } else {
                mDots[i].setImageResource(dotArray[1]);
            }
        }
    }

    /**
     * 返回引导页布局文件id列表
     *
     * @return
     */
    protected abstract ArrayList<Integer> getGuidePageViewLayoutIds();

    protected abstract ArrayList<Integer> getHelpLayoutIds();

    /**
     * 返回引导页底部状态ImageView的ids 第一个为选中状态的Id 第二个为默认状态的Id
     *
     * @return
     */
    protected abstract Integer[] getGuidePageDotIds();

    /**
     * 显示或添加点击事件的组件
     *
     * @param pageViewList
     */
    protected abstract View bindOnClickEventView(List<View> pageViewList);

    /**
     * 返回点击事件后加载的页面路径
     *
     * @return
     */
    protected abstract Class<? extends Activity> loadPage();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the page views and any pending delayed jump, so the runnable cannot call
        // setCurrentItem after the activity is destroyed.
        if (ListUtils.isNotNull(mPageViewList)) {
            mPageViewList.clear();
            mPageViewList = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
