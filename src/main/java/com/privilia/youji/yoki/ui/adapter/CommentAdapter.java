/*
 * Lists guest-book comments for a personal space and lets one row at a time show an action bar
 * with reply, report and delete. The host screen supplies the list through setDataList or
 * addComment and receives every user action through CommentCallBack, which must be set before rows
 * are bound. Which row is expanded lives in operateId. getView reads that value on each bind, and
 * the content click handler clears it. The caller is expected to call setOperateId and refresh the
 * list after onCommentShowOperate.
 */
package com.privilia.youji.yoki.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.UserSpaceGuestBookVo;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private int selectItem;
	private List<UserSpaceGuestBookVo> mDataList;
	private Context mContext;
	private LayoutInflater inflater = null;
	private CommentCallBack mCommentCallBack;
	// 展开条目在屏幕中的Y坐标
	private ArrayList<Integer> mYcordinate = new ArrayList<Integer>();
	// 展开操作栏的条目位置
	private int operateId = -1;

	public void setCommentCallBack(CommentCallBack mCommentCallBack) {
		this.mCommentCallBack = mCommentCallBack;
	}

	public CommentAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public List<UserSpaceGuestBookVo> getDataList() {
		return mDataList;
	}

	public void setDataList(List<UserSpaceGuestBookVo> newList) {
		mDataList = newList;
	}

	public void addComment(UserSpaceGuestBookVo item) {
		// Comments are inserted at index 0, so the newest comment shows first. No refresh is
		// triggered; the caller must notify.
		if (ListUtils.isNull(mDataList)) {
			mDataList = new ArrayList<UserSpaceGuestBookVo>();
		}
		mDataList.add(0, item);
	}

	@Override
	public int getCount() {
		return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
	}

	@Override
	public UserSpaceGuestBookVo getItem(int position) {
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
	 * Keeps every entry whose commentId differs from the item's, so all entries that share that id
	 * are removed. The list is rebuilt in place with clear and addAll, so a list obtained from
	 * getDataList stays the same object. The item's commentId must not be null. The view is not
	 * refreshed here.
	 */
	public void deleteItem(UserSpaceGuestBookVo item) {
		List<UserSpaceGuestBookVo> result = new ArrayList<UserSpaceGuestBookVo>();
		for (UserSpaceGuestBookVo userSpaceGuestBookVo : mDataList) {
			if (!item.getCommentId().equals(userSpaceGuestBookVo.getCommentId())) {
				result.add(userSpaceGuestBookVo);
			}
		}
		mDataList.clear();
		mDataList.addAll(result);
	}

	public int getOperateId() {
		return operateId;
	}

	public void setOperateId(int operateId) {
		this.operateId = operateId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("getView " + position + " " + convertView);

		final CommentHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_room_comment_list_item, null);
			holder = new CommentHolder();
			holder.mRootLayout = (LinearLayout) convertView.findViewById(R.id.personal_room_list_root_ll);
			holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.personal_room_list_item_contentlayout);
			holder.mHeadImage = (CircleImageView) convertView.findViewById(R.id.personal_room_list_item_headimage);
			holder.mUserName = (TextView) convertView.findViewById(R.id.personal_room_list_item_username);
			holder.mContentText = (TextView) convertView.findViewById(R.id.personal_room_list_item_content);

			holder.mOperateLayout = (LinearLayout) convertView.findViewById(R.id.personal_room_list_item_operatelayout);
			holder.mReplyBtn = (TextView) convertView.findViewById(R.id.personal_room_list_item_operate_reply);
			holder.mReportBtn = (TextView) convertView.findViewById(R.id.personal_room_list_item_operate_report);
			holder.mDeleteBtn = (TextView) convertView.findViewById(R.id.personal_room_list_item_operate_delete);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		UserSpaceGuestBookVo item = mDataList.get(position);

		// Only the row at operateId shows the action bar; every other recycled row hides it, so a
		// reused view never keeps a stale bar. Row 0 expands without scrolling. For a later row,
		// say operateId 3 whose first measured Y is 500, the adapter calls onScrollDown(530,
		// rowHeight). Later binds reuse the stored 500 until the bar collapses.
		if (getOperateId() >= 0) {
			if (position == getOperateId()) {
				if (getOperateId() >= 1) {
					int[] location = mCommentCallBack.onLocationInScreen(position, convertView, parent);
					if (mYcordinate.size() == 0) {
						mYcordinate.add(location[1]);
					}
					mCommentCallBack.onScrollDown(mYcordinate.get(0) + 30, holder.mRootLayout.getHeight());
				}
				holder.mOperateLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mOperateLayout.setVisibility(View.GONE);
			}
		} else {
			holder.mOperateLayout.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind because recycled views would otherwise report the
		// position of the row they were first used for.
		holder.mContentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap anywhere on a row's content collapses an open bar, even one on a different
				// row, rather than opening a new one. Only when no bar is open does the tap ask
				// the host to show one.
				if (getOperateId() >= 0) {
					// 收起操作栏
					setOperateId(-1);
					mYcordinate.clear();
					notifyDataSetChanged();
				} else {
					mCommentCallBack.onCommentShowOperate(position);
				}
			}
		});

		// 回复
		holder.mReplyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentCallBack.onCommentReply(position);
			}
		});
		// 删除
		holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentCallBack.onCommentDelete(position);
			}
		});
		// 举报
		holder.mReportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentCallBack.onCommentReport(position);
			}
		});

		// 回复按钮不显示（访客没有登录信息）
		UserVo loginInfo = LoginController.getInstance().getLoginInfo();
		// A guest has no login info, so loginUserId is null and neither equals check matches.
		// Guests therefore see reply and report but no delete. The item's userId and spaceUserId
		// must be non-null because equals is called on them.
		String loginUserId = loginInfo == null ? null : loginInfo.getUserId();
		if (item.getUserId().equals(loginUserId)) {
			holder.mReplyBtn.setVisibility(View.GONE);
			holder.mReportBtn.setVisibility(View.GONE);
			holder.mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			holder.mReplyBtn.setVisibility(View.VISIBLE);
			holder.mReportBtn.setVisibility(View.VISIBLE);

			// 空间主人可删除，否则删除按钮不显示
			if (item.getSpaceUserId().equals(loginUserId)) {
				holder.mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so reply and report stay in
				// the same place.
				holder.mDeleteBtn.setVisibility(View.INVISIBLE);
			}
		}

		// 头像图片
		AsyncImageLoader.showImageHead(mContext, item.getUserPicId(), holder.mHeadImage);

		// 用户昵称
		if (StringUtils.isNotEmptyString(item.getNickName())) {
			// The name line reads nickname@atNickname, for example "Ann@Bob". An empty nickname
			// blanks the line even when an @ name exists.
			StringBuilder nameBuilder = new StringBuilder();
			nameBuilder.append(item.getNickName());
			if (StringUtils.isNotEmptyString(item.getAtUserNickName())) {
				nameBuilder.append("@");
				nameBuilder.append(item.getAtUserNickName());
			}
			holder.mUserName.setText(nameBuilder.toString());
		} else {
			holder.mUserName.setText("");
		}

		// 用户留言
		if (StringUtils.isNotEmptyString(item.getContent())) {
			holder.mContentText.setText(item.getContent());
		} else {
			holder.mContentText.setText("");
		}

		return convertView;
	}

	public interface CommentCallBack {
		void onCommentReply(int position);

		void onCommentDelete(int position);

		void onCommentReport(int position);

		void onCommentShowOperate(int position);

		int[] onLocationInScreen(int position, View convertView, ViewGroup parent);

		/**
		 * len is the stored row Y plus 30; itemHeight is the root layout's current height.
		 */
		void onScrollDown(int len, int itemHeight);
	}

	class CommentHolder {

		// 用户headIMage
		CircleImageView mHeadImage;
		// 用户名
		TextView mUserName;
		// 用户留言内容
		TextView mContentText;

		LinearLayout mRootLayout;
		LinearLayout mContentLayout;
		// 操作栏按钮
		LinearLayout mOperateLayout;

		TextView mReplyBtn;
		TextView mReportBtn;
		TextView mDeleteBtn;

	}

}
