/*
 * Feeds an Android list widget with one row per voice note. Each row's bubble is sized by the
 * note's recorded length, and the note's text is shown only for notes flagged through
 * addLongClickItem. The caller supplies the list with setDataList and may edit it in place through
 * updateItem and deleteItem, both of which match notes by voice path. None of these methods call
 * notifyDataSetChanged, so redraws are left to the caller. getView reads the shared state (the
 * long-click map, the edit flag and the selected position) each time a row is bound, so changes to
 * it show on the next redraw. Touches, taps and long presses on a row's bubble are passed to the
 * ItemSelectCallBack with the row position.
 */
package com.privilia.youji.yoki.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.TimeUtils;
import com.privilia.youji.yoki.widget.AlwaysMarqueeTextView;
import com.privilia.youji.yoki.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<NoteItemModel> mDataList;
    /**
     * Flag per voice path that tells getView whether to expand the note's text; a path that was
     * never added reads as false.
     */
    private Map<String, Boolean> mLongClickMap = new HashMap<String, Boolean>();
    /**
     * Row left at full brightness while edit mode is on. The starting value -1 matches no
     * position, so every row dims in edit mode until a real position is set.
     */
    private int currentSelectPosition = -1;
    private boolean isEditFlag = false;
    private ItemSelectCallBack mItemSelectCallBack;

    /**
     * Receives row events from the bubble listeners set up in getView. Those listeners call it
     * directly, so it is expected to be set before any row is touched.
     */
    public interface ItemSelectCallBack {

        public void onItemSelectCallBack(int position);

        public void onItemLongCallBack(int position);

        /**
         * Also passes the progress ImageView taken from the holder of the row that was tapped.
         */
        public void onItemClickCallBack(int position, ImageView imageView);
    }

    public VoiceAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemSelectCallBack(ItemSelectCallBack mItemSelectCallBack) {
        this.mItemSelectCallBack = mItemSelectCallBack;
    }

    public List<NoteItemModel> getDataList() {
        return mDataList;
    }

    public void setDataList(List<NoteItemModel> mDataList) {
        this.mDataList = mDataList;
    }

    public void setCurrentPosition(int position) {
        currentSelectPosition = position;
    }

    public void setEditFlag(boolean flag) {
        isEditFlag = flag;
    }

    /**
     * Updates the first note with the same voice path, and stops there. Title and content are
     * copied only when the incoming value is non-empty, so an empty field never erases an existing
     * one. If no note matches, nothing changes.
     */
    public void updateItem(NoteItemModel note) {
        for (NoteItemModel model : mDataList) {
            if (model.getVoicePath().equals(note.getVoicePath())) {
                if (StringUtils.isNotEmptyString(note.getContent())) {
                    model.setContent(note.getContent());
                }
                if (StringUtils.isNotEmptyString(note.getTitle())) {
                    model.setTitle(note.getTitle());
                }
                break;
            }
        }
    }

    /**
     * Keeps every note whose voice path differs, so every note that shares the given path is
     * removed. The list is rebuilt in place with clear and addAll, so the same list object, as
     * returned by getDataList, reflects the removal.
     */
    public void deleteItem(NoteItemModel note) {
        List<NoteItemModel> list = new ArrayList<NoteItemModel>();
        for (NoteItemModel model : mDataList) {
            if (!note.getVoicePath().equals(model.getVoicePath())) {
                list.add(model);
            }
        }
        mDataList.clear();
        mDataList.addAll(list);
    }
    
    /**
     * @param isLong
     *            true: long click, false: short click
     */
    public void addLongClickItem(String voicepath, boolean isLong) {
        if(mLongClickMap.containsKey(voicepath)) {
            mLongClickMap.remove(voicepath);
        }
        // The latest call for a path wins, so a later short click turns off an earlier long-click
        // expansion.
        mLongClickMap.put(voicepath, isLong);
    }

    public boolean isLongClickItem(String voicepath) {
        if(mLongClickMap.containsKey(voicepath)) {
            // Unboxes the stored flag; a path with no entry falls through and reads as false.
            return mLongClickMap.get(voicepath);
        }
        return false;
    }
    
    @Override
    public int getCount() {
        // Reports zero rows unless ListUtils.isNotNull accepts the list.
        return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
    }

    @Override
    public NoteItemModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Joins the date, formatted as TimeUtils' Date type, with the city and country, separated by
     * single spaces.
     */
    private String getTopText(NoteItemModel note) {
        String time = TimeUtils.getStandardTime(note.getTime().getTime(),
                TimeUtils.FormatTimeType.Date);
        return time + " " + note.getCity() + " " + note.getCountry();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views are cached in a VoiceHolder kept as the view
        // tag. A recycled row reuses that holder and may still show another note, so every size,
        // background, visibility and color below is set again on each call.
        VoiceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.note_voice_item, null);
            holder = new VoiceHolder();
            holder.mTopTime = (TextView) convertView
                    .findViewById(R.id.note_voice_item_toptime);
            holder.mTopText = (AlwaysMarqueeTextView) convertView
                    .findViewById(R.id.note_voice_item_toptext);
            holder.mBgLayout = (RelativeLayout) convertView
                    .findViewById(R.id.note_voice_item_bglayout);
            holder.mHeadImage = (CircleImageView) convertView
                    .findViewById(R.id.note_voice_item_headimage);
            holder.mVoiceImage = (ImageView) convertView
                    .findViewById(R.id.note_voice_item_voiceimage);
            holder.mVoiceLengthText = (TextView) convertView
                    .findViewById(R.id.note_voice_item_voicelength);
            holder.mContentText = (TextView) convertView
                    .findViewById(R.id.note_voice_item_content);
            holder.mProgressIcon = (ImageView) convertView
                    .findViewById(R.id.note_voice_item_progress);
            convertView.setTag(holder);
        } else {
            holder = (VoiceHolder) convertView.getTag();
        }
        final NoteItemModel item = mDataList.get(position);

        // Final copy so the click listener can reach this row's progress icon.
        final VoiceHolder finalHolder = holder;

        // 录制时间和标题
        holder.mTopTime.setText(TimeUtils.getStandardTime(item.getTime()
                .getTime(), TimeUtils.FormatTimeType.Date));
        holder.mTopText.setText(StringUtils.isNotEmptyString(item.getTitle()) ? item.getTitle() : "");
        // 头像
        AsyncImageLoader.showImageHead(mContext, LoginController
                .getInstance().getLoginInfo().getUserPicId(), holder.mHeadImage);
        // 语音
        int voiceLength = item.getVoiceLength();
        // Shows the length followed by a prime mark, so 45 becomes 45'.
        holder.mVoiceLengthText.setText(voiceLength + "'");
        int bgWidth = 0;
        int voiceWidth = 0;
        int leftMargin = 0;
        // Chooses one of three length bands: 1 to 29, 30 to 59, and 60 or more. For a length of
        // 45, the bubble takes distance_251dp, the wave takes distance_117dp and the bubble shifts
        // 10 pixels left. A length below 1 matches no band, so both widths and the margin stay 0
        // and the row keeps whatever backgrounds it last had.
        if (voiceLength >= 1 && voiceLength < 30) {
            bgWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_208dp);
            voiceWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_75dp);
            holder.mBgLayout.setBackgroundResource(R.drawable.note_voice_item_bg1_pointnine);
            holder.mVoiceImage
                    .setBackgroundResource(R.drawable.voice_wave_10_30);
        } else if (voiceLength >= 30 && voiceLength < 60) {
            bgWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_251dp);
            voiceWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_117dp);
            leftMargin = -10;
            holder.mBgLayout.setBackgroundResource(R.drawable.note_voice_item_bg2_pointnine);
            holder.mVoiceImage
                    .setBackgroundResource(R.drawable.voice_wave_30_60);
        } else if (voiceLength >= 60) {
            bgWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_295dp);
            voiceWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_158dp);
            leftMargin = -20;
            holder.mBgLayout.setBackgroundResource(R.drawable.note_voice_item_bg3_pointnine);
            holder.mVoiceImage
                    .setBackgroundResource(R.drawable.voice_wave_60_90);
        }
        RelativeLayout.LayoutParams bglp = (RelativeLayout.LayoutParams) holder.mBgLayout
                .getLayoutParams();
        bglp.width = bgWidth;
        // LayoutParams margins are raw pixels, so the -10 and -20 shifts are not scaled by screen
        // density.
        bglp.leftMargin = leftMargin;

        // 文字
        boolean longClick = isLongClickItem(item.getVoicePath());
        // Text expands only when the note is flagged and has content. The bubble then widens to
        // distance_310dp, its height wraps the text, and the band's background is applied again.
        if (longClick && StringUtils.isNotEmptyString(item.getContent())) {
            holder.mContentText.setText(item.getContent());
            holder.mContentText.setVisibility(View.VISIBLE);
            bglp.width = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_310dp);
            bglp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            
            if (voiceLength >= 1 && voiceLength < 30) {
                holder.mBgLayout
                        .setBackgroundResource(R.drawable.note_voice_item_bg1_pointnine);
            } else if (voiceLength >= 30 && voiceLength < 60) {
                holder.mBgLayout
                        .setBackgroundResource(R.drawable.note_voice_item_bg2_pointnine);
            } else if (voiceLength >= 60) {
                holder.mBgLayout
                        .setBackgroundResource(R.drawable.note_voice_item_bg3_pointnine);
            }
        } else {
            // Otherwise the text is hidden and the band width and fixed distance_68dp height are
            // restored. This undoes any expansion a recycled row carried over.
            holder.mContentText.setVisibility(View.GONE);
            bglp.width = bgWidth;
            bglp.height = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.distance_68dp);
        }
        // Setting the params again makes the bubble lay itself out with the new width, height and
        // margin.
        holder.mBgLayout.setLayoutParams(bglp);
        
        // The cast requires the wave image's parent in note_voice_item to be a LinearLayout.
        LinearLayout.LayoutParams voicelp = (LinearLayout.LayoutParams) holder.mVoiceImage
                .getLayoutParams();
        voicelp.width = voiceWidth;
        holder.mVoiceImage.setLayoutParams(voicelp);

        // Listeners are replaced on every bind so they capture this call's position, not the
        // position the recycled row last showed.
        holder.mBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Log.e("test", "onClick");
                 mItemSelectCallBack.onItemClickCallBack(position, finalHolder.mProgressIcon);
            }
        });

        holder.mBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("test", "onLongClick");
                mItemSelectCallBack.onItemLongCallBack(position);
                // Returning false leaves the long press unconsumed, so the tap callback can still
                // fire when the finger lifts.
                return false;
            }
        });

        holder.mBgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 Log.e("test", "onTouch");
                 // Runs for every touch event, including down, move and up, so one gesture can
                 // report the same position several times.
                 mItemSelectCallBack.onItemSelectCallBack(position);
                // Returning false lets the view's own click and long-click detection go on.
                return false;
            }
        });

        // In edit mode, every row except currentSelectPosition gets half-transparent white text
        // and half alpha. Outside edit mode, and for the selected row, full white and full opacity
        // are restored, which also resets recycled rows.
        if (isEditFlag && (position != currentSelectPosition)) {
            holder.mTopTime
                    .setTextColor(mContext.getResources().getColor(R.color.color_ffffff_50));
            holder.mTopText
                    .setTextColor(mContext.getResources().getColor(R.color.color_ffffff_50));
            holder.mVoiceLengthText
                    .setTextColor(mContext.getResources().getColor(R.color.color_ffffff_50));
            holder.mContentText
                    .setTextColor(mContext.getResources().getColor(R.color.color_ffffff_50));
            holder.mBgLayout.setAlpha(0.5f);
            holder.mHeadImage.setAlpha(0.5f);
            holder.mVoiceImage.setAlpha(0.5f);
        } else {
            holder.mTopTime.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            holder.mTopText.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            holder.mVoiceLengthText.setTextColor(mContext.getResources()
                    .getColor(R.color.white));
            holder.mContentText.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            holder.mBgLayout.setAlpha(1.0f);
            holder.mHeadImage.setAlpha(1.0f);
            holder.mVoiceImage.setAlpha(1.0f);
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once and kept in the row's tag.
     */
    class VoiceHolder {
        TextView mTopTime;
        AlwaysMarqueeTextView mTopText;
        RelativeLayout mBgLayout;
        CircleImageView mHeadImage;
        ImageView mVoiceImage;
        TextView mVoiceLengthText;
        TextView mContentText;
        ImageView mProgressIcon;
    }

}
