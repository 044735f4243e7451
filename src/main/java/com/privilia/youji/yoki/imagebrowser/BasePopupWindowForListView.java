/*
 * Base class for list popups: it copies the given data, takes its Context from the content view,
 * and makes a touch outside the window close it. initView is called from the base constructor
 * after preInitView, so subclass fields with initializers are not yet set when it runs.
 * findViewById reaches into the content view for use in initView.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：listview的popup父类
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {

    /** 数据的集合 */
	protected List<T> mDataList = new ArrayList<>(0);
	
	protected Context mContext;
	private View mContentView;
	
	public BasePopupWindowForListView(View contentView, int width, int height,
			boolean focusable, List<T> list) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		this.mContext = mContentView.getContext();
		// A null list leaves mDataList empty rather than null.
		if (list != null) {
			mDataList.addAll(list);
		}
		
		preInitView();
		initView();
	}
	
	public BasePopupWindowForListView(View contentView, int width, int height,
			boolean focusable) {
		this(contentView, width, height, focusable, null);
	}
	
	/**
	 * Searches the content view only, so ids must belong to the popup's layout.
	 */
	protected View findViewById(int id) {
		return mContentView.findViewById(id);
	}
	
    /**
     * 在初始化View之前的一些设置
     */
    private void preInitView() {
        // 设置可触摸
        setTouchable(true);
        // 设置非PopupWindow区域可触摸
        setOutsideTouchable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;
                // With outside touch enabled, ACTION_OUTSIDE arrives here; it dismisses the popup
                // and is consumed, while every other event passes on to the window.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    returnValue = true;
                }
                return returnValue;
            }

        });

        // Gives the window a background; on older Android a PopupWindow needs one for outside
        // touches and the back key to dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
    }
    
    protected abstract void initView();
}
