/*
 * Shows the voice notes loaded from the local database in a list. Clicking an item plays it, a
 * long press turns its audio into text with the iFlytek SpeechRecognizer, and a slide-out menu
 * offers actions on the item chosen last. VoiceAdapter callbacks set mItemPosition, which every
 * menu action reads, and they set playingPosition, which decides whether a click starts or stops
 * playback. Playback shares one MediaPlayer and one Timer; stopMediaPlayer cancels both.
 * Recognition writes the stored audio file into the recognizer, gathers partial results keyed by
 * sn, and on the last result stores the text in the item, the adapter and the database. First-use
 * hint overlays show only while their SharedPreferences flags are still true.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.commandcenter.ICommand;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.ui.adapter.VoiceAdapter;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.widget.SlideMenuHolder;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>
 * Description:主界面
 * </p>
 */
public class NoteMainActivity extends Activity implements View.OnClickListener,VoiceAdapter.ItemSelectCallBack{
    
    /**
     * Intent extra key that carries the selected note's voice path to each activity started from
     * the slide menu.
     */
    public static final String INTENT_KEY_VOICE_PATH = "_INTENT_KEY_VOICE_PATH";
    /**
     * Intent extra key that carries the logged-in user's picture id; only the two share activities
     * receive it.
     */
    public static final String INTENT_KEY_VOICE_USERPICID = "INTENT_KEY_VOICE_USERPICID";
    private ListView mListView;
    private VoiceAdapter mVoiceAdapter;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private LinearLayout mStreetViewBtn;
    private LinearLayout mShareBtn;
    private LinearLayout mShareToFriendCycle;
    private LinearLayout mOperateTitleBtn;
    private LinearLayout mOperateContentBtn;
    private LinearLayout mSendEmailBtn;
    private LinearLayout mDeleteBtn;
    private LinearLayout mDeleteCommitBtn;
    private SlideMenuHolder mSlideHolder;
    
    private MediaPlayer mMediaPlayer;
    /**
     * Moves the progress indicator of the item playing; cancelled when playback stops or another
     * item starts.
     */
    private Timer mTimer;
    /**
     * Position last reported by onItemSelectCallBack. Each menu action and the delete read the
     * adapter item at this index, so a selection callback must come before the menu is used. It
     * starts at 0.
     */
    private int mItemPosition;
    /**
     * Notes read from YokiDBUtils in onCreate; the adapter is given this list only when
     * ListUtils.isNotNull accepts it.
     */
    private List<NoteItemModel> mNoteModelList;
    
    private LinearLayout mGestureLayout;
    private ImageView mGestureImage;
    private TextView mGestureText;

    private RelativeLayout mShareGestureLayout;
    private LinearLayout mShareBtnLayout;
    private ImageView mShareIconImage;
    
    // 语音识别对象
    private SpeechRecognizer mIat;
    /**
     * The single item being transcribed. onItemLongCallBack sets it before recognizeVoice, and
     * onResult reads it when the last result arrives, so the text goes to whichever item was set
     * most recently.
     */
    private NoteItemModel mRecognizeItem;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 引擎类型
    private String mEngineType = "cloud";
    /**
     * Return code of startListening; any nonzero value means no session started and no audio is
     * written.
     */
    private int ret = 0; // 函数调用返回值

    private boolean isMediaPlaying = false;
    /**
     * Adapter position whose audio is playing, or -1 for none; a click on this same position stops
     * playback instead of restarting it.
     */
    private int playingPosition = -1;
    /**
     * Progress indicators passed in by item clicks; startMediaPlayer hides every one already added
     * before it adds the new one.
     */
    private List<ImageView> mProgressView = new ArrayList<ImageView>();
    /**
     * Reused buffer for getLocationOnScreen: x goes in [0], y in [1].
     */
    private int[] location = new int[2];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        
        // The order matters. initView must run before initListView and showGesture, which use
        // mSlideHolder and mShareBtn. getNoteData must run before both, because both test
        // mNoteModelList. The slide listener reads mVoiceAdapter, which is set later, so it relies
        // on no slide completing during onCreate.
        initView();
        initCommand();
        getNoteData();
        initListView();
        initKDXFRecognizer();
        showGesture();
    }
    
    private void initView() {
        mLeftBtn = (ImageView)findViewById(R.id.leftbtn);
        mLeftBtn.setOnClickListener(this);
        
        mRightBtn = (ImageView)findViewById(R.id.rightbtn);
        mRightBtn.setOnClickListener(this);
        
        mSlideHolder = (SlideMenuHolder)findViewById(R.id.note_main_slidemenu_holder);
        // Opening the menu puts the adapter in edit mode. Closing it leaves edit mode and resets
        // the two-step delete, so a pending confirm button never survives a close.
        mSlideHolder.setOnSlideListener(new SlideMenuHolder.OnSlideListener() {
			
			@Override
			public void onSlideCompleted(boolean opened) {
				if(!opened){
				    mDeleteBtn.setVisibility(View.VISIBLE);
				    mDeleteCommitBtn.setVisibility(View.GONE);
				    mVoiceAdapter.setEditFlag(false);
				}else{
				    mVoiceAdapter.setEditFlag(true);
				    // The default is true, so the share hint appears on every opening until
				    // clickShareGestureView stores false.
				    if(SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean("KEY_GESTURE_NOTEMAIN_SHARE", true)){
				        mShareBtn.getLocationOnScreen(location);
				        RelativeLayout.LayoutParams lp =    (RelativeLayout.LayoutParams)mShareBtnLayout.getLayoutParams();
				        lp.leftMargin = location[0];
				        // getLocationOnScreen counts from the top of the screen, so the status bar
				        // height is subtracted for the overlay's margin; for example, y 300 with a
				        // 60 px bar gives a top margin of 240.
				        lp.topMargin = location[1] - YokiUtils.getStatusHeight(NoteMainActivity.this);
				        mShareBtnLayout.setLayoutParams(lp);
				        LinearLayout.LayoutParams lp_image =    (LinearLayout.LayoutParams)mShareIconImage.getLayoutParams();
				        lp_image.topMargin = location[1];
				        mShareIconImage.setLayoutParams(lp_image);
				        mShareGestureLayout.setVisibility(View.VISIBLE);
				        // INVISIBLE keeps the real button's space while the overlay shows the hint
				        // in its place; clickShareGestureView makes it visible again.
				        mShareBtn.setVisibility(View.INVISIBLE);
				    }
				}
				// Redraws every row so the new edit flag is applied.
				mVoiceAdapter.notifyDataSetChanged();
			}
		});
        
        mStreetViewBtn = (LinearLayout)findViewById(R.id.note_main_streetview_layout);
        mStreetViewBtn.setOnClickListener(this);
        
        mShareBtn = (LinearLayout)findViewById(R.id.note_main_share_layout);
        mShareBtn.setOnClickListener(this);
        
        mShareToFriendCycle = (LinearLayout)findViewById(R.id.note_main_share_friend_layout);
        mShareToFriendCycle.setOnClickListener(this);
        
        mOperateTitleBtn = (LinearLayout)findViewById(R.id.note_main_operatetitle_layout);
        mOperateTitleBtn.setOnClickListener(this);
        
        mOperateContentBtn = (LinearLayout)findViewById(R.id.note_main_operatecontent_layout);
        mOperateContentBtn.setOnClickListener(this);
        
        mSendEmailBtn = (LinearLayout)findViewById(R.id.note_main_sendemail_layout);
        mSendEmailBtn.setOnClickListener(this);
        
        mDeleteBtn = (LinearLayout)findViewById(R.id.note_main_delete_layout);
        mDeleteBtn.setOnClickListener(this);
        // Start of the two-step delete: only the delete button shows. showDeleteCommit swaps in
        // the confirm button, and both deleteNoteItem and closing the menu swap it back.
        mDeleteBtn.setVisibility(View.VISIBLE);
        
        mDeleteCommitBtn = (LinearLayout)findViewById(R.id.note_main_delete_commit_layout);
        mDeleteCommitBtn.setOnClickListener(this);
        mDeleteCommitBtn.setVisibility(View.GONE);
    }
    
    private void initCommand(){
        // Lets other code push an updated NoteItemModel as obj[0]; the adapter replaces its copy
        // and redraws. The first element must be a NoteItemModel or the cast throws, and
        // mVoiceAdapter must already be set by initListView.
        CommandsCenter.regist(CommandIds.COMMAND_UPDATE_NOTEITEM, new ICommand() {
            @Override
            public void execute(Object[] obj) {
                NoteItemModel noteItemModel = (NoteItemModel)obj[0];
                mVoiceAdapter.updateItem(noteItemModel);
                mVoiceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getNoteData(){
        mNoteModelList = YokiDBUtils.getInstance().getNoteItemList();
    }
    
    private void initListView(){
        mListView = (ListView)findViewById(R.id.note_main_listview);
        mVoiceAdapter = new VoiceAdapter(this);
        mVoiceAdapter.setItemSelectCallBack(this);
        // When the list is rejected, the slide menu is disabled and the adapter gets no data, so
        // no menu action can run against an item that does not exist.
        if(ListUtils.isNotNull(mNoteModelList)){
            mSlideHolder.setEnabled(true);
            mVoiceAdapter.setDataList(mNoteModelList);
            mSlideHolder.setItemCount(mNoteModelList.size());
        }else{
            mSlideHolder.setEnabled(false);
        }
        
        mListView.setAdapter(mVoiceAdapter);
    }
    
    private void showGesture(){
        mGestureLayout = (LinearLayout)findViewById(R.id.gesture_layout);
        mGestureLayout.setOnClickListener(this);
        mGestureLayout.setVisibility(View.GONE);
        mGestureImage = (ImageView)findViewById(R.id.gesture_image);
        mGestureText = (TextView)findViewById(R.id.gesture_text);
        // The long-press hint shows only when there are notes and its flag is still true (the
        // default); clickGestureView moves the hint on to its next step.
        if(ListUtils.isNotNull(mNoteModelList)){
            boolean isClicked = SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean("_KEY_GESTURE_NOTEMAIN_LONGCLICK", true);
            if(isClicked){
                mGestureLayout.setVisibility(View.VISIBLE);
                mGestureImage.setImageResource(R.drawable.gesture_click);
                mGestureText.setText("长按 即可语音转文字");
            }else{
                mGestureLayout.setVisibility(View.GONE);
            }
        }
        
        mShareGestureLayout = (RelativeLayout)findViewById(R.id.gesture_share_layout);
        mShareGestureLayout.setVisibility(View.GONE);
        mShareBtnLayout = (LinearLayout)findViewById(R.id.gesture_sharebtn_layout);
        mShareIconImage = (ImageView)findViewById(R.id.gesture_shareicon_image);
        // The share button starts visible; the slide listener may hide it behind the hint overlay.
        mShareBtn.setVisibility(View.VISIBLE);
        mShareGestureLayout.setOnClickListener(this);
    }
    
    /**
     * 初始化语音识别实例对象
     */
    private void initKDXFRecognizer(){
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
    }
    
    /**
     * 识别当前选中的语音文件
     */
    private void recognizeVoice(){
        // Clears the pieces of the previous recognition so they don't come before this file's
        // text.
        if(null != mIatResults){
            mIatResults.clear();
        }
        
        // 设置参数
        setParam();
        
        // 音频来源为写入的音频数据
        mIat.setParameter("audio_source", "-1");
        mIat.setParameter("domain", "iat");
        mIat.setParameter("asr_source_path", mRecognizeItem.getVoicePath());
        
        // On success, the whole file is written in one writeAudio call and stopListening ends the
        // input, so the results arrive at mRecognizerListener. If the file can't be read, cancel
        // ends the session with no result and the item keeps its empty content.
        ret = mIat.startListening(mRecognizerListener); 
        if (ret != 0) {
            Log.e("test", "识别失败,错误码：" + ret);
        }else{
            // The audio is read from YokiUtils.getVoiceSDPath plus the item's voice name, while
            // asr_source_path above is given its voice path.
            byte[] audioData = readAudioFile(this, mRecognizeItem.getVoiceName());
            if(null != audioData){
                mIat.writeAudio(audioData, 0, audioData.length);
                mIat.stopListening();
            }else{
                mIat.cancel();
            }
        }
    }
    
    /**
     * FileName   : readAudioFile
     * @param context
     * @param filename
     * @return byte[]
     * 读取音频文件
     */
    public static byte[] readAudioFile(Context context, String filename) {
        // The array is sized by available(), which for a FileInputStream on a local file reports
        // the bytes remaining, and is filled by one read. Any IOException, such as a missing file,
        // returns null, which recognizeVoice handles by cancelling.
        try {
            FileInputStream ins =new FileInputStream(new File(YokiUtils.getVoiceSDPath(),filename));
            byte[] data = new byte[ins.available()];
            ins.read(data);
            ins.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public void onItemSelectCallBack(int position) {
        // Stored for the menu actions; the adapter is told of the same position.
        mItemPosition = position;
        mVoiceAdapter.setCurrentPosition(position);
    }

    @Override
    public void onItemClickCallBack(int position,final ImageView progress) {
        // A click toggles playback. For example, clicking 2 plays it and sets playingPosition to
        // 2. Clicking 2 again stops it and sets -1. Clicking 3 while 2 plays starts 3, which
        // releases the old player and hides 2's indicator.
        if(playingPosition == position){
            stopMediaPlayer(progress);
        }else{
            startMediaPlayer(mVoiceAdapter.getItem(position).getVoicePath(),progress);
            playingPosition = position;
        }
    }

    @Override
    public void onItemLongCallBack(int position) {
        NoteItemModel item = mVoiceAdapter.getItem(position);
        
        // The adapter keys the items whose text is shown by voice path; a long press on a shown
        // item hides its text again.
        if(mVoiceAdapter.isLongClickItem(item.getVoicePath())){
            mVoiceAdapter.addLongClickItem(item.getVoicePath(), false);
            mVoiceAdapter.notifyDataSetChanged();
        }else{
            // Items that already have text are only shown. Recognition runs only for items with no
            // content, and onResult then writes to and marks the item it ran for.
            if(StringUtils.isNotEmptyString(item.getContent())){
                mVoiceAdapter.addLongClickItem(item.getVoicePath(),true);
                mVoiceAdapter.notifyDataSetChanged();
            }else{
                mRecognizeItem = item;
                recognizeVoice();
            }
        }
    }
    
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        
        @Override
        public void onInit(int code) {
            Log.d("test", "SpeechRecognizer init() code = " + code);
        }
    };
    
    /**
     * desc:听写监听器
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // Errors only show a toast. The item gets no content, so a later long press tries
            // recognition again.
            Toast.makeText(NoteMainActivity.this, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each result's JSON is parsed twice: once for the words and once for the sn that
            // orders the pieces.
            String text = parseIatResulta(results.getResultString());
            
            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                // If parsing fails, sn stays null, so every such result shares the null key and
                // each one replaces the one before.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // The LinkedHashMap keeps insertion order, and the buffer joins every piece gathered
            // so far. For example, sn 1 "你好" and then sn 2 "世界" give "你好世界"; a repeated sn
            // replaces its earlier text.
            mIatResults.put(sn, text);
            
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            
            // Only the last result commits. The item gets the full text and is marked shown, the
            // adapter copy is updated and redrawn, and the item is saved through YokiDBUtils.
            if(isLast){
                Log.e("test", "result=" + resultBuffer.toString());
                
                mRecognizeItem.setContent(resultBuffer.toString());
                mVoiceAdapter.addLongClickItem(mRecognizeItem.getVoicePath(),true);
                mVoiceAdapter.updateItem(mRecognizeItem);
                mVoiceAdapter.notifyDataSetChanged();
                
                YokiDBUtils.getInstance().saveNoteItemModel(mRecognizeItem);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            
        }
    };
    
    /**
     * fileName:parseIatResulta
     * desc:解析返回值
     */
    public String parseIatResulta(String json) {
        // Joins the first candidate "w" of each "cw" array in "ws". For example,
        // {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". Any exception keeps only the
        // words added before it, and a missing "ws" gives "".
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
    
    /**
     * fileName:parseIatResult
     * desc:解析返回值
     */
    public static String parseIatResult(String json) {
        // Static twin of parseIatResulta with the same body, so it can be called without an
        // activity instance.
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
    
    /**
     * fileName:setParam
     * desc:参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // lag is fixed to "mandarin", so the else branch always runs and sets language zh_cn with
        // accent mandarin.
        String lag = "mandarin";
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "30000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "30000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        // 设置音频格式和保存路径
        mIat.setParameter("audio_format","wav");
        // Asks the recognizer to save its audio as wav at the same path under external storage on
        // every run.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }
    
    @Override
    public void onClick(View v) {
        // Each id matches a listener set in initView or showGesture; any other id is ignored.
        switch(v.getId()){
            case R.id.leftbtn:
                startPersonalRoom();
                break;
            case R.id.rightbtn:
                Intent intent = new Intent(this, CloudIslandActivity.class);
                startActivity(intent);
                break;
            case R.id.gesture_layout:
                clickGestureView();
                break;
            case R.id.note_main_streetview_layout:
            	startStreetView();
            	break;
            case R.id.note_main_operatetitle_layout:
                startOperateTitleView();
                break;
            case R.id.note_main_share_layout:
                startShareView();
                break;
            case R.id.note_main_share_friend_layout:
                startShareFriends();
                break;
            case R.id.note_main_operatecontent_layout:
                startOperateContentView();
                break;
            case R.id.note_main_sendemail_layout:
                startSendEmailView();
                break;
            case R.id.note_main_delete_layout:
                showDeleteCommit();
                break;
            case R.id.note_main_delete_commit_layout:
                deleteNoteItem();
                break;
            case R.id.gesture_share_layout:
                clickShareGestureView();
                break;
            default:
                break;
        }
    }
    
    private void startPersonalRoom(){
        Intent intent = new Intent();
        intent.setClass(NoteMainActivity.this, PersonalRoomActivity.class);
        // The personal room is opened for the logged-in user's id under the "_INTENT_KEY_USERID"
        // key.
        intent.putExtra("_INTENT_KEY_USERID", LoginController.getInstance().getLoginInfo().getUserId());
        startActivity(intent);
    }
    
    private void startStreetView(){
    	// Any exception, including one from getItem when mItemPosition has no item, is only logged
    	// and no activity starts; the other menu actions below use the same guard.
    	try{
	        Intent intent = new Intent();
	        intent.setClass(NoteMainActivity.this, NoteStreetViewActivity.class);
	        intent.putExtra(INTENT_KEY_VOICE_PATH, mVoiceAdapter.getItem(mItemPosition).getVoicePath());
	        startActivity(intent);
    	}catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void startShareView(){
    	try{
    		Intent intent = new Intent();
	        intent.setClass(NoteMainActivity.this, NoteShareCloudActivity.class);
	        intent.putExtra(INTENT_KEY_VOICE_PATH, mVoiceAdapter.getItem(mItemPosition).getVoicePath());
	        // The share activities also receive the user's picture id.
	        intent.putExtra(INTENT_KEY_VOICE_USERPICID, LoginController.getInstance().getLoginInfo().getUserPicId());
	        startActivity(intent);
    	}catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void startShareFriends(){
        try{
            Intent intent = new Intent();
            intent.setClass(NoteMainActivity.this, NoteShareActivity.class);
            intent.putExtra(INTENT_KEY_VOICE_PATH, mVoiceAdapter.getItem(mItemPosition).getVoicePath());
            intent.putExtra(INTENT_KEY_VOICE_USERPICID, LoginController.getInstance().getLoginInfo().getUserPicId());
            startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
   
   private void startOperateTitleView(){
       try{
           Intent intent = new Intent();
           intent.setClass(NoteMainActivity.this, NoteOperateTitleActivity.class);
           intent.putExtra(INTENT_KEY_VOICE_PATH, mVoiceAdapter.getItem(mItemPosition).getVoicePath());
           startActivity(intent);
       }catch (Exception e) {
           e.printStackTrace();
       }
    }
   
   private void startOperateContentView(){
       try{
           Intent intent = new Intent();
           intent.setClass(NoteMainActivity.this, NoteOperateContentActivity.class);
           intent.putExtra(INTENT_KEY_VOICE_PATH, mVoiceAdapter.getItem(mItemPosition).getVoicePath());
           startActivity(intent);
       }catch (Exception e) {
           e.printStackTrace();
       }
    }
   
   private void startSendEmailView(){
       try{
           Intent intent = new Intent();
           intent.setClass(NoteMainActivity.this, NoteSendEmailActivity.class);
           intent.putExtra(INTENT_KEY_VOICE_PATH, mVoiceAdapter.getItem(mItemPosition).getVoicePath());
           startActivity(intent);
       }catch (Exception e) {
           e.printStackTrace();
       }
    }
   
   /**
    * The first tap only reveals the confirm button; deleting needs a second tap on that button.
    */
   private void showDeleteCommit(){
       mDeleteBtn.setVisibility(View.GONE);
       mDeleteCommitBtn.setVisibility(View.VISIBLE);
   }
   
   private void deleteNoteItem(){
       // Deletes the database row by voice path, removes the item from the adapter, closes the
       // menu and restores the single delete button.
       NoteItemModel model = mVoiceAdapter.getItem(mItemPosition);
       YokiDBUtils.getInstance().deleteUploadNote(model.getVoicePath());
       mVoiceAdapter.deleteItem(model);
       mVoiceAdapter.notifyDataSetChanged();
       mSlideHolder.close();
       mDeleteBtn.setVisibility(View.VISIBLE);
       mDeleteCommitBtn.setVisibility(View.GONE);
    }
   
   private void clickGestureView(){
       // The hint has two steps. The first tap stores false for the long-press flag and shows the
       // slide hint. The next tap stores false under _KEY_GESTURE_NOTEMAIN_MOVE and hides the
       // overlay.
       boolean isClicked = SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean("_KEY_GESTURE_NOTEMAIN_LONGCLICK", true);
       if(isClicked){
           SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_NOTEMAIN_LONGCLICK", false);
           mGestureImage.setImageResource(R.drawable.gesture_move);
           mGestureText.setText("语音条向右滑出现设置菜单");
       }else{
           SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_NOTEMAIN_MOVE", false);
           mGestureLayout.setVisibility(View.GONE);
       } 
   }
   
   private void clickShareGestureView(){
       // Once the flag is false, the tap does nothing; the overlay is shown only while it is true.
       boolean isShared = SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean("KEY_GESTURE_NOTEMAIN_SHARE", true);
       if(isShared){
           SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_SHARE", false);
           mShareGestureLayout.setVisibility(View.GONE);
           mShareBtn.setVisibility(View.VISIBLE);
       }
   }
   
   /**
    * fileName:startMediaPlayer
    * @param path
    * desc:播放语音
    */
   private void startMediaPlayer(String path,final ImageView progress){
       // Hides every earlier indicator so only the item that is starting shows one.
       if(ListUtils.isNotNull(mProgressView)){
           for(ImageView view : mProgressView){
               view.setVisibility(View.GONE);
           }
       }
       mProgressView.add(progress);
       
       isMediaPlaying = true;
       // The previous player is released before a new instance is made; any exception is logged
       // and ignored.
       if(mMediaPlayer != null){
           try{
               mMediaPlayer.release();
           }catch (Exception e) {
               e.printStackTrace();
           }      
       }
       mMediaPlayer = new MediaPlayer();
       // Playback starts only after the asynchronous prepare finishes, and the indicator appears
       // at that point.
       mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
           
           @Override
           public void onPrepared(MediaPlayer mp) {
               mMediaPlayer.start();
               progress.setVisibility(View.VISIBLE);
           }
       });
       
       // A cancelled Timer can't be scheduled again, so the old one is cancelled and a new one is
       // made; this keeps a single task moving indicators.
       if(mTimer != null){
           mTimer.cancel();
       }
       mTimer = new Timer();
       TimerTask timerTask = new TimerTask() {
           
           @Override
           public void run() {
               boolean isPlaying = false;
               int current = 0;
               int max = 0;
               try{
                   // The player may already have been released by stopMediaPlayer, even between
                   // these calls, so they can throw. The exception is caught and the tick moves
                   // nothing.
                   isPlaying = mMediaPlayer.isPlaying();
                   if(isPlaying){
                       current = mMediaPlayer.getCurrentPosition();
                       max = mMediaPlayer.getDuration();
                   }
               }catch (Exception e) {
                   e.printStackTrace();
               }
               if(isPlaying){
                   if(max != 0){
                       // Integer percent played. For example, 30000 of 60000 ms gives 50.
                       final int finalPercent = current * 100 / max;
                       // The TimerTask runs off the UI thread, so the layout change is posted to
                       // the view to run on the UI thread.
                       progress.postDelayed(new Runnable() {
                           public void run() {
                               RelativeLayout.LayoutParams progressLP = (RelativeLayout.LayoutParams)progress.getLayoutParams();
                               // Four pixels per percent plus the 20dp offset: 0% sits at the
                               // offset, 50% is 200 px past it and 100% is 400 px past it.
                               progressLP.leftMargin = finalPercent * 4 + getResources().getDimensionPixelOffset(R.dimen.distance_20dp);
                               progress.setLayoutParams(progressLP);
                           };
                       }, 10);
    
                   }
               }
           }
       };
       // The first tick comes 100 ms after scheduling, then one every 150 ms.
       mTimer.schedule(timerTask, 100, 150); 
       
       // On completion, stopMediaPlayer releases the player and sets playingPosition to -1, so the
       // next click on the same item plays it again.
       mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           public void onCompletion(MediaPlayer arg0) {
               Log.e("test", "onCompletion  onCompletion");
               stopMediaPlayer(progress);
           }
       });
       
       try {
           // prepareAsync returns at once and onPrepared starts playback. If the data source
           // fails, the error is logged, the player never starts, and the timer ticks find nothing
           // playing.
           mMediaPlayer.reset();
           mMediaPlayer.setDataSource(path);
           mMediaPlayer.prepareAsync();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
   
   /**
    * fileName:stopMediaPlayer
    * desc:停止播放语音
    * 
    */
      private void stopMediaPlayer(ImageView progress){
       // progress may be null, as onDestroy passes; then there is no indicator to hide.
       if(progress != null){
           progress.setVisibility(View.GONE);
       }
       
       isMediaPlaying = false;
       playingPosition = -1;
       if(mTimer != null){
           mTimer.cancel();
       }
       if(mMediaPlayer != null){
           try{
               // pause and release run in one try; if the player was already released, the
               // exception is logged.
               mMediaPlayer.pause();
               mMediaPlayer.release();
           }catch (Exception e) {
               e.printStackTrace();
           }
       }
   }
   
   @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with onPause.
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
        // Stops playback and the progress timer, passing null because there is no indicator to
        // hide.
        stopMediaPlayer(null);
        
        if(null != mIat){
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }
}
