/*
 * Toast-like dialog with an optional GIF image and a text that can close itself after a set number
 * of seconds. The constructor sets the layout, binds the views and creates a Handler. show() posts
 * a delayed message, and that message calls dismiss(). dismiss() clears any pending message before
 * closing. A duration of zero or less posts nothing, so the dialog stays until it is dismissed.
 */
package com.privilia.youji.yoki.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privilia.youji.yoki.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 气泡样式Toast弹出框:(带图片的情况)  当duration= 0 时手动调用close()/dismiss()方法进行关闭
 *
 */
public class CommonToastDialog extends Dialog {
	private Context mContext;
	private GifImageView mImageView;
	private TextView mContentView;
	private Integer mImageRId;
	private String mContent;
	/**
	 * In seconds; show() multiplies it by 1000 for the Handler delay.
	 */
	private long mDuration;

	private Handler mHandler;

	public CommonToastDialog(Context context, Integer imageRId,
			String content, long duration) {
		super(context, R.style.tt_toast_model_dialog);
		setContentView(R.layout.tt_dialog_common_toast);
		this.mContext = context;
		this.mImageRId = imageRId;
		this.mContent = content;
		this.mDuration = duration;
		initView();
		initHandler();
	}

	public CommonToastDialog(Context context, String content, long duration) {
		// Passing 0 as the image id makes initView hide the image view.
		this(context, 0, content, duration);
	}

	public CommonToastDialog(Context context) {
		// A null image leaves the image view as the layout defines it, and duration 0 disables
		// auto-close.
		this(context, null, null, 0L);
	}

	private void initView() {
		mImageView = (GifImageView) findViewById(R.id.dialog_common_toast_gif);
		// null keeps the layout's image, a positive id loads that resource, and zero or a negative
		// id hides the view.
		if(mImageRId != null){
			if (mImageRId > 0) {
				mImageView.setImageResource(mImageRId);
			} else {
				mImageView.setVisibility(View.GONE);
			}
		}
		mContentView = (TextView) findViewById(R.id.dialog_common_toast_content);
		if (!TextUtils.isEmpty(mContent)) {
			mContentView.setText(mContent);
		}
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that builds the dialog, so
		// construct it on a looper thread such as the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message closes the dialog. dismiss drops a pending timer, so one set for an
				// earlier showing cannot close a later one.
				dismiss();
			}
		};
	}

    /** 建议使用show()方法 */
	@Deprecated
	public void open() {
		show();
		if (mDuration > 0) {
			mHandler.sendEmptyMessageDelayed(0, mDuration * 1000);
		}
	}

    @Override
    public void show() {
        // The guard keeps a repeated show() on a visible dialog from queueing a second timer. For
        // example, duration 3 posts a message delayed by 3000 ms.
        if(!isShowing()){
            super.show();
            if (mDuration > 0) {
                mHandler.sendEmptyMessageDelayed(0, mDuration * 1000);
            }
        }
    }

	/** 建议使用isShowing()方法 */
	@Deprecated
	public boolean isOpened(){
		return isShowing();
	}

	/** 建议使用dismiss()方法 */
	@Deprecated
	public void close() {
		if(isOpened()){
			dismiss();
		}
	}

    @Override
    public void dismiss() {
        // Pending timers are removed even when the dialog is not showing.
        mHandler.removeMessages(0);
        if (isShowing()) {
            super.dismiss();
        }
    }

    /** 建议使用setImageView(Integer imageRId)方法 */
	@Deprecated
	public CommonToastDialog setToastDialogImageView(Integer imageRId) {
		// Only stores the id; the views were already bound in the constructor, so the image shown
		// does not change.
		this.mImageRId = imageRId;
		return this;
	}

    public CommonToastDialog setImageView(Integer imageRId) {
        this.mImageRId = imageRId;
        if(mImageRId != null){
            if (mImageRId > 0) {
                mImageView.setImageResource(mImageRId);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /** 建议使用setContent(String content)方法 */
	@Deprecated
	public CommonToastDialog setToastDialogContent(String content) {
		this.mContent = content;
		return this;
	}

    /**
     * Updates the view at once; null or empty text keeps whatever text is already shown.
     */
    public void setContent(String content) {
        this.mContent = content;
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }
    }

	/**
	 * Read only by show() and open(), so a new duration applies from the next showing.
	 */
	public CommonToastDialog setToastDialogDuration(long duration) {
		this.mDuration = duration;
		return this;
	}

}
