/*
 * Sends a note's voice recording by email through any app that handles a send intent. The item is
 * looked up by the voice path in the intent. The address typed in the field becomes the sole
 * recipient, and the file at the item's voice path is attached. The body lists title and content
 * when they are present. After the send intent launches, the keyboard is hidden and the screen
 * closes. The second button only shows a toast.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class NoteSendEmailActivity extends Activity implements View.OnClickListener{

	private ImageView mLeftBtn;
	private LinearLayout mCommitBtn;
	private ClearEditText mEditText;
	private LinearLayout mBaiduCloudBtn;
	
	/**
	 * Only read inside sendEmail, for the voice path, title and content.
	 */
	private NoteItemModel mNoteItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_sendemail);
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		String voicePath = getIntent().getStringExtra("_INTENT_KEY_VOICE_PATH");
		mNoteItem = YokiDBUtils.getInstance().getNoteItem(voicePath);
	}
	
	private void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		
		mCommitBtn = (LinearLayout) findViewById(R.id.note_send_email_commitbtn);
		mCommitBtn.setOnClickListener(this);
		
		mEditText = (ClearEditText) findViewById(R.id.note_send_email_edittext);
		mBaiduCloudBtn = (LinearLayout) findViewById(R.id.note_sendto_baiducloud);
		mBaiduCloudBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.note_send_email_commitbtn:
			sendEmail();
			break;
		case R.id.note_sendto_baiducloud:
			// Only a toast; nothing is uploaded or sent for this button.
			Toast.makeText(this, "该功能即将开通！", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	private void sendEmail() {
		String email = mEditText.getText().toString().trim();
		// A blank or whitespace-only address does nothing: no intent, no message, and the screen
		// stays open.
		if (StringUtils.isNotEmptyString(email)) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			File file = new File(mNoteItem.getVoicePath());
			// A generic binary MIME type, so the attachment is offered as plain bytes rather than
			// as a known audio format.
			intent.setType("application/octet-stream"); 
			String[] emailReciver = new String[]{email};
			// EXTRA_EMAIL takes an array, here holding just the one typed address.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);  
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "YoujiYoki");  
			StringBuilder builder = new StringBuilder();
			builder.append("分享\n");
			// Each of title and content adds a labelled line only when non-empty. With a title but
			// no content, the body is the header line plus the title line.
			if (StringUtils.isNotEmptyString(mNoteItem.getTitle())) {
				builder.append("标题：");
				builder.append(mNoteItem.getTitle());
				builder.append("\n");
			}
			if (StringUtils.isNotEmptyString(mNoteItem.getContent())) {
				builder.append("内容：");
				builder.append(mNoteItem.getContent());
				builder.append("\n");
			}
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));  
			intent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString()); 
			startActivity(intent);
			
			InputSoftUtils.hideInputKeyWord(mEditText);
			// finish runs right after startActivity, so this screen is gone when the user returns
			// from the mail app.
			finish();
		}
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
	}
}
