/*
 * Edits the title of the note item found by the voice path in the intent. The flow matches content
 * editing: the stored title fills a clearable field, and confirm saves the trimmed title, hides
 * the keyboard and issues the update-note command before finishing.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

public class NoteOperateTitleActivity extends Activity implements View.OnClickListener{

	private ImageView mLeftBtn;
	private TextView mCommitBtn;
	private ClearEditText mEditText;
	private NoteItemModel mNoteItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_operatetitle);
		getIntentData();
		initView();
	}
	
	/**
	 * Loaded before initView because initView reads the item's title.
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
		
		mEditText = (ClearEditText) findViewById(R.id.note_operatetitle_edittext);
		if (StringUtils.isNotEmptyString(mNoteItem.getTitle())) {
			// setText replaces whatever the field holds, and unlike the content screen no span is
			// applied.
			mEditText.setText(mNoteItem.getTitle());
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
		String title = mEditText.getText().toString().trim();
		if (StringUtils.isEmptyString(title)) {
			// An empty or whitespace-only title is saved as the literal string "null".
			title = "null";
		}
		mNoteItem.setTitle(title);
		// The item is saved before the update command is issued with it.
		YokiDBUtils.getInstance().saveNoteItemModel(mNoteItem);
		InputSoftUtils.hideInputKeyWord(mEditText);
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
