/*
 * Shows one shared voice post taken from the intent extra "_uservoicevo". It fills in the country
 * name as the title, the poster's avatar, a date, city and country line, an optional street-view
 * picture, and the post text with its first character enlarged. Tapping the avatar opens the
 * poster's personal room. The street-view button shows the picture, and tapping the picture hides
 * it again.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.TimeUtils;
import com.privilia.youji.yoki.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

public class VoiceDetailActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftBtn;
	
	private UserVoiceVo mUserVoiceVo;
	
	private TextView mTitleText;
	
	private CircleImageView mHeadImageView;
	private TextView mDateLocationText;
	private TextView mStreetViewBtn;
	private ImageView mStreetViewImage;
	private TextView mContentText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_detail);
		// getIntentData must run before initView, because initView reads fields of mUserVoiceVo
		// straight away.
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		// initView dereferences this object without a check, so the extra must be present as a
		// UserVoiceVo.
		mUserVoiceVo = (UserVoiceVo) getIntent().getSerializableExtra("_uservoicevo");
	}
	
	
	private void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.titletext);
		mTitleText.setText(mUserVoiceVo.getCountryName());
		
		mHeadImageView = (CircleImageView) findViewById(R.id.voice_detail_headimage);
		mHeadImageView.setOnClickListener(this);
		AsyncImageLoader.showImageHead(this, mUserVoiceVo.getUserPicId(), mHeadImageView);
		
		mStreetViewImage = (ImageView) findViewById(R.id.voice_detail_streetview_image);
		mStreetViewImage.setOnClickListener(this);
		
		mStreetViewBtn = (TextView) findViewById(R.id.voice_detail_streetview_btn);
		mStreetViewBtn.setOnClickListener(this);
		
		mDateLocationText = (TextView) findViewById(R.id.voice_detail_datelocation);
		mDateLocationText.setText(getTopText(mUserVoiceVo));
		mContentText = (TextView) findViewById(R.id.voice_detail_content);
		// With no street-view picture id, the button and the picture are both hidden. Otherwise
		// the button is shown and the picture is loaded, but the picture keeps its layout
		// visibility until the button is tapped.
		if(StringUtils.isEmptyString(mUserVoiceVo.getStreeViewPicId())){
			mStreetViewBtn.setVisibility(View.GONE);
			mStreetViewImage.setVisibility(View.GONE);
		} else {
			mStreetViewBtn.setVisibility(View.VISIBLE);
			AsyncImageLoader.showImageHead(this, mUserVoiceVo.getStreeViewPicId(), mStreetViewImage);
		}
		if(StringUtils.isEmptyString(mUserVoiceVo.getVoiceWords())){
			mContentText.setText("");
		} else {
			// RelativeSizeSpan 1.5 over range 0..1 draws the first character at 1.5 times the text
			// size, so "Hello" shows an enlarged "H". The emptiness check above keeps index 1 in
			// range. append adds to whatever text the view already holds.
			SpannableString spanString = new SpannableString(mUserVoiceVo.getVoiceWords());
			spanString.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mContentText.append(spanString);
		}
		
	}
	
	private String getTopText(UserVoiceVo item) {
		// Formats the share date's milliseconds as a date only, then joins it with the city and
		// country using single spaces, e.g. "<date> Paris France".
		String timeStr = TimeUtils.getStandardTime(item.getShareDate().getTime(), TimeUtils.FormatTimeType.Date);
		return timeStr + " " + item.getCityName() + " " + item.getCountryName();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.leftbtn:
			finish();
			break;
			
		case R.id.voice_detail_headimage:
			startPersonalRoom();
			break;
			
		case R.id.voice_detail_streetview_btn:
			mStreetViewImage.setVisibility(View.VISIBLE);
			break;
			
		case R.id.voice_detail_streetview_image:
			mStreetViewImage.setVisibility(View.GONE);
			break;
			

		default:
			break;
		}
	}
	
	private void startPersonalRoom() {
		Intent intent = new Intent();
		intent.setClass(this, PersonalRoomActivity.class);
		// Passes the poster's user id. This activity is not finished, so Back returns to the post.
		intent.putExtra("_INTENT_KEY_USERID", mUserVoiceVo.getUserId());
		startActivity(intent);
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
}
