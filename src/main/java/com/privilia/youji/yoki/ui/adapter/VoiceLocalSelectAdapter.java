/*
 * Shows voice-note bubble rows as a list the user can pick from, with a checkbox per row that
 * appears only in edit mode. Check states live in mCheckList, a list of Booleans indexed by row
 * position alongside mDataList. Each row's checkbox writes into it on click, and getView reads it
 * back when binding, so the list needs at least one entry per row. deleteItems removes notes by
 * share voice id and rebuilds the check list to match. Callers read the choices through
 * getCheckList and trigger redraws themselves.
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
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.TimeUtils;
import com.privilia.youji.yoki.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VoiceLocalSelectAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<NoteItemModel> mDataList;
    private boolean isEditFlag = false;
    /**
     * Check state per row, in the same order as mDataList; getView and the checkbox listener index
     * it by position.
     */
    private List<Boolean> mCheckList;
    
    public VoiceLocalSelectAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        mCheckList = new ArrayList<Boolean>();
    }

    public List<NoteItemModel> getDataList() {
        return mDataList;
    }

    /**
     * Adds one unchecked flag to mCheckList per note, so 3 notes add 3 entries. A list that
     * ListUtils.isNotNull rejects adds none.
     */
    public void setDataList(List<NoteItemModel> mDataList) {
        this.mDataList = mDataList;
        if(ListUtils.isNotNull(mDataList)) {
            for(NoteItemModel note : mDataList) {
                mCheckList.add(false);
            }
        }
    }

    /**
     * Removes notes whose share voice id is in the list, then resets the check flags to one false
     * per remaining note.
     */
    public void deleteItems(List<String> list) {
        List<NoteItemModel> temp = new ArrayList<NoteItemModel>();
        for (NoteItemModel model : mDataList) {
            // List.contains compares with equals, so a note is removed only when its id exactly
            // equals an entry in the list.
            if (!list.contains(model.getShareVoiceId())) {
                temp.add(model);
            }
        }
        mDataList.clear();
        mDataList.addAll(temp);
        // Old flags are thrown away, not shifted, so every check made before the delete is lost
        // and each remaining row starts unchecked.
        mCheckList.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            mCheckList.add(false);
        }
    }
    
    /**
     * Returns the live list, so index i holds the check state of getItem(i) and changes made
     * through it reach getView.
     */
    public List<Boolean> getCheckList() {
        return mCheckList;
    }
    
    @Override
    public int getCount() {
        return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
    }

    @Override
    public NoteItemModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public boolean isEditFlag() {
        return isEditFlag;
    }

    public void setEditFlag(boolean isEditFlag) {
        this.isEditFlag = isEditFlag;
    }

    /**
     * Date, city and country joined by spaces; used as the row heading.
     */
    private String getTopText(NoteItemModel note) {
        String time = TimeUtils.getStandardTime(note.getTime().getTime(),
                TimeUtils.FormatTimeType.Date);
        return time + " " + note.getCity() + " " + note.getCountry();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the holder in its tag, so the checkbox and sizes below are set
        // again each time a row is bound.
        VoiceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voice_like_item, null);
            holder = new VoiceHolder();
            holder.mTopText = (TextView) convertView
                    .findViewById(R.id.voice_like_item_toptext);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.voice_like_item_checkbox);
            holder.mBgLayout = (RelativeLayout) convertView
                    .findViewById(R.id.voice_like_item_bglayout);
            holder.mHeadImage = (CircleImageView) convertView
                    .findViewById(R.id.voice_like_item_headimage);
            holder.mVoiceImage = (ImageView) convertView
                    .findViewById(R.id.voice_like_item_voiceimage);
            holder.mVoiceLengthText = (TextView) convertView
                    .findViewById(R.id.voice_like_item_voicelength);
            holder.mContentText = (TextView) convertView
                    .findViewById(R.id.voice_like_item_content);
            convertView.setTag(holder);
        } else {
            holder = (VoiceHolder) convertView.getTag();
        }
        // Final copy captured by the checkbox listener to pick the mCheckList entry to update.
        final int finalPosition = position;
        NoteItemModel item = mDataList.get(position);

        // 录制时间和地点
        String toptext = getTopText(item);
        holder.mTopText.setText(toptext);
        // 头像
        AsyncImageLoader.showImageHead(mContext, LoginController
                .getInstance().getLoginInfo().getUserPicId(), holder.mHeadImage);
        // 语音
        int voiceLength = item.getVoiceLength();
        holder.mVoiceLengthText.setText(voiceLength + "'");
        int bgWidth = 0;
        int voiceWidth = 0;
        int leftMargin = 0;
        // Length bands of 1 to 29, 30 to 59, and 60 or more. A length of 75 takes distance_295dp,
        // distance_158dp and a 20-pixel left shift, while a length below 1 leaves both widths and
        // the margin at 0.
        if (voiceLength >= 1 && voiceLength < 30) {
            bgWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_208dp);
            voiceWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_75dp);
            holder.mBgLayout.setBackgroundResource(R.drawable.note_voice_item_bg1_pointnine);
            holder.mVoiceImage.setBackgroundResource(R.drawable.voice_wave_10_30);
        } else if (voiceLength >= 30 && voiceLength < 60) {
            bgWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_251dp);
            voiceWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_117dp);
            leftMargin = -10;
            holder.mBgLayout.setBackgroundResource(R.drawable.note_voice_item_bg2_pointnine);
            holder.mVoiceImage.setBackgroundResource(R.drawable.voice_wave_30_60);
        } else if (voiceLength >= 60) {
            bgWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_295dp);
            voiceWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_158dp);
            leftMargin = -20;
            holder.mBgLayout.setBackgroundResource(R.drawable.note_voice_item_bg3_pointnine);
            holder.mVoiceImage.setBackgroundResource(R.drawable.voice_wave_60_90);
        }
        RelativeLayout.LayoutParams bglp = (RelativeLayout.LayoutParams) holder.mBgLayout
                .getLayoutParams();
        bglp.width = bgWidth;
        bglp.leftMargin = leftMargin;
        
        // Height is always the fixed distance_68dp, and the content text view is never written to
        // here.
        bglp.height = mContext.getResources().getDimensionPixelOffset(
                R.dimen.distance_68dp);
        holder.mBgLayout.setLayoutParams(bglp);

        
        LinearLayout.LayoutParams voicelp = (LinearLayout.LayoutParams) holder.mVoiceImage
                .getLayoutParams();
        voicelp.width = voiceWidth;
        holder.mVoiceImage.setLayoutParams(voicelp);
        
        if (isEditFlag()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // Restores this row's saved state before the listener is attached, so a recycled
            // checkbox does not keep another row's tick.
            holder.mCheckBox.setChecked(mCheckList.get(position));
            // An OnClickListener fires only for clicks, so the setChecked call above does not
            // write back into mCheckList.
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = (CheckBox) v;
                    mCheckList.set(finalPosition, check.isChecked());
                }
            });
        } else {
            // Outside edit mode the box is only hidden; mCheckList keeps its values.
            holder.mCheckBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once and kept in the row's tag.
     */
    class VoiceHolder {
        TextView mTopText;
        CheckBox mCheckBox;
        RelativeLayout mBgLayout;
        CircleImageView mHeadImage;
        ImageView mVoiceImage;
        TextView mVoiceLengthText;
        TextView mContentText;
    }

}
