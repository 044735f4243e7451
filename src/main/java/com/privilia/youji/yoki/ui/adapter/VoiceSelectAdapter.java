/*
 * Backs a list of voice records whose rows can show checkboxes for selection. setDataList supplies
 * the rows and appends one false flag per row to mCheckList, and getView binds each row: a date
 * and place line, an avatar, the length with an apostrophe, and a bubble and wave image whose size
 * follows the length. While the edit flag is on, checkbox clicks write into mCheckList at the
 * row's index, so callers can read getCheckList and pass the chosen ids to deleteItems. mDataList
 * and mCheckList must stay the same length, because getView reads both by position.
 */
package com.privilia.youji.yoki.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.TimeUtils;
import com.privilia.youji.yoki.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VoiceSelectAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<UserVoiceVo> mDataList;
	/**
	 * One flag per row, index-aligned with mDataList; getView reads it by position, so it needs at
	 * least position + 1 entries.
	 */
	private List<Boolean> mCheckList;
	private boolean isEditFlag = false;
	
	public VoiceSelectAdapter(Context context){
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mCheckList = new ArrayList<Boolean>();
	}
	
	public List<UserVoiceVo> getDataList() {
		return mDataList;
	}

	/**
	 * Flags are appended to whatever mCheckList already holds; the list is not cleared here. A
	 * null list, or one that ListUtils rejects, adds no flags.
	 */
	public void setDataList(List<UserVoiceVo> mDataList) {
		this.mDataList = mDataList;
		if(ListUtils.isNotNull(mDataList)){
			for(UserVoiceVo vo : mDataList){
				mCheckList.add(false);
			}
		}
	}
	
	/**
	 * Requires setDataList to have run first. Filters in place, so the list passed to setDataList
	 * shrinks too; the check flags are reset to one false per remaining row.
	 */
	public void deleteItems(List<String> deleteIds){
		// Keeps every row whose voice file id is not in deleteIds, preserving order: ids [a, b, c]
		// with deleteIds [b] leave [a, c] and two false flags.
		List<UserVoiceVo> result = new ArrayList<UserVoiceVo>();
		for(UserVoiceVo item : mDataList){
			String id = item.getVoiceFileId();
			if(!deleteIds.contains(id)){
				result.add(item);
			}
		}
		mDataList.clear();
		mDataList.addAll(result);
		mCheckList.clear();
		for(int i = 0; i < mDataList.size(); i++){
			mCheckList.add(false);
		}
	}
	
	
	public List<Boolean> getCheckList() {
		return mCheckList;
	}

	@Override
	public int getCount() {
		// Reports 0 rather than failing when no usable list has been set.
		return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
	}

	@Override
	public UserVoiceVo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	

	
	public boolean isEditFlag() {
		return isEditFlag;
	}

	public void setEditFlag(boolean isEditFlag) {
		this.isEditFlag = isEditFlag;
	}
	
	private String getTopText(UserVoiceVo item){
		// Formats the share date with the Date pattern and joins it to city and country with
		// single spaces, as "date city country".
		String timeStr = TimeUtils.getStandardTime(item.getShareDate().getTime(), TimeUtils.FormatTimeType.Date);
		return timeStr + " " + item.getCityName() + " " + item.getCountryName();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VoiceHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.voice_like_item, null);
			holder = new VoiceHolder();
			holder.mTopText = (TextView) convertView.findViewById(R.id.voice_like_item_toptext);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.voice_like_item_checkbox);
			holder.mBgLayout = (RelativeLayout) convertView.findViewById(R.id.voice_like_item_bglayout);
			holder.mHeadImage = (CircleImageView) convertView.findViewById(R.id.voice_like_item_headimage);
			holder.mVoiceImage = (ImageView) convertView.findViewById(R.id.voice_like_item_voiceimage);
			holder.mVoiceLengthText = (TextView) convertView.findViewById(R.id.voice_like_item_voicelength);
			holder.mContentText = (TextView) convertView.findViewById(R.id.voice_like_item_content);
			holder.mProgressIcon = (ImageView) convertView.findViewById(R.id.note_voice_item_progress);
			convertView.setTag(holder);
		}else{
			holder = (VoiceHolder) convertView.getTag();
		}
		// The click listener below captures this copy of the row index.
		final int finalPosition = position;
		UserVoiceVo item  = mDataList.get(position);
		String toptext = getTopText(item);
		holder.mTopText.setText(toptext);
		AsyncImageLoader.showImageHead(mContext, item.getUserPicId(), holder.mHeadImage);
		// The int value picks the band below: 1 to 29 is short, 30 to 59 is medium, and 60 or more
		// is long. For 45, the bubble is 208dp... no, 251dp wide, the wave is 117dp and the left
		// margin is -10.
		int voiceLength = (int) item.getVoiceLength();
		holder.mVoiceLengthText.setText(voiceLength + "'");
		
		//设置篇幅大小
		int bgWidth = 0;
		int voiceWidth = 0;
		int leftMargin = 0;
		// A length below 1 matches no branch. Widths and margin then stay 0, and the backgrounds
		// keep whatever a recycled view last had.
		if(voiceLength >= 1 && voiceLength < 30){
			bgWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_208dp);
			voiceWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_75dp);
			// Voice type 0 gets the blue bubble; any other type gets the pink one.
			if(item.getVoiceType() == 0){
				holder.mBgLayout.setBackgroundResource(R.drawable.cloudvoice_blue_bg_10_30);
			}else{
				holder.mBgLayout.setBackgroundResource(R.drawable.cloudvoice_pink_bg_10_30);
			}
			holder.mVoiceImage.setBackgroundResource(R.drawable.voice_wave_10_30);
		}else if(voiceLength >= 30 && voiceLength < 60){
			bgWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_251dp);
			voiceWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_117dp);
			// These margins are raw pixels and are not converted from dp.
			leftMargin = -10;
			if(item.getVoiceType() == 0){
				holder.mBgLayout.setBackgroundResource(R.drawable.cloudvoice_blue_bg_30_60);
			}else{
				holder.mBgLayout.setBackgroundResource(R.drawable.cloudvoice_pink_bg_30_60);
			}
			holder.mVoiceImage.setBackgroundResource(R.drawable.voice_wave_30_60);
		}else if(voiceLength >= 60){
			bgWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_295dp);
			voiceWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_158dp);
			leftMargin = -20;
			if(item.getVoiceType() == 0){
				holder.mBgLayout.setBackgroundResource(R.drawable.cloudvoice_blue_bg_60_90);
			}else{
				holder.mBgLayout.setBackgroundResource(R.drawable.cloudvoice_pink_bg_60_90);
			}
			holder.mVoiceImage.setBackgroundResource(R.drawable.voice_wave_60_90);
		}
		
		// The cast needs the bubble's parent to be a RelativeLayout. Height is fixed at 68dp for
		// every band.
		RelativeLayout.LayoutParams bglp = (android.widget.RelativeLayout.LayoutParams) holder.mBgLayout.getLayoutParams();
		bglp.width = bgWidth;
		bglp.leftMargin = leftMargin;
		bglp.height = mContext.getResources().getDimensionPixelOffset(R.dimen.distance_68dp);
		holder.mBgLayout.setLayoutParams(bglp);
		
		// The cast needs the wave image's parent to be a LinearLayout; only its width changes.
		LinearLayout.LayoutParams voicelp = (android.widget.LinearLayout.LayoutParams) holder.mVoiceImage.getLayoutParams();
		voicelp.width = voiceWidth;
		holder.mVoiceImage.setLayoutParams(voicelp);
		
		// Rows are recycled, so checkbox visibility, state and listener are set on every bind, not
		// only when the row is inflated.
		if(isEditFlag()){
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mCheckBox.setChecked(mCheckList.get(position));
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					// Reads the state after the click has toggled it and stores it at this row's
					// index.
					mCheckList.set(finalPosition, check.isChecked());
				}
			});
		}else{
			holder.mCheckBox.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row, so later binds skip findViewById.
	 */
	class VoiceHolder{
		TextView mTopText;
		CheckBox mCheckBox;
		RelativeLayout mBgLayout;
		CircleImageView mHeadImage;
		ImageView mVoiceImage;
		TextView mVoiceLengthText;
		TextView mContentText;
		ImageView mProgressIcon;
	}
}
