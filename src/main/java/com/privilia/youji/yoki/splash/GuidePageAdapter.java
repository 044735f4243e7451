/*
 * ViewPager adapter over a fixed list of ready-made page views. instantiateItem adds the view at a
 * position to the pager and returns that view as the page key. isViewFromObject compares by
 * identity, and destroyItem removes the view again.
 */
package com.privilia.youji.yoki.splash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器：每页就是列表里的一个View
 */
public class GuidePageAdapter extends PagerAdapter {

    private List<View> mPageViewList;

    public GuidePageAdapter(List<View> pageViewList, Context context) {
        this.mPageViewList = pageViewList;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return mPageViewList == null ? 0 : mPageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPageViewList.get(position);
        // A view can have only one parent, so this depends on destroyItem having removed the view
        // before it is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
