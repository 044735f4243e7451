/*
 * Dialog that shows a block of text, a caller-supplied action button and an optional cancel
 * button. The five-argument constructor sets the layout, stores the text, button label, click
 * listener and cancel visibility, then binds them in initView. The action button runs only the
 * caller's listener, while cancel dismisses the dialog.
 */
package com.privilia.youji.yoki.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privilia.youji.yoki.R;

/**
 * 大段内容提示对话框
 *
 */
public class BigContentDialog extends Dialog {

    private TextView mContentText;

    private View.OnClickListener mDelBtnClick;

    private Button mDelBtn;

    private Button mCancelBtn;

    private Context mContext;

    private String mContentStr;

    private String mBtnText;

    private int leftBtnVisible;

    /**
     * Only stores the context; no layout is set and initView is not run, so every view field stays
     * null.
     */
    public BigContentDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BigContentDialog(Context context, String str, String btnText, View.OnClickListener delBtnCilk, int leftVisible) {
        // setContentView must run before initView, because findViewById resolves ids inside this
        // layout.
        super(context, R.style.deldialog_style);
        setContentView(R.layout.big_content_dialog);
        this.mContext = context;
        this.mContentStr = str;
        this.mDelBtnClick = delBtnCilk;
        this.mBtnText = btnText;
        this.leftBtnVisible = leftVisible;

        initView();
    }

    private void initView() {
        mDelBtn = (Button) findViewById(R.id.deldialog_delbtn);
        mDelBtn.setText(mBtnText);
        // The dialog does not close itself on this tap; the caller's listener must dismiss it if
        // needed.
        mDelBtn.setOnClickListener(mDelBtnClick);

        mCancelBtn = (Button) findViewById(R.id.deldialog_cancelbtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // leftBtnVisible goes straight to setVisibility, so callers pass View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        mCancelBtn.setVisibility(leftBtnVisible);

        mContentText = (TextView) findViewById(R.id.deldialog_content);
        mContentText.setText(mContentStr);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
