/*
 * Concrete guide screen built on BaseGuidePageActivity. It supplies five guide layouts and five
 * help layouts, the selected and normal dot drawables, the end button on the fifth page as the
 * click target, and LoginActivity as the page to open. It also reports session resume and pause to
 * Umeng analytics.
 */
package com.privilia.youji.yoki.splash;

import android.app.Activity;
import android.view.View;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseGuidePageActivity {

    @Override
    protected ArrayList<Integer> getGuidePageViewLayoutIds() {
        ArrayList<Integer> res = new ArrayList<Integer>(0);

        res.add(R.layout.activity_guide_page_one);
        res.add(R.layout.activity_guide_page_two);
        res.add(R.layout.activity_guide_page_three);
        res.add(R.layout.activity_guide_page_four);
        res.add(R.layout.activity_guide_page_final);

        return res;
    }

    @Override
    protected ArrayList<Integer> getHelpLayoutIds() {
        ArrayList<Integer> res = new ArrayList<Integer>(0);

        res.add(R.layout.activity_help_one);
        res.add(R.layout.activity_help_two);
        res.add(R.layout.activity_help_three);
        res.add(R.layout.activity_help_four);
        res.add(R.layout.activity_help_final);

        return res;
    }

    @Override
    protected Integer[] getGuidePageDotIds() {
        // Order is required by the base class: selected drawable first, normal second.
        Integer[] res = {R.drawable.guide_page_dot_selected,
                R.drawable.guide_page_dot_normal};

        return res;
    }

    @Override
    protected View bindOnClickEventView(List<View> pageViewList) {
        // Index 4 is the last of the five pages; in help mode this searches the final help layout
        // instead, and findViewById returns null if that id is absent there, so the base class
        // binds nothing.
        return pageViewList.get(4).findViewById(R.id.guide_end_btn);
    }

    @Override
    protected Class<? extends Activity> loadPage() {
        return LoginActivity.class;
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
}
