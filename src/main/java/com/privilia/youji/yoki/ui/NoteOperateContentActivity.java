/*
 * Lets the user edit the text body of one note item, looked up by the voice path passed in the
 * intent. onCreate loads the item before initView fills the editor from it, so the item is set
 * before any view reads it. The confirm button writes the trimmed text back, saves it through
 * YokiDBUtils, hides the keyboard and issues the update-note command before finishing. The back
 * button finishes without saving.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class NoteOperateContentActivity extends Activity implements View.OnClickListener{

	private ImageView mLeftBtn;
	private TextView mCommitBtn;
	private EditText mEditText;
	private NoteItemModel mNoteItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_operatecontent);
		getIntentData();
		initView();
	}
	
	/**
	 * Must run before initView, which reads the item's content to fill the editor.
	 */
	private void getIntentData() {
		String voicePath = getIntent().getStringExtra("_INTENT_KEY_VOICE_PATH");
		mNoteItem = YokiDBUtils.getInstance().getNoteItem(voicePath);
	}
	
	private void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		
		mCommitBtn = (TextView) findViewById(R.id.rightbtn);
		mCommitBtn.setOnClickListener(this);
		
		mEditText = (EditText) findViewById(R.id.note_operate_content_edittext);
		if (StringUtils.isNotEmptyString(mNoteItem.getContent())) {
			SpannableString spanString = new SpannableString(mNoteItem.getContent());
			// Enlarges only the first character to 1.5 times normal size; the non-empty check
			// above guarantees the range 0 to 1 exists. INCLUSIVE_EXCLUSIVE lets text typed in
			// front of that character take the larger size too.
			spanString.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mEditText.append(spanString);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.rightbtn:
			commitNoteItem();
			finish();
			break;

		default:
			break;
		}
	}
	
	private void commitNoteItem() {
		String content = mEditText.getText().toString().trim();
		if (StringUtils.isEmptyString(content)) {
			// Empty or whitespace-only input is stored as the literal four-letter string "null",
			// not as an empty value.
			content = "null";
		}
		mNoteItem.setContent(content);
		YokiDBUtils.getInstance().saveNoteItemModel(mNoteItem);
		InputSoftUtils.hideInputKeyWord(mEditText);
		// The command receives the same object that was just saved, so it carries the new content.
		CommandsCenter.execute(CommandIds.COMMAND_UPDATE_NOTEITEM, new Object[]{mNoteItem});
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
