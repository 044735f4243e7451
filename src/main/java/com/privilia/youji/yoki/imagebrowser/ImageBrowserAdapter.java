/*
 * Feeds an image-picker grid from a private list of ImageItemModel and tracks the user's picks.
 * getView shows either the camera cell or a local file through ImageLoader. It marks a cell as
 * selected when the cell's full path is in the selection list. Tapping the flag only reports the
 * cell and position to OnItemSelectListener. The selection changes only through
 * addToSelectedImageList and removeFromSelectedImageList. No method here calls
 * notifyDataSetChanged, so callers refresh the grid after any change.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.privilia.youji.yoki.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格适配器。Position 0 is the camera cell ("image_photograph"). The selected full paths and
 * their ImageItemModels are kept in two lists with the same order.
 */
public class ImageBrowserAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItemModel> mImageList = new ArrayList<ImageItemModel>();
	/**
	 * null for the root folder, whose image names are full paths.
	 */
	private String mFloderPath;
	/**
	 * The two selection lists stay index-aligned: entry i of mSelectedImageList is the full path
	 * of entry i of mSelectedItemList. Removal and lookup both depend on this, since they go by
	 * one shared index.
	 */
	private ArrayList<String> mSelectedImageList = new ArrayList<String>();
	private ArrayList<ImageItemModel> mSelectedItemList = new ArrayList<ImageItemModel>();
	private OnItemSelectListener mOnItemSelectListener;
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.considerExifParams(true).resetViewBeforeLoading(true).build();

	public interface OnItemSelectListener {
		/** 点击了选择旗子，view为整个格子 */
		void onItemSelect(View view, int index);
	}

	/**
	 * The list is copied, so later changes to it do not reach the grid.
	 */
	public ImageBrowserAdapter(Context context, List<ImageItemModel> imageList, String floderPath) {
		this.mContext = context;
		this.mImageList.addAll(imageList);
		this.mFloderPath = floderPath;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.mOnItemSelectListener = listener;
	}

	public void setFloderPath(String floderPath) {
		this.mFloderPath = floderPath;
	}

	public void removeAllImageList() {
		mImageList.clear();
	}

	public void addToImageList(List<ImageItemModel> imageList) {
		mImageList.addAll(imageList);
	}

	public void addToImage(ImageItemModel image) {
		mImageList.add(image);
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it can break its alignment with
	 * mSelectedItemList.
	 */
	public ArrayList<String> getSelectedImageList() {
		return mSelectedImageList;
	}

	public ArrayList<ImageItemModel> getmSelectedItemList() {
		return mSelectedItemList;
	}

	/**
	 * No duplicate check: adding the same path twice stores it twice. One removal then drops only
	 * the first copy, and the cell still shows as selected.
	 */
	public void addToSelectedImageList(String imagePath) {
		// The item's name and its path are both the full path, and the item starts marked as
		// selected.
		ImageItemModel item = new ImageItemModel(imagePath, true);
		item.setImagePath(imagePath);
		mSelectedImageList.add(imagePath);
		mSelectedItemList.add(item);
	}

	public void removeFromSelectedImageList(String imagePath) {
		// indexOf matches with String.equals; a path that is not selected is ignored.
		int index = mSelectedImageList.indexOf(imagePath);
		if (index > -1) {
			mSelectedImageList.remove(index);
			mSelectedItemList.remove(index);
		}
	}

	/**
	 * @return the selected item with this full path, or null when it is not selected
	 */
	public ImageItemModel selectImageItemModel(String imagePath) {
		int index = mSelectedImageList.indexOf(imagePath);
		return index > -1 ? mSelectedItemList.get(index) : null;
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cell: child 0 the image, child 1 the camera label, child 2 a FrameLayout holding the flag.
		final RelativeLayout cell = (RelativeLayout) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.tt_image_browser_grid_item, parent, false));
		// Children are fetched by index, so reordering the item layout breaks these casts.
		ImageView image = (ImageView) cell.getChildAt(0);
		View cameraLabel = cell.getChildAt(1);
		FrameLayout flagLayout = (FrameLayout) cell.getChildAt(2);
		ImageView flag = (ImageView) flagLayout.getChildAt(0);

		String imageName = mImageList.get(position).getImageName();
		// The camera cell is recognised only at position 0 with that exact name; the same name at
		// any other position is treated as an ordinary file.
		if (position == 0 && "image_photograph".equals(imageName)) {
			// A recycled cell may still have an image load pending, which would replace the camera
			// icon when it completed.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageResource(android.R.drawable.ic_menu_camera);
			// Clears the dimming that a recycled, selected cell may still carry.
			image.setColorFilter(null);
			cameraLabel.setVisibility(View.VISIBLE);
			flagLayout.setVisibility(View.GONE);
			return cell;
		}
		// In a folder, mFloderPath "/sdcard/DCIM" and name "a.jpg" give "/sdcard/DCIM/a.jpg". In
		// the root folder (null) the name already is that full path, so the same image gets the
		// same key in both views.
		String path = mFloderPath == null ? imageName : mFloderPath + "/" + imageName;
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), image, mOptions);
		cameraLabel.setVisibility(View.GONE);
		flagLayout.setVisibility(View.VISIBLE);
		// contains scans the whole selection list, once for each cell bound.
		if (mSelectedImageList.contains(path)) {
			// A semi-transparent black tint darkens selected images.
			image.setColorFilter(Color.parseColor("#77000000"));
			flag.setImageResource(R.drawable.tt_image_browser_selected_flag_pic);
		} else {
			image.setColorFilter(null);
			flag.setImageResource(R.drawable.tt_image_browser_unselected_flag_pic);
		}
		// A new listener is set on every bind, so the captured position belongs to the item now
		// shown, not to whatever the recycled cell held before.
		flagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemSelectListener != null) {
					// Passes the whole cell, not the flag view that was clicked.
					mOnItemSelectListener.onItemSelect(cell, position);
				}
			}
		});
		return cell;
	}
}
