/*
 * Shares a note's voice recording to social platforms through the Umeng share SDK. When the item
 * has no share id yet, it uploads the recording first. A tap records the target platform. If the
 * item already holds a share id, sharing starts at once. Otherwise commitShareCloud uploads the
 * item's street-view picture when it has one, then the voice with that picture's id. The returned
 * voice id is saved on the item and used to build the play link. Upload callbacks reach the UI
 * through mHandler, which onDestroy clears so late results are dropped.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.IProgress;
import com.privilia.youji.yoki.utils.CountryUtils;
import com.privilia.youji.yoki.utils.RandomUtil;
import com.privilia.youji.yoki.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class NoteShareActivity extends Activity implements View.OnClickListener{

	private ImageView mLeftBtn;
	private LinearLayout mWechatBtn;
	private LinearLayout mCircleBtn;
	private LinearLayout mWeiboBtn;
	private LinearLayout mCloudBtn;
	
	private Handler mHandler;
	private String voicePath;
	private String userPicId;
	private NoteItemModel mNoteShareItem;
	/**
	 * 0 until a platform is tapped; 1, 2 and 3 select the three share methods dispatched in
	 * shareShareSuccess.
	 */
	private int mShareType = 0;
	/**
	 * True from the start of an upload until it is shared or has failed, so further taps only
	 * change the platform instead of uploading the voice again.
	 */
	private boolean isUploading = false;
	
	/**
	 * Filled by initData before any share can run; the share text below is fixed.
	 */
	private String shareTitle = "";
	private String shareContent = "嘘,我想给你讲一个歪国的旅行故事";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_note_share);
		initView();
		initData();
		
		// Created in onCreate, before any tap can start an upload, so callbacks find it in place.
		mHandler = new Handler();
	}
	
	private void getIntentData() {
		voicePath = getIntent().getStringExtra("_INTENT_KEY_VOICE_PATH");
		// Optional; when empty, the two chat share methods use the bundled default head image
		// instead of a server image.
		userPicId = getIntent().getStringExtra("INTENT_KEY_VOICE_USERPICID");
	}
	
	private void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		
		mWechatBtn = (LinearLayout) findViewById(R.id.note_share_wechat_layout);
		mWechatBtn.setOnClickListener(this);
		mCircleBtn = (LinearLayout) findViewById(R.id.note_share_circle_layout);
		mCircleBtn.setOnClickListener(this);
		mWeiboBtn = (LinearLayout) findViewById(R.id.note_share_weibo_layout);
		mWeiboBtn.setOnClickListener(this);
	}
	
	private void initData() {
		// For nickname N, the title is the fixed prefix, then N, then the fixed suffix. The user
		// name takes N's place when the nickname is empty.
		if (StringUtils.isNotEmptyString(LoginController.getInstance().getLoginInfo().getNickName())) {
			shareTitle = "来自"+LoginController.getInstance().getLoginInfo().getNickName()+"的声音";
		} else {
			shareTitle = "来自"+LoginController.getInstance().getLoginInfo().getUserName()+"的声音";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.note_share_wechat_layout:
			// Set before the branch, so an upload started by an earlier tap shares to whichever
			// platform was tapped last once it finishes.
			mShareType = 1;
			// An empty share id means this recording has no uploaded copy yet, so the upload path
			// runs instead of sharing.
			if (StringUtils.isEmptyString(mNoteShareItem.getShareVoiceId())) {
				commitShareCloud();
			} else {
				startShareWechat();
			}
			break;
		case R.id.note_share_circle_layout:
			mShareType = 2;
			if (StringUtils.isEmptyString(mNoteShareItem.getShareVoiceId())) {
				commitShareCloud();
			} else {
				startShareCircle();
			}
			break;
		case R.id.note_share_weibo_layout:
			mShareType = 3;
			if (StringUtils.isEmptyString(mNoteShareItem.getShareVoiceId())) {
				commitShareCloud();
			} else {
				startShareWeibo();
			}
			break;

		default:
			break;
		}
	}

	
	private void startShareWechat() {
		UMImage image;
		// A server image URL is built from userPicId when present; otherwise the default head
		// drawable is decoded.
		if (StringUtils.isNotEmptyString(userPicId)) {
			image = new UMImage(this, UrlConfig.getImageUrl(userPicId));
		} else {
			image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.user_head_default));
		}
		// The target URL is the play page built from the share id, so this runs only once the item
		// holds one.
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
							.withTitle(shareTitle)
							.withText(shareContent)
							.withMedia(image)
							.withTargetUrl(UrlConfig.getVoicePlay(mNoteShareItem.getShareVoiceId()))
							.share();
	}
	
	private void startShareCircle() {
		UMImage image;
		if (StringUtils.isNotEmptyString(userPicId)) {
			image = new UMImage(this, UrlConfig.getImageUrl(userPicId));
		} else {
			image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.user_head_default));
		}
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
							.withTitle(shareTitle)
							.withText(shareContent)
							.withMedia(image)
							.withTargetUrl(UrlConfig.getVoicePlay(mNoteShareItem.getShareVoiceId()))
							.share();
	}
	
	private void startShareWeibo() {
		// Unlike the other two methods, this one uses the app icon as the image, whatever
		// userPicId holds.
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
							.withTitle(shareTitle)
							.withText(shareContent)
							.withMedia(image)
							.withTargetUrl(UrlConfig.getVoicePlay(mNoteShareItem.getShareVoiceId()))
							.share();
	}
	
	private void startShareCloud() {
		Intent intent = new Intent();
		intent.setClass(this, NoteShareCloudActivity.class);
		intent.putExtra("_INTENT_KEY_VOICE_PATH", voicePath);
		startActivity(intent);
	}
	
	// 有街景图片时先上传图片，再上传语音
    private void commitShareCloud() {
    	// Blocks a second tap from starting a parallel upload. The flag is cleared only in the
    	// failure and success runnables.
    	if (isUploading) {
    		return;
    	}
    	isUploading = true;
    	if (StringUtils.isNotEmptyString(mNoteShareItem.getPicPath())) {
    		uploadStreetView(mNoteShareItem.getPicPath());
    	} else {
    		// An empty picture id is passed when the item has no street-view picture.
    		uploadShareCloud("");
    	}
    }
    
    private void uploadStreetView(String picPath) {
		if (!StringUtils.isEmptyString(picPath)) {
			FileInfo info = new FileInfo(RandomUtil.getRandomId(), "", 
					"streeViewPicId", picPath);
			FileServiceController.getInstance(this).upLoadFileThread(info, new IProgress() {
				public void start(String fileId) {
					
				}

				@Override
				public boolean isCanceled(String fileId) {
					return false;
				}

				@Override
				public void transferred(String fileId, int progress, String saveFilePath) {
					Log.e("test", "progress="+progress);
				}

				
				public void error(String fileId) {
					uploadFailed();
				}

				@Override
				public void finished(String fileId, FileInfo info) {
					// The picture's returned id is passed into the voice upload, so the voice
					// upload starts only after the picture upload has finished.
					if (StringUtils.isNotEmptyString(info.getFileId())) {
						uploadShareCloud(info.getFileId());
					}
				}
			});
		}
	}
    
    private void uploadShareCloud(String streetviewPicId) {
    	FileInfo info = new FileInfo(RandomUtil.getRandomId(), "", 
				"YOUJI_UPLOAD_SHARECLOUD", mNoteShareItem.getVoicePath());
		String timeStr = String.valueOf(System.currentTimeMillis());
		// Keeps the last 8 digits of the millisecond clock. For example, 1234567890123 becomes
		// 67890123, so for country C the voice is named C_67890123.
		timeStr = timeStr.substring(timeStr.length()-8, timeStr.length());
		String nameType = mNoteShareItem.getCountry() + "_";
		String voiceName = nameType + timeStr;
		// The continent comes from the item's country and goes into the upload URL with the name
		// and picture id.
		String continentId = CountryUtils.getContinentId(mNoteShareItem.getCountry());
		String uploadUrl = UrlConfig.voiceFileUpload("", "", voiceName, continentId, streetviewPicId, 1, mNoteShareItem);
		FileServiceController.getInstance(this).upLoadFileThread(info, uploadUrl, new IProgress() {
			public void start(String fileId) {
				
			}

			@Override
			public boolean isCanceled(String fileId) {
				return false;
			}

			@Override
			public void transferred(String fileId, int progress, String saveFilePath) {
				Log.e("test", "progress="+progress);
			}

			
			public void error(String fileId) {
				uploadFailed();
			}

			@Override
			public void finished(String fileId, FileInfo info) {
				// Only a non-empty returned id goes on to be saved and shared.
				if (StringUtils.isNotEmptyString(info.getFileId())) {
					Log.e("test", "11111111    info.getFileId()="+info.getFileId());
					shareShareSuccess(info.getFileId());
				}
			}
		});
    }
    
	/**
	 * Runs the runnable on the main thread. After onDestroy has cleared the handler there is no
	 * screen left to run it for.
	 */
	private void postToMain(Runnable runnable) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.post(runnable);
		}
	}

	/**
	 * Tells the user on the main thread that the upload failed, so the share can be tapped again.
	 */
	private void uploadFailed() {
		postToMain(new Runnable() {
			public void run() {
				isUploading = false;
				Toast.makeText(NoteShareActivity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Stores the id so later taps share without uploading again, then continues on the main thread
	 * with the platform held in mShareType. A value of 0 shares nothing.
	 */
	private void shareShareSuccess(String shareVoiceId) {
		// The id is set and saved before posting. If the screen is destroyed and the runnable
		// dropped, the item still keeps its id, and a later visit skips the upload.
		mNoteShareItem.setShareVoiceId(shareVoiceId);
		YokiDBUtils.getInstance().saveNoteItemModel(mNoteShareItem);
		postToMain(new Runnable() {
			public void run() {
		// Cleared before sharing so later taps can act again; the share method then builds its
		// link from the id set above.
		isUploading = false;
		if (mShareType == 1) {
			startShareWechat();
		} else if (mShareType == 2) {
			startShareCircle();
		} else if (mShareType == 3) {
			startShareWeibo();
		}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded each time the screen becomes visible, before it can take taps, so onClick reads
		// the item's current share id and picture path.
		mNoteShareItem = YokiDBUtils.getInstance().getNoteItem(voicePath);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops pending posts and nulls the field so postToMain ignores upload results that
			// arrive after the screen is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
	
	/**
	 * Used by all three share methods; each callback only shows a toast naming the platform and
	 * the outcome.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
           Toast.makeText(NoteShareActivity.this,platform + " 分享成功啦", Toast.LENGTH_LONG).show();
        }

       @Override
       public void onError(SHARE_MEDIA platform, Throwable t) {
           Toast.makeText(NoteShareActivity.this,platform + " 分享失败啦", Toast.LENGTH_LONG).show();
        }

       @Override
       public void onCancel(SHARE_MEDIA platform) {
           Toast.makeText(NoteShareActivity.this,platform + " 分享取消了", Toast.LENGTH_LONG).show();
        }
   };
}
