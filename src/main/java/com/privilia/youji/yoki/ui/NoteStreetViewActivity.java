/*
 * Edits the picture of one stored note. The note is loaded from YokiDBUtils by the voice path
 * passed in, its address (or city and country) is shown, and any existing picture is decoded into
 * the background view. Tapping the background or the add button offers camera or gallery; both
 * paths end by decoding the chosen file and setting it as the note's picPath in memory. Only the
 * commit button writes the note back before closing, while the back button closes without saving.
 * The decoded bitmap is held in unscaledBitmap and recycled in onDestroy.
 */
package com.privilia.youji.yoki.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.imagebrowser.ImageBrowserMainActivity;
import com.privilia.youji.yoki.imageloader.BetweenActivity;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.BaseBitmapUtils;
import com.privilia.youji.yoki.utils.BitmapUtils;
import com.privilia.youji.yoki.utils.FileUtils;
import com.privilia.youji.yoki.utils.ImageUriUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.TimeUtils;
import com.privilia.youji.yoki.widget.CustomPopupMenuDialog;
import com.privilia.youji.yoki.widget.DialogType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class NoteStreetViewActivity extends Activity implements View.OnClickListener {
	private ImageView mLeftBtn;
	private ImageView mAddImageBtn;
	private TextView mCommitBtn;
	
	private RelativeLayout mBgLayout;
	private ImageView mBgView;
	private ImageView mImageBg;
	private Bitmap unscaledBitmap;
	private TextView mLocationText;
	private TextView mAddText;
	
	private NoteItemModel mNoteItem;
	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code.
	 */
	private static final int INTENT_REQUEST_GALLERY = 101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_streetview);
		getIntentData();
		initView();
	}

	private void getIntentData(){
		String voicePath=getIntent().getStringExtra("_INTENT_KEY_VOICE_PATH");
		// initView reads this note without a null check, so the extra must name a note that is
		// already stored.
		mNoteItem = YokiDBUtils.getInstance().getNoteItem(voicePath);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		mLeftBtn=(ImageView)findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		mCommitBtn=(TextView)findViewById(R.id.rightbtn);
		mCommitBtn.setOnClickListener(this);
		
		mLocationText=(TextView)findViewById(R.id.streetview_location_text);
		// The address is shown when present; otherwise city and country are joined with a space.
		if (StringUtils.isNotEmptyString(mNoteItem.getAddr())) {
			mLocationText.setText(""+mNoteItem.getAddr());
		}else {
			mLocationText.setText(mNoteItem.getCity()+" "+mNoteItem.getCountry());
		}
		mAddImageBtn=(ImageView)findViewById(R.id.streetview_addbtn);
		mAddImageBtn.setOnClickListener(this);
		mAddText = (TextView)findViewById(R.id.streetview_addbtn_text);
		
		mBgLayout =(RelativeLayout)findViewById(R.id.streetview_bg_layout);
		mBgLayout.setOnClickListener(this);
		mImageBg = (ImageView)findViewById(R.id.streetview_bg_image);
		mImageBg.setOnClickListener(this);
		
		// The add button and its label show only while the note has no picture.
		if (StringUtils.isNotEmptyString(mNoteItem.getPicPath())) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass only fills opts with the image size and returns no bitmap. The size
			// is not used, because the sample factor set below is fixed.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mNoteItem.getPicPath(), opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 3;
			unscaledBitmap = BitmapFactory.decodeFile(mNoteItem.getPicPath(), opts);
			mImageBg.setImageBitmap(unscaledBitmap);
			mAddImageBtn.setVisibility(View.GONE);
			mAddText.setVisibility(View.GONE);
		}else {
			mImageBg.setImageBitmap(null);
			mAddImageBtn.setVisibility(View.VISIBLE);
			mAddText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.rightbtn:
			// Saving happens before finish, so a picture chosen on this screen reaches the
			// database only through this button.
			saveStreetView();
			finish();
			break;
		// The background, its image and the add button all open the same camera-or-gallery menu.
		case R.id.streetview_bg_layout:
		case R.id.streetview_bg_image:
			showImageSelect();
			break;
		case R.id.streetview_addbtn:
			showImageSelect();
			break;
		}
	}

	private void showImageSelect() {
		CustomPopupMenuDialog customPopupMenuDialog = new CustomPopupMenuDialog(this,
				null,
				null,
				new CustomPopupMenuDialog.OnPopupMenuItemClickListener() {
					@Override
					public void onPopupMenuItemClick(Dialog popupMenuDialog,
							int position) {
						// Positions follow R.array.streetview_items: 0 opens the camera and 1 the
						// gallery. The menu is dismissed after either one.
						switch (position) {
						case 0:
							// 相机
							openCamera();
							break;
						case 1:
							// 相册
							startGallery();
							break;
						}
						popupMenuDialog.dismiss();
					}
				},
				DialogType.POPUPMENU_DIALOG_MODELESS);
		customPopupMenuDialog.setDialogLayoutGravity(Gravity.BOTTOM);
		String[] itemNameArray = getResources().getStringArray(R.array.streetview_items);
		List<String> listItemName = Arrays.asList(itemNameArray);
		customPopupMenuDialog.setDialogListItemsData(listItemName, null);
		customPopupMenuDialog.setCanceledOnTouchOutside(true);
		Window win = customPopupMenuDialog.getWindow();
		// Zero padding plus MATCH_PARENT width stretch the menu across the bottom of the screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpa = win.getAttributes();
		lpa.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpa.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lpa);
		customPopupMenuDialog.show();
	}
	
	// 相机
	public void openCamera() {
		// The folder is created first so the camera can write saveFile there, named by the current
		// time tick.
		FileUtils.createFilePath(FileUtils.getSDCardPath() + File.separator
				+ "/YoujiYoki/camera/");
		final File saveFile = new File(FileUtils.getSDCardPath()+"/YoujiYoki/camera/",TimeUtils.getNowTimeTick()+".jpeg");
		BetweenActivity mBetweenActivity = new BetweenActivity();
		mBetweenActivity.OpenBetweenActivity(this, "task_photo", new BetweenActivity.BetweenActivityOnBackInterface() {
			
			@Override
			public void onBackItent(Intent backData) {
				  //判断照片是否翻转
				 String filePath=saveFile.getAbsolutePath();
		         int imageDegree = BaseBitmapUtils.readPictureDegree(saveFile.getAbsolutePath());
		         // The rotated copy gets its own name from System.currentTimeMillis(), so it does
		         // not overwrite the photo at saveFile.
		         String tempPath=FileUtils.getSDCardPath()+"/YoujiYoki/camera/"+System.currentTimeMillis()+".jpg";
		        
		         // The photo is rewritten to tempPath with its EXIF rotation applied. filePath
		         // stays the photo as taken unless this reports success.
		         boolean isRotated =  BitmapUtils.rotaingImageView(imageDegree, saveFile.getAbsolutePath(),tempPath);
		        
		         if(isRotated){
		        	 filePath=tempPath;
		         }
				
				setLocalPathImage(filePath);
			}
		}, saveFile.getAbsolutePath());
	}

	private void startGallery() {
		// The picked image comes back through onActivityResult under INTENT_REQUEST_GALLERY.
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		startActivityForResult(intent, INTENT_REQUEST_GALLERY);
	}
	
	private void showImageBrowserActivity() {
		Intent mImageBrowserIntent = new Intent(this, ImageBrowserMainActivity.class);
		mImageBrowserIntent.putExtra("max_image_selected_count", 1);
		startActivityForResult(mImageBrowserIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored, leaving the current picture as it
		// is.
		if (resultCode == RESULT_OK && requestCode == INTENT_REQUEST_GALLERY) {
			if (data != null) {
				setLocalImage(data.getData());
            }
		}
	}
	
	@SuppressLint("NewApi")
	private void setLocalImage(Uri uri){
		// From KITKAT on, the Uri is resolved to a file path through ImageUriUtils; below that,
		// the Uri's path part is used as the file path.
		String picPath = uri.getPath();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			picPath = ImageUriUtils.getPath(this, uri);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 3;
		// Decoded the same way as in initView. The note stores the resolved file path, not the
		// Uri.
		unscaledBitmap = BitmapFactory.decodeFile(picPath, opts);
		mImageBg.setImageBitmap(unscaledBitmap);
		mNoteItem.setPicPath(picPath);
		mAddImageBtn.setVisibility(View.GONE);
		mAddText.setVisibility(View.GONE);
	}

	/**
	 * Same as setLocalImage, but for a file path that is already known, such as a camera photo.
	 */
	private void setLocalPathImage(String picPath){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 3;
		unscaledBitmap = BitmapFactory.decodeFile(picPath, opts);
		mImageBg.setImageBitmap(unscaledBitmap);
		mNoteItem.setPicPath(picPath);
		mAddImageBtn.setVisibility(View.GONE);
		mAddText.setVisibility(View.GONE);
	}
	
	private void saveStreetView(){
		// Writes the whole note, including any picPath set on this screen.
		YokiDBUtils.getInstance().saveNoteItemModel(mNoteItem);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume call is paired with the onPause call below for the analytics session.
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
		// The bitmap shown in mImageBg is released and the layout background cleared only once the
		// activity is destroyed; any failure here is only logged.
		try {
			if (unscaledBitmap!=null && !unscaledBitmap.isRecycled()) {
				unscaledBitmap.recycle();
				unscaledBitmap = null;
			}
			if (mBgLayout!=null) {
				mBgLayout.setBackgroundDrawable(null);
				mBgLayout = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
