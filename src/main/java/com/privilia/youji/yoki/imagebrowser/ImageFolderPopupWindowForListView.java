/*
 * Shows the scanned image folders in a popup list and reports the tapped folder to a listener.
 * Each row shows the folder's name, cover image, count and a selected flag. While rows are bound,
 * the adapter remembers the folder marked selected. A tap clears that folder's flag and then hands
 * the tapped folder to the listener, which in the activity marks the new folder as selected.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privilia.youji.yoki.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ImageFolderPopupWindowForListView extends BasePopupWindowForListView<ImageFolderModel> {
	/**
	 * 当前选中的图片文件夹
	 */
	private ImageFolderModel mCurrSelectedImageFolder;
	private ListView mListView;
	/**
	 * With no listener set, taps do nothing and the current mark is kept.
	 */
	private OnItemClickImageFolderSelectedListener mOnItemClickImageFolderSelectedListener;

	public ImageFolderPopupWindowForListView(Context context, int width, int height, List<ImageFolderModel> datas) {
		super(LayoutInflater.from(context).inflate(
				R.layout.tt_image_browser_imagefolder_list, null),
				width, height, true, datas);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.tt_image_browser_imagefolder_list);
		mListView.setAdapter(new BaseCommonAdapter<ImageFolderModel>(mContext, mDataList, R.layout.tt_image_browser_imagefolder_item) {
			@Override
			public void setDataToView(ViewHolder holder, ImageFolderModel item, DisplayImageOptions mOptions) {
				holder.setTextView(R.id.tt_image_browser_imagefolder_item_name, item.getName());
				holder.setImageView(R.id.tt_image_browser_imagefolder_item_pic, item.getPathOfFirstImage(), mOptions);
				holder.setTextView(R.id.tt_image_browser_imagefolder_item_count, item.getCount() + "张");
				holder.setImageViewVisiable(R.id.tt_image_browser_imagefolder_item_selected_pic, item.isSelected() ? View.VISIBLE : View.GONE);
				// Updated only as rows are bound, so it holds the selected folder whose row was
				// bound most recently.
				if(item.isSelected())
					mCurrSelectedImageFolder = item;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (mOnItemClickImageFolderSelectedListener != null) {
					// Clears the old flag before the listener runs; the listener then marks the
					// tapped folder, so tapping the current folder leaves it marked.
					mCurrSelectedImageFolder.setSelected(false);
					mOnItemClickImageFolderSelectedListener
							.onItemClickImageFolderSelected(mDataList.get(position));
				}
			}
		});
	}

	public interface OnItemClickImageFolderSelectedListener {
		void onItemClickImageFolderSelected(ImageFolderModel selectedFolder);
	}

	public void setOnItemClickImageFolderSelectedListener(
			OnItemClickImageFolderSelectedListener listener) {
		this.mOnItemClickImageFolderSelectedListener = listener;
	}

}
