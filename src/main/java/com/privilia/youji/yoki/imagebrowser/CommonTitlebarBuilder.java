package com.privilia.youji.yoki.imagebrowser;

import android.view.View;
import android.widget.ImageView;

import com.privilia.youji.yoki.R;

/**
 * 通用标题栏：包装布局里的左按钮tt_common_titlebar_left和右按钮tt_common_titlebar_right（ImageView）
 */
public class CommonTitlebarBuilder {

	private View mLeftView;
	private ImageView mRightView;

	/**
	 * @param root     a view that contains the titlebar
	 * @param listener receives the clicks of both buttons
	 */
	public CommonTitlebarBuilder(View root, View.OnClickListener listener) {
		mLeftView = root.findViewById(R.id.tt_common_titlebar_left);
		mRightView = (ImageView) root.findViewById(R.id.tt_common_titlebar_right);
		mLeftView.setOnClickListener(listener);
		mRightView.setOnClickListener(listener);
	}

	public void setRightImage(int drawableRes) {
		mRightView.setImageResource(drawableRes);
	}
}
