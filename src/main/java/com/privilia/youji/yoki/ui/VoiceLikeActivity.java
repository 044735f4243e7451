/*
 * Shows a list of liked voice recordings passed in through the intent. It plays one recording at a
 * time from the server with a moving progress marker, and lets the user tick items and delete them
 * on the server. A row click toggles playback: startMediaPlayer builds a fresh MediaPlayer plus a
 * Timer that polls its position, and stopMediaPlayer tears both down. Both are synchronized on the
 * activity and share mMediaPlayer, mTimer and playingPosition with the timer thread. Deletion runs
 * through setEdit, commitDelete and then deleteSuccess, which prunes the adapter and
 * LoginController only when the server answers true.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.adapter.VoiceSelectAdapter;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceLikeActivity extends Activity implements View.OnClickListener, RequestManager.RequestListener{

	/**
	 * Extra key under which the caller stores a serializable list of UserVoiceVo; it is read once
	 * in onCreate.
	 */
	public static final String INTENT_KEY_VALUE = "_INTENT_KEY_VALUE";
	
	private ImageView mLeftBtn;
	private TextView mRightDelBtn;
	private ImageView mRightBtn;
	
	private ListView mListView;
	
	private VoiceSelectAdapter mVoiceAdapter;
	private List<UserVoiceVo> mUserVoiceList = null;
	/**
	 * Ids collected by commitDelete and kept until the delete response arrives, so deleteSuccess
	 * removes exactly the ids that were sent; cleared at each new commit and after a successful
	 * delete.
	 */
	private List<String> mDeleteIds= new ArrayList<String>();
	
	private static final int VOLLEY_POST_DELETE = 1;
	
	private MediaPlayer mMediaPlayer;
	private Timer mTimer;
	private boolean isMediaPlaying = false;
	/**
	 * Adapter position of the row now playing, or -1 when nothing plays; the item click compares
	 * against it to choose stop or start.
	 */
	private int playingPosition = -1;
	/**
	 * Markers shown by earlier starts; startMediaPlayer hides them all before showing the new one,
	 * so switching rows mid-playback leaves a single visible marker.
	 */
	private List<ImageView> mProgressView = new ArrayList<ImageView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_like);
		// If the extra is absent this is null, and it is handed to the adapter unchanged.
		mUserVoiceList = (List)getIntent().getSerializableExtra(INTENT_KEY_VALUE);
		initView();
		initListView();
	}
	/*****
	 * 初始化当前视图，设置相关监听
	 *
	 */
	private void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (ImageView) findViewById(R.id.rightbtn);
		mRightBtn.setOnClickListener(this);
		mRightDelBtn = (TextView) findViewById(R.id.right_delbtn);
		mRightDelBtn.setOnClickListener(this);
	}
	/*****
	 * 初始化listview
	 *
	 */
	private void initListView() {
		mListView = (ListView)findViewById(R.id.voicelike_listview);
		mVoiceAdapter = new VoiceSelectAdapter(this);
		mListView.setAdapter(mVoiceAdapter);
		mVoiceAdapter.setDataList(mUserVoiceList);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the playing row again stops it; any other row replaces the current
				// player. The file URL is built from the row's voice file id through
				// UrlConfig.getImageUrl.
				ImageView progress = (ImageView)view.findViewById(R.id.note_voice_item_progress);
				if (playingPosition == position) {
					stopMediaPlayer(progress);
				} else {
					startMediaPlayer(UrlConfig.getImageUrl(mVoiceAdapter.getItem(position).getVoiceFileId()), progress);
					playingPosition = position;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.rightbtn:
			setEdit(true);
			break;
		case R.id.right_delbtn:
			commitDelete();
			break;
		default:
			break;
		}
	}
	/*****
	 * 设置编辑状态
	 * @param isEdit
	 *
	 */
	private void setEdit(boolean isEdit) {
		// Edit mode hides the edit button and shows the delete button, and leaving it reverses
		// this; the adapter then redraws every row for the new mode.
		if (isEdit) {
			mRightBtn.setVisibility(View.GONE);
			mRightDelBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
			mRightDelBtn.setVisibility(View.GONE);
		}
		mVoiceAdapter.setEditFlag(isEdit);
		mVoiceAdapter.notifyDataSetChanged();
	}
	
	/*****
	 * 提交删除请求
	 *
	 */
	private void commitDelete() {
		// The check list runs parallel to the adapter's data list, so each true at index i adds
		// data item i's voice file id. For example, checks [true, false, true] over ids a, b, c
		// send "a,c". With nothing checked, no request goes out and edit mode stays on.
		List<Boolean> list = mVoiceAdapter.getCheckList();
		boolean isNeedDelete = false;
		mDeleteIds.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)) {
				isNeedDelete = true;
				mDeleteIds.add(mVoiceAdapter.getDataList().get(i).getVoiceFileId());
			}
		}
		if (isNeedDelete) {
			Map<String,String> paramsValue = new HashMap<String,String>();
			StringBuilder ids = new StringBuilder();
			for (int j = 0; j < mDeleteIds.size(); j++) {
				ids.append(mDeleteIds.get(j));
				if (j < mDeleteIds.size() - 1) {
					ids.append(",");
				}
			}
			paramsValue.put("voiceFileIds", ids.toString());
			// The reply comes back to onSuccess tagged with VOLLEY_POST_DELETE.
			RequestManager.getInstance().postWithHeader(UrlConfig.deleteLikeVoices(), paramsValue, this, VOLLEY_POST_DELETE);
		}
	}
	
	@Override
	public void onRequest() {
		
	}
	/********
	 * 删除成功后移除列表对应的item
	 *@param response
	 *
	 */
	@Override
	public void onSuccess(String response, Map<String, String> header,
			String url, int actionId) {
		if (actionId == VOLLEY_POST_DELETE) {
			Log.e("test", "response=" + response);
			deleteSuccess(response);
		}
	}
	/*****
	 * 删除成功后处理
	 * @param response
	 *
	 */
	private void deleteSuccess(String response) {
		// Boolean.valueOf yields true only for the text "true", ignoring case, so any other body
		// counts as failure; edit mode is left in both cases.
		boolean flag = Boolean.valueOf(response);
		if (flag) {
			Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
			// The adapter and LoginController's cached list drop the same ids before mDeleteIds is
			// cleared.
			mVoiceAdapter.deleteItems(mDeleteIds);
			LoginController.getInstance().removeLikeVoiceList(mDeleteIds);
			mDeleteIds.clear();
		} else {
			Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
		}
		setEdit(false);
	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_LONG).show();
	}
	
	/*****
	 * 播放音乐
	 */
	private synchronized void startMediaPlayer(String path, final ImageView progress) {
		if (ListUtils.isNotNull(mProgressView)) {
			for (ImageView progressItem : mProgressView) {
				progressItem.setVisibility(View.GONE);
			}
		}
		progress.setVisibility(View.VISIBLE);
		mProgressView.add(progress);
		
		isMediaPlaying = true;
		// When a player already exists, its timer is cancelled first so the polling task stops
		// touching it, and then the player is released.
		if (mMediaPlayer != null) {
			mTimer.cancel();
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mMediaPlayer = new MediaPlayer();
		// Playback starts only after the asynchronous prepare below finishes.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();
				progress.setVisibility(View.VISIBLE);
			}
		});
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Holds the same lock as start and stop, so the player cannot be swapped mid-poll.
				// After stopMediaPlayer nulls the player, the isPlaying call throws, and that is
				// caught and treated as not playing.
				synchronized (VoiceLikeActivity.this) {
					boolean isPlaying = false;
					try {
						isPlaying = mMediaPlayer.isPlaying();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (isPlaying) {
						final int currentPosition = mMediaPlayer.getCurrentPosition();
						int durations = mMediaPlayer.getDuration();
						if (durations != 0) {
							// The marker's left margin is a 20dp base plus 4 px per percent
							// played. For example, 30 s into a 120 s clip gives 25 percent, so the
							// margin is the base plus 100 px. The change is posted to the view so
							// it runs on the UI thread.
							final int finalPercent = currentPosition * 100 / durations;
							progress.postDelayed(new Runnable() {
								public void run() {
									RelativeLayout.LayoutParams progressLP = (RelativeLayout.LayoutParams)progress.getLayoutParams();
									progressLP.leftMargin = getResources().getDimensionPixelOffset(R.dimen.distance_20dp) + finalPercent * 4;
									progress.setLayoutParams(progressLP);
								}
							}, 10);
						}
					}
				
				}
			}
		};
		// The first poll runs after 100 ms, then one runs every 150 ms.
		mTimer.schedule(timerTask, 100l, 150l);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e("test", "onCompletion  onCompletion");
				stopMediaPlayer(progress);
			}
		});
		try {
			// Setup failures are only logged: the marker stays visible and no playback or
			// completion follows.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the given marker, if any, clears the playing position, cancels the timer and releases
	 * the player. Nulling the player lets the next start skip the release; onDestroy passes null
	 * because no row is known.
	 */
	private synchronized void stopMediaPlayer(ImageView progress) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		isMediaPlaying = false;
		playingPosition = -1;
		if (mMediaPlayer != null) {
			mTimer.cancel();
			try {
				mMediaPlayer.pause();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
		stopMediaPlayer(null);
	}
	
}
