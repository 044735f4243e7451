/*
 * Lets the user edit a nickname, description and head picture, then saves them to the server and
 * to the local login record. onCreate reads where the page was opened from and the current login
 * info, and initView fills the fields and sets up the title bar to match. A head picture comes
 * from the camera or the gallery, goes through the system crop activity into mHeadImageCroppedUri,
 * is uploaded, and its returned file id is applied through mHandler. The right button posts the
 * nickname and description; onSuccess merges the reply into the stored login record and, for a
 * register or login start, moves on to CloudIslandActivity. The left button leaves the page,
 * sending a logout request first when the page was opened from login.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.imagebrowser.ImageBrowserMainActivity;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.imageloader.BetweenActivity;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.IProgress;
import com.privilia.youji.yoki.utils.BaseBitmapUtils;
import com.privilia.youji.yoki.utils.BitmapUtils;
import com.privilia.youji.yoki.utils.FileUtils;
import com.privilia.youji.yoki.utils.ImageFileUtils;
import com.privilia.youji.yoki.utils.ImageUriUtils;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.RandomUtil;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.TimeUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.privilia.youji.yoki.widget.CircleImageView;
import com.privilia.youji.yoki.widget.CustomPopupMenuDialog;
import com.privilia.youji.yoki.widget.DialogType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class PersonalActivity extends Activity implements View.OnClickListener,RequestManager.RequestListener{
	/**
	 * INTENT_KEY_FROM: the key of activity intent.
	 * INTENT_FROM_REGISTER : personal invoked by register page
	 * INTENT_FROM_PERSONAL : personal invoked by my page button 
	 * INTENT_FROM_LOGIN : personal invoked by login page
	 */
	public static final String INTENT_KEY_FROM = "_INTENT_KEY_FROM";
	public static final int INTENT_FROM_REGISTER = 201;
	public static final int INTENT_FROM_PERSONAL = 202;
	public static final int INTENT_FROM_LOGIN = 203;
	/**
	 * Action ids handed to RequestManager with each request and passed back as actionId to
	 * onSuccess and onError, which is how the update reply and the logout reply are told apart.
	 */
	private final static int VOLLEY_POST_UPDATE_USER = 1;
	private final static int VOLLEY_POST_LOGOUT = 2;
	/**
	 * If the user invoked this page by "REGISTER" page, 
	 * may also by "LOGIN" page or "MY" page.
	 * 1. register -> N/A, 
	 * 2. login -> back button, 
	 * 3. my -> back button
	 */
	private ImageView mLeftBtn; 
	
	private TextView mTitleText;
	
	private ImageView mRightBtn;
	
	private CircleImageView mHeadImage;
	
	private EditText mUsername;
	
	private EditText mDescriptionEdit;
	
	private LinearLayout mMainLayout;
	
	/**
	 * From which user open this page: 
	 * 1. INTENT_FROM_REGISTER ,
	 * 2. INTENT_FROM_PERSONAL ,
	 * 3. INTENT_FROM_LOGIN
	 */
	private int mFromType;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted from upload callbacks run there;
	 * set back to null in onDestroy.
	 */
	private Handler mHandler;
	
	private UserVo mUserVo;
	
	/**
	 * Where the crop activity writes its output; set by startCrop just before launching the crop
	 * and read back when the crop result arrives.
	 */
	private Uri mHeadImageCroppedUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// A missing extra counts as a register start, which hides the back button and uses a
		// transparent background.
		mFromType = getIntent().getIntExtra(INTENT_KEY_FROM, INTENT_FROM_REGISTER);
		mUserVo = LoginController.getInstance().getLoginInfo();
		
		// initView reads mUserVo, so the login info must be loaded before it runs.
		initView();
		mHandler = new Handler();
	}

	private void initView(){
		mMainLayout = (LinearLayout) findViewById(R.id.activity_personal_mainlayout);
		
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		
		mTitleText = (TextView) findViewById(R.id.title_text);
		
		mRightBtn = (ImageView) findViewById(R.id.rightbtn); 
		mRightBtn.setOnClickListener(this);
		
		mHeadImage = (CircleImageView) findViewById(R.id.personal_headimage);
		mHeadImage.setOnClickListener(this);
		
		mUsername = (EditText) findViewById(R.id.personal_username);
		mDescriptionEdit = (EditText) findViewById(R.id.personal_description_edit);
		if(mUserVo!=null){
			if(mUserVo.getNickName()!=null){
				mUsername.setText(mUserVo.getNickName());
			}
			if(StringUtils.isNotEmptyString(mUserVo.getUserDescription())){
				mDescriptionEdit.setText(mUserVo.getUserDescription());
			}
			AsyncImageLoader.showImageHead(PersonalActivity.this, mUserVo.getUserPicId(), mHeadImage);
		}else{
			AsyncImageLoader.showImageHead(PersonalActivity.this, "", mHeadImage);
		}
		
		// A register start gets no back button and a transparent background; login and personal
		// starts show the back button over a solid background.
		if(mFromType == INTENT_FROM_REGISTER){
			mMainLayout.setBackgroundColor(Color.TRANSPARENT);
			mTitleText.setText("设置");
			mLeftBtn.setVisibility(View.GONE);
		}else{
			mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_252422));
			mTitleText.setText("个人页面");
			mLeftBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			if(mFromType == INTENT_FROM_PERSONAL){
				
			}else if(mFromType == INTENT_FROM_LOGIN){
				
			}
			// Only a login start logs out on leaving. The request is sent and finish runs at once
			// without waiting, so the logout reply reaches onSuccess while the page is already
			// finishing.
			if(mFromType == INTENT_FROM_LOGIN){
				String url = UrlConfig.getLogoutUrl();
				RequestManager.getInstance().getWithHeader(url, null, PersonalActivity.this, VOLLEY_POST_LOGOUT);
			}
			finish();
			break;
		case R.id.rightbtn:
			/**
			 * commit nickname and description
			 */
			commitUserInfo();
			break;
		case R.id.personal_headimage:
			showImageSelect();
			break;
		default:
			break;
		}
	}
	
	private void commitUserInfo(){
		
		// The nickname is trimmed, so whitespace alone counts as empty and stops the commit; a
		// head picture id must also exist before anything is sent.
		String nickName = mUsername.getText().toString().trim();
		if(StringUtils.isEmptyString(nickName)){
			Toast.makeText(PersonalActivity.this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mUserVo.getUserPicId()==null){
			Toast.makeText(PersonalActivity.this, "头像不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		String description = mDescriptionEdit.getText().toString().trim();
		
		if(!StringUtils.isEmpty(nickName)){
			JSONObject jobj = new JSONObject();
			jobj.put("userId", mUserVo.getUserId());
			jobj.put("nickName",nickName);
			// An empty description is left out of the body rather than sent as an empty string,
			// e.g. nickname "Ann" with a blank description gives only the userId and nickName
			// keys.
			if(StringUtils.isNotEmptyString(description)){
				jobj.put("userDescription", description);
			}
			
			String jsonStr = jobj.toJSONString();
			String url = UrlConfig.getUpdateUserUrl();
			RequestManager.getInstance().postWithHeader(url, jsonStr, PersonalActivity.this, VOLLEY_POST_UPDATE_USER);
		}
	}
	
	private void showImageSelect(){
		final CustomPopupMenuDialog dialog = new CustomPopupMenuDialog(this, null,null, 
				new CustomPopupMenuDialog.OnPopupMenuItemClickListener() {
					@Override
					public void onPopupMenuItemClick(Dialog popupMenuDialog, int itemIndex) {
						// Item positions follow the streetview_items string array: index 0 opens
						// the camera and 1 the gallery. The dialog is dismissed after any choice,
						// including unknown indexes.
						switch (itemIndex) {
						case 0://open camera 
							openCamera();
							break;
						case 1://find from gallery
							startGallery();
							break;
						default:
							break;
						}
						popupMenuDialog.dismiss();
					}
				},DialogType.POPUPMENU_DIALOG_MODELESS);
		
		dialog.setDialogLayoutGravity(Gravity.BOTTOM);
		String[] itemNameArray = getResources().getStringArray(R.array.streetview_items);
		dialog.setDialogListItemsData(Arrays.asList(itemNameArray),null);
		dialog.setCanceledOnTouchOutside(true);
		// Padding is cleared and the width set to MATCH_PARENT so the bottom-anchored menu spans
		// the screen width.
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpa = win.getAttributes();
		lpa.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpa.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lpa);
		dialog.show();
	}
	public void openCamera(){
		FileUtils.createFilePath(FileUtils.getSDCardPath()+File.separator+"/YoujiYoki/camera/");
		// The file name uses the current time tick, so each capture gets its own file in the
		// camera folder; the same path is passed to BetweenActivity as where the photo is saved.
		final File saveFile = new  File(FileUtils.getSDCardPath() + "/YoujiYoki/camera/", TimeUtils.getNowTimeTick() + ".jpeg");
		BetweenActivity openCamera = new BetweenActivity();
		// onBackItent runs when BetweenActivity returns, and only then is the saved photo rotated
		// and sent to startCrop.
		openCamera.OpenBetweenActivity(PersonalActivity.this, "task_photo", new BetweenActivity.BetweenActivityOnBackInterface() {
			@Override
			public void onBackItent(Intent backData) {
				String filePath = saveFile.getAbsolutePath();
				// Reads the rotation recorded for the saved photo and writes an upright copy to
				// tempPath. filePath is set to tempPath only when rotaingImageView returns true;
				// otherwise the saved photo itself is cropped.
				int imageDegree = BaseBitmapUtils.readPictureDegree(saveFile.getAbsolutePath());
				String tempPath = FileUtils.getSDCardPath() + "/YoujiYoki/camera/"+ System.currentTimeMillis()+".jpg";
				boolean isRotated = BitmapUtils.rotaingImageView(imageDegree,saveFile.getAbsolutePath(),tempPath);
				if (isRotated) filePath = tempPath;
				startCrop(Uri.parse(filePath));
			}
		},saveFile.getAbsolutePath());
	}
	private void showImageBrowserActivity() {
		
		Intent intent = new Intent(this, ImageBrowserMainActivity.class);
		// 最多选择图片数量
		intent.putExtra("max_image_selected_count", 1);
		startActivityForResult(intent, 0);
	}
	
	private static final int INTENT_REQUEST_GALLERY = 101;
	private static final int INTENT_REQUEST_CROPIMAGE = 102;
	/**
	 * The picked image comes back in onActivityResult under INTENT_REQUEST_GALLERY, which hands
	 * its uri to startCrop.
	 */
	private void startGallery(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		intent.setType("image/*");  
		startActivityForResult(intent, INTENT_REQUEST_GALLERY); 
	}
	
	private void startCrop(Uri uri){
		// A fresh temp file uri is taken on every crop, replacing any earlier one, so only the
		// latest crop is uploaded.
		mHeadImageCroppedUri = ImageFileUtils.getImageTempFileUri(PersonalActivity.this, null);
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From API 19 the uri is turned into a file path and given to the crop activity as a file
		// uri; older versions pass the uri as received.
		if (Build.VERSION.SDK_INT >= 19) {
			String url=ImageUriUtils.getPath(this, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 0.9);
		intent.putExtra("aspectY", 0.8);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// With return-data false the bitmap is not put in the result intent; the 150 by 150 result
		// is written to the EXTRA_OUTPUT uri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadImageCroppedUri);
		startActivityForResult(intent, INTENT_REQUEST_CROPIMAGE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored. The chain runs gallery result to startCrop,
		// then crop result to uploadFile with the file path of mHeadImageCroppedUri.
		if (resultCode == RESULT_OK) { 
			switch (requestCode) {
			case INTENT_REQUEST_GALLERY:
				if(data != null){ 
					Uri uri = data.getData();
					startCrop(uri);
				}
				break;
			case INTENT_REQUEST_CROPIMAGE:
				uploadFile(mHeadImageCroppedUri.getPath());
				break;
			default:
				break;
			}
		}
	}
		
	private void uploadFile(String picPath){
		// An empty path uploads nothing. The FileInfo gets a random id and the field name
		// userPicId.
		if(!StringUtils.isEmptyString(picPath)){// need upload file.
			FileInfo info = new FileInfo(RandomUtil.getRandomId(),"","userPicId", picPath);
			FileServiceController.getInstance(PersonalActivity.this).upLoadFileThread(info, new IProgress() {
	            @Override
	            public void start(String id) {
	            }

	            @Override
	            public boolean isCanceled(String id) {
	                return false;
	            }

	            @Override
	            public void transferred(String id, int percent, String spId) {
	                Log.e("test", "progress=" + percent);
	            }

	            @Override
	            public void error(String id) {
	            }

	            @Override
	            public void finished(final String picId, FileInfo info) {
	            	// The server file id from info, not the picId argument, becomes the new head
	            	// picture; an empty id leaves the head unchanged. The error and start
	            	// callbacks do nothing, and isCanceled always answers false.
	            	if(StringUtils.isNotEmptyString(info.getFileId())) {
	            		Log.d("Test", "upload file finished method...");
	            		showImage(info.getFileId());
	            	}
	            }
	        });
		}
	}
	
	/**
	 * Upload callbacks may arrive off the main thread, so the view and login updates are posted to
	 * mHandler. The new id goes to both the stored login record and LoginController. Once the page
	 * is destroyed mHandler is null, and an upload that finishes later is dropped here.
	 */
	private void showImage(final String id){
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
            
            @Override
            public void run() {
                AsyncImageLoader.showImageHead(PersonalActivity.this, id, mHeadImage);
                UserVo userVo = YokiDBUtils.getInstance().getUserLoginInfo();
        		userVo.setUserPicId(id);
        		Log.d("Test"," id is: " + id);
        		YokiDBUtils.getInstance().saveUserLoginInfo(userVo);
        		LoginController.getInstance().updateUserPicId(id);
        		Log.d("Test"," upload user pic id...");
            }
        });
	}
	
	@Override
	public void onRequest() {
		
	}
	@Override
	public void onSuccess(String response, Map<String, String> headers,	String url, int actionId) {
		Log.e("test", "response="+response);
		// The reply is parsed into a UserVo; errorCode 0 means success, and any other code shows
		// the server's errorMessage in a toast.
		if(actionId == VOLLEY_POST_UPDATE_USER) {
			UserVo userVo = JSON.parseObject(response.toString(), UserVo.class);
			if(userVo.getErrorCode() == 0){
				InputSoftUtils.hideInputKeyWord(mDescriptionEdit);
				// Only non-empty fields of the reply overwrite the stored record, so a reply
				// without userPicId keeps the picture id already saved by showImage.
				UserVo  dbUser = YokiDBUtils.getInstance().getUserLoginInfo();
				if(StringUtils.isNotEmptyString(userVo.getNickName())){
					dbUser.setNickName(userVo.getNickName());
				}
				if(StringUtils.isNotEmptyString(userVo.getUserDescription())){
					dbUser.setUserDescription(userVo.getUserDescription());
				}
				if(StringUtils.isNotEmptyString(userVo.getUserPicId())){
					dbUser.setUserPicId(userVo.getUserPicId());
				}
				
				YokiDBUtils.getInstance().saveUserLoginInfo(dbUser);
				// The cached login info in LoginController is cleared after the database save.
				// finish only schedules closing, so the refresh command and the next activity
				// start below still run.
				LoginController.getInstance().setLoginInfoNull();
				finish();
				
				//commit success. command center bus. refresh personal info in slidemenu.
				CommandsCenter.execute(CommandIds.COMMAND_UPDATE_PERSONAL_ROOM);
				
				// Register and login starts continue to CloudIslandActivity; a start from the
				// personal page just closes.
				if(mFromType == INTENT_FROM_REGISTER || mFromType == INTENT_FROM_LOGIN){ 
					//这里根据前面一个activity返回的信息进行该注册，登录，修改后的继续跳转。
					Intent intent = new Intent();  
					intent.setClass(PersonalActivity.this, CloudIslandActivity.class);  
					startActivity(intent);
				}
			}else{
				Toast.makeText(PersonalActivity.this, userVo.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else if (actionId == VOLLEY_POST_LOGOUT){
			// Logout drops the stored login, sets the gesture flag keys back to true and the two
			// voice counters back to 0.
			LoginController.getInstance().deleteLoginInfo();
			SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_MAINACTIVITY", true);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_MAINCLOUD_BTNLAYOUT", true);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_NOTEMAIN_LONGCLICK", true);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("_KEY_GESTURE_NOTEMAIN_MOVE", true);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_SHARE", true);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_CLOUDVOICE_INT", 0);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_GPS_CLOUDVOICE_INT", 0);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_NOTEMAIN_KEYWORD", true);
			SharedPreferencesUtils.getSharedPreferencesUtils().put("KEY_GESTURE_CITYNAME_LAYOUT", true);
		}
	}
	@Override
	public void onError(String errorMsg, String url, int actionId) {
		// Failures of both the update and the logout request show this same toast with the raw
		// error message.
		Toast.makeText(PersonalActivity.this, "error.msg="+errorMsg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is resumed here and paused in onPause; the two calls must stay
		// paired.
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
		if (mHandler != null) {
			// Removing pending callbacks and nulling mHandler stops queued showImage runnables
			// from touching views after the page is destroyed.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}
