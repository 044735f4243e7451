/*
 * Base ListView adapter in which every row inflates the same layout through a ViewHolder. getView
 * reuses a recycled row's holder from its tag and lets the subclass fill it through setDataToView.
 * Every row gets the same image-loading options.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 通用适配器：每项用同一个布局，子类在setDataToView中填数据
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDataList;
	private int mItemLayoutId;
	private DisplayImageOptions mOptions;

	public BaseCommonAdapter(Context context, List<T> dataList, int itemLayoutId) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mItemLayoutId = itemLayoutId;
		// Built once per adapter: images are cached in memory and rotated per EXIF. Each view is
		// cleared before its image loads, so a recycled row never shows its previous picture.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
				.resetViewBeforeLoading(true).build();
	}

	public abstract void setDataToView(ViewHolder holder, T item, DisplayImageOptions options);

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its holder as its tag, which the ViewHolder constructor sets. A
		// convertView not made by this adapter would fail the cast.
		ViewHolder holder = convertView == null ? new ViewHolder(mContext, parent, mItemLayoutId)
				: (ViewHolder) convertView.getTag();
		setDataToView(holder, getItem(position), mOptions);
		return holder.getConvertView();
	}
}
