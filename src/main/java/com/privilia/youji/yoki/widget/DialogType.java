/*
 * Pairs each popup and progress dialog mode with the style resource used as its dialog theme and a
 * Chinese description.
 */
package com.privilia.youji.yoki.widget;

import com.privilia.youji.yoki.R;

public enum DialogType {
	POPUPMENU_DIALOG_MODEL(R.style.tt_popupmenu_model_dialog, "弹出菜单模式对话框"),
	POPUPMENU_DIALOG_MODELESS(R.style.tt_popupmenu_modeless_dialog, "弹出菜单非模式对话框"),
	PROGRESS_DIALOG_MODEL(R.style.tt_progress_model_dialog, "进度提示框模式对话框");
	
	final int dialogTypeCode;
	final String dialogTypeString;
	
	/**
	 * No constant uses this; it throws if ever reached.
	 */
	private DialogType(){
		throw new AssertionError();
	}
	
	private DialogType(int code, String typeString){
		this.dialogTypeCode = code;
		this.dialogTypeString = typeString;
	}

	public String getDialogTypeString() {
		return dialogTypeString;
	}

	/**
	 * CustomPopupMenuDialog passes this to the Dialog constructor as its theme.
	 */
	public int getDialogTypeCode() {
		return dialogTypeCode;
	}

}
