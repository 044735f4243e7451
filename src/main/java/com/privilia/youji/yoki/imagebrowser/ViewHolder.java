/*
 * Wraps one inflated row. The constructor inflates the layout and tags its root with the holder,
 * so BaseCommonAdapter can find the holder again when the row is recycled. The setters look up
 * each child view by id once, cache it, and then set text, a local image through ImageLoader, or
 * visibility.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 通用列表项：填充布局并缓存其中按id找到的View
 */
public class ViewHolder {

	/**
	 * Keyed by view id. An id the layout lacks caches null and is looked up again on every call,
	 * and the setters then throw on it.
	 */
	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot is false, so the parent only supplies layout params and the ListView adds
		// the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	View getConvertView() {
		return mConvertView;
	}

	private View getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			mViews.put(id, view);
		}
		return view;
	}

	public void setTextView(int id, String text) {
		((TextView) getView(id)).setText(text);
	}

	/**
	 * Shows a local image file; an empty path shows the options' empty-URI image.
	 */
	public void setImageView(int id, String path, DisplayImageOptions options) {
		// TextUtils.isEmpty treats a null path as empty too.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(path) ? "" : ImageDownloader.Scheme.FILE.wrap(path),
				(ImageView) getView(id), options);
	}

	public void setImageViewVisiable(int id, int visibility) {
		getView(id).setVisibility(visibility);
	}
}
