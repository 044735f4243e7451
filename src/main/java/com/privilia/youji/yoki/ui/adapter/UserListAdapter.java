/*
 * Shows users as rows with a round avatar and a nickname. The caller supplies the list through
 * setDataList and must refresh the adapter itself after setDataList or deleteItem. Each row
 * inflates focus_fans_item once and caches its two views in a UserHolder stored as the view's tag.
 */
package com.privilia.youji.yoki.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.SimpleUserVo;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private int selectItem;
	private List<SimpleUserVo> mDataList;
	private Context mContext;
	private LayoutInflater inflater = null;

	public UserListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public List<SimpleUserVo> getDataList() {
		return mDataList;
	}

	public void setDataList(List<SimpleUserVo> newList) {
		mDataList = newList;
	}

	@Override
	public int getCount() {
		return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
	}

	@Override
	public SimpleUserVo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectItem(int position) {
		if (selectItem != position) {
			selectItem = position;
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes every entry whose userId equals the given item's userId. The list is then refilled
	 * in place, so a reference from getDataList stays valid. The item's userId must not be null.
	 * The view is not refreshed here.
	 */
	public void deleteItem(SimpleUserVo item) {
		List<SimpleUserVo> result = new ArrayList<SimpleUserVo>();
		for (SimpleUserVo tmpItem : mDataList) {
			if (!item.getUserId().equals(tmpItem.getUserId())) {
				result.add(tmpItem);
			}
		}
		mDataList.clear();
		mDataList.addAll(result);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.focus_fans_item, null);
			holder = new UserHolder();
			holder.mHeadImage = (CircleImageView) convertView.findViewById(R.id.focus_fans_item_headimage);
			holder.mUserName = (TextView) convertView.findViewById(R.id.focus_fans_item_username);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}

		SimpleUserVo item = mDataList.get(position);
		// Users without a picture id get the default drawable set explicitly. Otherwise a recycled
		// row could keep the previous user's avatar.
		if (StringUtils.isEmpty(item.getUserPicId())) {
			holder.mHeadImage.setImageResource(R.drawable.user_head_default);
		} else {
			AsyncImageLoader.showImageHead(mContext, item.getUserPicId(), holder.mHeadImage);
		}
		holder.mUserName.setText(item.getNickName());

		return convertView;
	}

	class UserHolder {

		CircleImageView mHeadImage;

		TextView mUserName;

	}

}
