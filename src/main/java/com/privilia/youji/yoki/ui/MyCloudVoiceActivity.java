/*
 * Manages two local lists on one screen: voice notes recorded for upload and downloaded offline
 * voice packages, both read from the local database. The two tab buttons switch which ListView is
 * visible and set isUpload, which decides whether the edit and delete buttons act on
 * mUploadAdapter or mDownAdapter. Edit mode shows a checkbox on each row. Each adapter exposes
 * check flags aligned by index with its data list, and commitDelete walks those flags. It deletes
 * the checked items from the database, and for packages also from the cache and disk, then prunes
 * the adapter and leaves edit mode.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.model.OfflineDownZipModel;
import com.privilia.youji.yoki.ui.adapter.VoiceLocalSelectAdapter;
import com.privilia.youji.yoki.utils.FileUtils;
import com.privilia.youji.yoki.utils.ListUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的云记语音(上传与离线下载)
 */
public class MyCloudVoiceActivity extends Activity implements View.OnClickListener{

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * Toggled against mRightBtn: setEdit, commitDelete and both tab switches always make one of
     * the pair visible and the other gone.
     */
    private TextView mRightDelBtn;// 编辑时的删除按钮

    private TextView mUploadBtn;
    private TextView mDownloadBtn;

    private ListView mUploadListView;
    private ListView mDownloadListView;
    private VoiceLocalSelectAdapter mUploadAdapter;
    private DownVoiceZipAdapter mDownAdapter;

    /**
     * Starts true to match the setUploadTabSelected(true) call in initView; the lists' first
     * visibility comes from the layout, because showUploadView is not called at start.
     */
    private boolean isUpload = true;// 是否是上传界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycloud_voice);

        // initView must run first because setUploadTabSelected uses the tab buttons. getVoiceData
        // must follow initListView because it fills mUploadAdapter, which is created there.
        initView();
        initListView();
        getVoiceData();
    }

    private void initView() {
        mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (ImageView) findViewById(R.id.rightbtn);
        mRightBtn.setOnClickListener(this);
        mRightDelBtn = (TextView) findViewById(R.id.right_delbtn);
        mRightDelBtn.setOnClickListener(this);

        mUploadBtn = (TextView) findViewById(R.id.mycloud_voice_uploadbtn);
        mUploadBtn.setOnClickListener(this);
        mDownloadBtn = (TextView) findViewById(R.id.mycloud_voice_downloadbtn);
        mDownloadBtn.setOnClickListener(this);
        setUploadTabSelected(true);
    }

    private void initListView() {
        mUploadListView = (ListView) findViewById(R.id.mycloud_voice_upload_listview);
        mUploadAdapter = new VoiceLocalSelectAdapter(this);
        mUploadListView.setAdapter(mUploadAdapter);

        mDownloadListView = (ListView) findViewById(R.id.mycloud_voice_download_listview);
        mDownAdapter = new DownVoiceZipAdapter(this);
        mDownloadListView.setAdapter(mDownAdapter);

        // 加载离线语音
        List<OfflineDownZipModel> dataList = YokiDBUtils.getInstance().getOfflineDownZip();
        mDownAdapter.setDataList(dataList);
        mDownAdapter.notifyDataSetChanged();
    }

    private void getVoiceData() {
        // Upload notes come from the local database here, not from a network request.
        List<NoteItemModel> dataList = YokiDBUtils.getInstance().getUploadNoteList();
        mUploadAdapter.setDataList(dataList);
        mUploadAdapter.notifyDataSetChanged();

    }

    /**
     * 切换上传/下载按钮的选中状态
     * @param isUploadView 是否为上传界面
     */
    private void setUploadTabSelected(boolean isUploadView){
        if(isUploadView){
            // The selected tab is painted white and disabled, so tapping it again sends no click;
            // the other tab is grey and enabled.
            mUploadBtn.setTextColor(getResources().getColor(R.color.white));
            mUploadBtn.setEnabled(false);
            mDownloadBtn.setTextColor(getResources().getColor(R.color.grey));
            mDownloadBtn.setEnabled(true);
        }else{
            mUploadBtn.setTextColor(getResources().getColor(R.color.grey));
            mUploadBtn.setEnabled(true);
            mDownloadBtn.setTextColor(getResources().getColor(R.color.white));
            mDownloadBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.rightbtn:// 编辑
                setEdit();
                break;
            case R.id.right_delbtn://删除
                commitDelete();
                break;
            case R.id.mycloud_voice_uploadbtn:
                showUploadView();
                break;
            case R.id.mycloud_voice_downloadbtn:
                showDownloadView();
                break;
            default:
                break;
        }
    }

    private void setEdit(){
        if(isUpload){
            // Both branches only turn on checkboxes and swap the right-hand buttons; the actual
            // removal waits for commitDelete.
            mUploadAdapter.setEditFlag(true);
            mUploadAdapter.notifyDataSetChanged();
            mRightBtn.setVisibility(View.GONE);
            mRightDelBtn.setVisibility(View.VISIBLE);
        }else{
            mDownAdapter.setEditFlag(true);
            mDownAdapter.notifyDataSetChanged();
            mRightBtn.setVisibility(View.GONE);
            mRightDelBtn.setVisibility(View.VISIBLE);
        }
    }

    private void commitDelete() {
        if(isUpload){
            // Flag i refers to data item i, so the check list and data list must keep the same
            // order and length.
            List<Boolean> checkList = mUploadAdapter.getCheckList();
            List<String> pathItems = new ArrayList<String>();
            // Ids are only collected inside the loop and removed from the adapter afterwards, so
            // the indices stay valid while iterating.
            for(int i=0; i<checkList.size(); i++){
                // Each checked note's database row is deleted by its voice path, while the adapter
                // is pruned afterwards by share voice id.
                if(checkList.get(i) == true){
                    pathItems.add(mUploadAdapter.getDataList().get(i).getShareVoiceId());
                    // 删除数据库中记录
                    YokiDBUtils.getInstance().deleteUploadNote(mUploadAdapter.getDataList().get(i).getVoicePath());
                }
            }
            // The adapter removes by share voice id, so every entry sharing a selected id is dropped.
            mUploadAdapter.deleteItems(pathItems);
            // Clearing the flag hides the checkboxes on the redraw started by
            // notifyDataSetChanged.
            mUploadAdapter.setEditFlag(false);
            mUploadAdapter.notifyDataSetChanged();

            mRightBtn.setVisibility(View.VISIBLE);
            mRightDelBtn.setVisibility(View.GONE);
        }else{
            // 删除所选数据
            List<Boolean> checkList = mDownAdapter.getCheckList();
            List<String> pathItems = new ArrayList<String>();
            for(int i=0; i<checkList.size(); i++){
                if(checkList.get(i) == true){
                    // The file path is the key for both the database row deleted here and the
                    // adapter removal after the loop.
                    OfflineDownZipModel delItem = mDownAdapter.getDataList().get(i);
                    pathItems.add(delItem.getFilePath());
                    // 删除数据库记录
                    YokiDBUtils.getInstance().deleteOfflineDownZip(delItem.getFilePath());
                    // 删除缓存记录
                    FileServiceController.getInstance(this).delCacheFile(delItem.getFileId(), delItem.getFileId());
                    // 删除本地文件
                    FileUtils.delDir(delItem.getFilePath(), true);
                }
            }
            // Removing by file path also resets every remaining check flag to false, so nothing
            // stays selected for the next edit.
            mDownAdapter.deleteItems(pathItems);
            mDownAdapter.setEditFlag(false);
            mDownAdapter.notifyDataSetChanged();

            mRightBtn.setVisibility(View.VISIBLE);
            mRightDelBtn.setVisibility(View.GONE);
        }
    }

    private void showUploadView(){
        setUploadTabSelected(true);
        // Showing one list hides the other, and the right-hand buttons go back to the non-edit
        // pair.
        mUploadListView.setVisibility(View.VISIBLE);
        mDownloadListView.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightDelBtn.setVisibility(View.GONE);
        // Later edit and delete clicks act on the upload adapter.
        isUpload = true;
    }

    private void showDownloadView(){
        setUploadTabSelected(false);
        mUploadListView.setVisibility(View.GONE);
        mDownloadListView.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightDelBtn.setVisibility(View.GONE);
        // Later edit and delete clicks act on the download adapter.
        isUpload = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 下载语音
     */
    public class DownVoiceZipAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        private List<OfflineDownZipModel> mDataList;
        /**
         * One Boolean per item in mDataList, in the same order; true marks a row checked in edit
         * mode.
         */
        private List<Boolean> mCheckList;

        private boolean isEditFlag = false;

        public DownVoiceZipAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(mContext);

            mCheckList = new ArrayList<Boolean>();
        }

        public List<OfflineDownZipModel> getDataList() {
            return mDataList;
        }

        /**
         * Keeps the given list itself rather than a copy, so deleteItems later edits the caller's
         * list in place. Flags are added only when ListUtils.isNotNull accepts the list.
         */
        public void setDataList(List<OfflineDownZipModel> mDataList) {
            this.mDataList = mDataList;
            if(ListUtils.isNotNull(mDataList)){
                for (OfflineDownZipModel model : mDataList) {
                    mCheckList.add(false);
                }
            }
        }

       /**
        * Keeps the items whose file path is not in pathItems. Example: items with paths a, b, c
        * and pathItems [b] leave a, c with flags false, false.
        */
       public void deleteItems(List<String> pathItems){
           List<OfflineDownZipModel> resultDataList = new ArrayList<OfflineDownZipModel>();
            for(OfflineDownZipModel item : mDataList){
                if(!pathItems.contains(item.getFilePath())){
                    resultDataList.add(item);
                }
            }
            // Clearing and refilling, instead of assigning resultDataList, keeps the same list
            // object that was passed to setDataList.
            mDataList.clear();
            mDataList.addAll(resultDataList);
            // 选中状态需与剩余数据一一对应
            mCheckList.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                mCheckList.add(false);
            }
        }

        public List<Boolean> getCheckList() {
            return mCheckList;
        }

        @Override
        public int getCount() {
            // Null data gives zero rows, so the ListView asks getView for no position.
            return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
        }

        @Override
        public OfflineDownZipModel getItem(int position) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int finalPosition;
            final VoiceHolder holder;
            // A recycled row takes its holder from the tag, which skips inflating and
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.myvoice_downzip_item, null);
                holder = new VoiceHolder();
                holder.mFileImage = (ImageView) convertView.findViewById(R.id.myvoice_downzip_item_image);
                holder.mContentText = (TextView) convertView.findViewById(R.id.myvoice_downzip_item_text);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.myvoice_downzip_item_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (VoiceHolder) convertView.getTag();
            }
            // Copied into a final local so the click listener below writes the flag of the
            // position bound now.
            finalPosition = position;
            OfflineDownZipModel item = getItem(position);

            String continentName = item.getContinentName();
            String countryName = item.getCountryName();
            String cityName = item.getCityName();

            // Row text joins the three names with hyphens; continent X, country Y and city Z show
            // as X-Y-Z.
            holder.mContentText.setText(continentName+"-"+countryName+"-"+cityName);

            if(isEditFlag()){
                holder.mCheckBox.setVisibility(View.VISIBLE);
                // setChecked restores this position's stored flag, because a recycled checkbox
                // still shows the previous row's state. An OnClickListener does not fire on this
                // call, unlike a checked-change listener, so binding never writes into mCheckList.
                holder.mCheckBox.setChecked(mCheckList.get(position));
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox check = (CheckBox) v;
                        // Only user taps update the flag, at the position captured when the row
                        // was bound.
                        mCheckList.set(finalPosition, check.isChecked());
                    }
                });
            }else{
                // Outside edit mode the box is only hidden; its flag in mCheckList keeps its
                // value.
                holder.mCheckBox.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * 视图缓存
         *
         */
        class VoiceHolder {
            ImageView mFileImage;
            TextView mContentText;
            CheckBox mCheckBox;
        }

    }

}
