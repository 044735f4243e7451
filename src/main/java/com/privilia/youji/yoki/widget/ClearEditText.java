/*
 * EditText that shows a clear icon in its right compound-drawable slot and empties its text when
 * the icon is tapped. The icon is added or removed whenever focus or text changes, while the other
 * three compound drawables stay in place; touch handling checks that slot's area when the finger
 * lifts.
 */
package com.privilia.youji.yoki.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements TextWatcher {

    /**
     * The icon to show; it is kept here even while it is removed from the compound drawables.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the default EditText look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout may give its own icon as drawableRight; otherwise the system clear icon is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Needed because setCompoundDrawables draws a drawable with its own bounds and does not
        // set intrinsic ones.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The view listens to its own text so the icon follows every edit.
        addTextChangedListener(this);
        // Hidden until the view has both focus and text.
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // The other slots are passed back unchanged, so only the right drawable toggles.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that lifts on the icon area (right padding strip) empties the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // Example: width 300, paddingRight 10 and total right padding 58 make the icon zone x
            // between 242 and 290; the event is consumed, so that lift does not reach the
            // EditText.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // length() covers text that was set before focus arrived.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Runs on every edit; without focus the icon stays hidden, even when text is set in code.
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    /**
     * Required by TextWatcher and does no work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
