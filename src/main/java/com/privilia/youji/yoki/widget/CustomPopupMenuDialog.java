/*
 * Bottom-sheet style menu dialog with an optional title icon, a title text, a list of items and a
 * cancel button. Items and gravity are stored through setters and used once in onCreate, so they
 * must be set before the dialog is first shown. The DialogType theme decides the placement. In the
 * modal type the gravity is applied to the content layout. In the modeless type it is applied to
 * the window itself. Item taps go to the caller's listener along with the dialog and the row
 * position; only the cancel button dismisses the dialog.
 */
package com.privilia.youji.yoki.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹窗样式对话框:(带图片的情况)  该对话框包含两种形式:1.模式对话框 2.非模式对话框
 *
 */
public class CustomPopupMenuDialog extends Dialog implements View.OnClickListener {
	private LinearLayout mPopupmenuLayout;
	private Button mCancelBtn;
	private ImageView mTitleBarPic;
	private TextView mTitle;
	private ListView mList;

	private Context mContext;
	private Integer mTitleBarPicRid;
	private String mTitleText;
	private DialogType mDialogType;
	/**
	 * Used only in initView; setDialogLayoutGravity keeps it to TOP, BOTTOM, CENTER_VERTICAL or
	 * CENTER.
	 */
	private int mLayoutGravity = Gravity.BOTTOM;

	/**
	 * Stays null until a setter runs; with no names the list gets no adapter.
	 */
	private List<SpannableString> mItemNameList = null;
	private List<Integer> mItemPicIdList = null;
	private OnPopupMenuItemClickListener mOnPopupMenuItemClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

	/**
	 * 带图片的选中项的菜单
	 * @param context 上下文
	 * @param titleBarIconRId 标题栏图标资源Id
	 * @param titleText 标题栏标题
	 * @param onPopupMenuItemClickListener 子项Item点击事件监听器
	 * @param dialogType 弹出菜单对话框模式,非模式
	 */
	public CustomPopupMenuDialog(Context context, Integer titleBarIconRId,
					String titleText, OnPopupMenuItemClickListener onPopupMenuItemClickListener, DialogType dialogType) {
		// The dialog theme comes from the enum constant, so a null dialogType throws
		// NullPointerException here.
		super(context, dialogType.getDialogTypeCode());
		this.mContext = context;
		this.mTitleBarPicRid = titleBarIconRId;
		this.mTitleText = titleText;
		this.mOnPopupMenuItemClickListener = onPopupMenuItemClickListener;
		this.mDialogType = dialogType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the first show, so all setters must be called before then for their
		// values to be used.
		setContentView(R.layout.tt_dialog_popupmenu_page);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mCancelBtn = (Button) findViewById(R.id.popupmenu_cancel_view);
		mCancelBtn.setOnClickListener(this);
		mPopupmenuLayout = (LinearLayout) findViewById(R.id.popupmenu_content_view);
		if(mDialogType == DialogType.POPUPMENU_DIALOG_MODEL){
			// The cast assumes the content layout sits in a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mPopupmenuLayout.getLayoutParams();
			params.gravity = mLayoutGravity;
			mPopupmenuLayout.setLayoutParams(params);
		}else if(mDialogType == DialogType.POPUPMENU_DIALOG_MODELESS){
			WindowManager.LayoutParams params =getWindow().getAttributes();
			params.gravity = mLayoutGravity;
			getWindow().setAttributes(params);
		}

		// The icon view is made visible only for a positive id; otherwise it keeps its state from
		// the layout.
		if (mTitleBarPicRid != null && mTitleBarPicRid > 0) {
			mTitleBarPic = ((ImageView) findViewById(R.id.popupmenu_titlebar_pic));
			mTitleBarPic.setVisibility(View.VISIBLE);
			mTitleBarPic.setImageResource(mTitleBarPicRid);
		}

		// A title that is blank after trimming leaves the title view as the layout defines it.
		if (mTitleText != null && mTitleText.trim().length() > 0) {
			mTitle = ((TextView) findViewById(R.id.popupmenu_titlebar_text));
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mTitleText);
		}

		mList = (ListView) findViewById(R.id.popupmenu_listview);
		if (mItemNameList != null && mItemNameList.size() > 0) {
			PopupMenuListAdapter adapter = new PopupMenuListAdapter(mContext, mItemNameList, mItemPicIdList);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // With no listener, item taps do nothing, and the dialog never closes itself
                    // on an item tap.
                    if(mOnPopupMenuItemClickListener != null){
                        mOnPopupMenuItemClickListener.onPopupMenuItemClick(CustomPopupMenuDialog.this,pos);
                    }
				}
			});
		}
	}

	/**
	 * 设置弹窗菜单子项的内容
	 * @param itemName 子项名称
	 * @param itemPicRId 图片
	 */
	public void setDialogListItemsData(List<String> itemName, List<Integer> itemPicRId) {
		// Picture ids pair with names by index, and the picture list may be shorter or null.
		this.mItemNameList = WidgetUtils.stringList2SpannableStringList(itemName);
		this.mItemPicIdList = itemPicRId;
	}

	/**
	 * 设置弹窗菜单子项的内容
	 * @param itemName 子项名称
	 * @param itemPicRId 图片
	 */
	public void setDialogListItemsSpannableString(List<SpannableString> itemName, List<Integer> itemPicRId) {
		this.mItemNameList = itemName;
		this.mItemPicIdList = itemPicRId;
	}

    /**
     * 设置菜单显示位置
     * @param layoutGravity 位置标识
     */
	public void setDialogLayoutGravity(int layoutGravity) {
		// Unsupported values such as Gravity.LEFT are ignored, which keeps the earlier gravity.
		if (layoutGravity == Gravity.TOP || layoutGravity == Gravity.BOTTOM || layoutGravity == Gravity.CENTER_VERTICAL || layoutGravity == Gravity.CENTER) {
			mLayoutGravity = layoutGravity;
		}
	}

	/**
	 * Copies both lists with addAll, so the caller can later replace or clear its own lists
	 * without affecting rows already built.
	 */
	public class PopupMenuListAdapter extends BaseAdapter {
		private Context mContext;
		private List<SpannableString> mItemNameList = new ArrayList<SpannableString>(0);
		private List<Integer> mItemPicRIdList = new ArrayList<Integer>(0);

		public PopupMenuListAdapter(Context context, List<SpannableString> itemNameList, List<Integer> itemPicList) {
			this.mContext = context;
			if (itemNameList != null && itemNameList.size() > 0) {
				this.mItemNameList.addAll(itemNameList);
			}
			if (itemPicList != null && itemPicList.size() > 0) {
				this.mItemPicRIdList.addAll(itemPicList);
			}
		}

		public int getCount() {
			// The row count comes from the names alone; pictures only decorate rows that have a
			// matching index.
			return mItemNameList.size();
		}

		public Object getItem(int position) {
			return mItemNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder, so every field must be reset below, including
			// image visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_dialog_popupmenu_page_list_item, parent, false);
				holder = new ViewHolder();

				holder.itemPic = (ImageView) convertView.findViewById(R.id.popupmenu_list_item_pic);
				holder.itemName = (TextView) convertView.findViewById(R.id.popupmenu_list_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemName.setText((SpannableString)getItem(position));
			// With 3 names and 2 pictures, rows 0 and 1 show their images and row 2 hides its
			// image. The VISIBLE call undoes a GONE left on a recycled row.
			if (position < mItemPicRIdList.size()) {
				Integer pic = mItemPicRIdList.get(position);
				holder.itemPic.setImageResource(pic);
				holder.itemPic.setVisibility(View.VISIBLE);
			} else {
				holder.itemPic.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {

			private ImageView itemPic;
			private TextView itemName;
		}
	}
	
	public interface OnPopupMenuItemClickListener{
		/**
		 * Receives the dialog so the handler can dismiss it, and the zero-based row position.
		 */
		void onPopupMenuItemClick(Dialog dialog, int position);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener.
		switch (v.getId()) {
		case R.id.popupmenu_cancel_view:
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
