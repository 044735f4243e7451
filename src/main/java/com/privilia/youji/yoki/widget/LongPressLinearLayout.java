/*
 * Row layout that handles every touch itself and reports to a VoiceAdapter callback with its
 * stored position. A press calls the select callback at once and schedules a long-press callback
 * after the system long-press timeout. Moving beyond a fixed slop or lifting the finger cancels
 * the long press. setItemSelectCallBack must run before the first touch, because a press calls the
 * callback with no null check.
 */
package com.privilia.youji.yoki.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.privilia.youji.yoki.ui.adapter.VoiceAdapter;

public class LongPressLinearLayout extends RelativeLayout {
    /**
     * Slop in pixels, compared with the change in each axis separately.
     */
    private static final int TOUCH_SLOP = 10;
    private boolean isMoved;
    private int mLastMotionX, mLastMotionY;
    private VoiceAdapter.ItemSelectCallBack mItemSelectCallBack;
    private int position;

    /**
     * Runs on the UI thread after the timeout unless a move past the slop or an ACTION_UP removes
     * it first.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        public void run() {
            mItemSelectCallBack.onItemLongCallBack(position);
        }
    };
    /**
     * Empty; posting and removing it has no visible effect.
     */
    private Runnable mClickPressRunnable = new Runnable() {
        public void run() {
        }
    };

    public LongPressLinearLayout(Context context) {
        this(context, null);
    }

    public LongPressLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public LongPressLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemSelectCallBack(
            VoiceAdapter.ItemSelectCallBack mItemSelectCallBack, int position) {
        this.mItemSelectCallBack = mItemSelectCallBack;
        this.position = position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mLastMotionY = y;
            isMoved = false;
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
            postDelayed(mClickPressRunnable, 100);
            //此处为单击事件
            mItemSelectCallBack.onItemSelectCallBack(position);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!isMoved) {
                final int deltaX = mLastMotionX - x;
                final int deltaY = mLastMotionY - y;
                // For example, a press at (50,50) that moves to (62,50) gives deltaX -12, and 12 >
                // 10 marks a move and cancels the long press.
                if (Math.abs(deltaX) > TOUCH_SLOP ||
                        Math.abs(deltaY) > TOUCH_SLOP) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            removeCallbacks(mLongPressRunnable);
            removeCallbacks(mClickPressRunnable);
            break;
        default:
            break;
        }
        // Returning true without calling super consumes every event, so child views never receive
        // touches.
        return true;
    }

}
