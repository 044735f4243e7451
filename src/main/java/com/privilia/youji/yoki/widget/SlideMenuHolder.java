/*
 * Lays out a menu child under a content child and moves the content sideways by mOffset to uncover
 * the menu. onInterceptTouchEvent decides whether a horizontal drag belongs to the holder, and
 * onTouchEvent then follows the finger and calls slideTo on release. slideTo sets the target state
 * at once and animates with a Scroller that mSlideRunnable steps every 16 ms, reporting the final
 * state to OnSlideListener; close skips the animation. The child references are taken in
 * onMeasure, so the holder must be measured before any touch or close.
 */
package com.privilia.youji.yoki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * 侧滑菜单容器：第一个子View是左侧菜单，第二个子View是内容（包含语音列表）。
 * 在列表的某一条上向右滑，内容随手指右移露出菜单；松手后超过菜单一半宽度则打开，否则收回。
 * 打开时点击内容区或向左滑关闭。setEnabled(false)时不能滑动。
 */
public class SlideMenuHolder extends ViewGroup {

    private View mMenuView;
    private View mContentView;
    /**
     * Current left edge of the content, 0 (closed) .. menu width (opened).
     */
    private int mOffset;
    /**
     * Target state: it changes when a slide starts, not when the slide ends.
     */
    private boolean isOpened;
    /**
     * Defaults to 0, so no slide can start until setItemCount gives a positive count.
     */
    private int mItemCount;
    /**
     * Down position for the gesture, plus the last x that per-event deltas are measured from.
     */
    private float mDownX, mDownY, mLastX;
    private boolean isDragging;
    /**
     * Minimum travel before a move counts as a drag, scaled for the display.
     */
    private int mTouchSlop;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;

    public interface OnSlideListener {
        public void onSlideCompleted(boolean opened);
    }

    public SlideMenuHolder(Context context) {
        this(context, null);
    }

    public SlideMenuHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    /**
     * Number of list items; a slide only starts on one of them.
     */
    public void setItemCount(int count) {
        mItemCount = count;
    }

    /**
     * 立即收起菜单
     */
    public void close() {
        // Stops any running animation and its frame callback so neither moves the content back
        // afterwards.
        mScroller.forceFinished(true);
        removeCallbacks(mSlideRunnable);
        setOffset(0);
        // The listener fires only if the holder was opened or opening, so a holder that is
        // mid-slide toward open reports false.
        if (isOpened) {
            isOpened = false;
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlideCompleted(false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMenuView = getChildAt(0);
        mContentView = getChildAt(1);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The menu gets the holder's width spec, so it can be narrower, and its height is forced
        // to the holder's.
        measureChild(mMenuView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The content always fills the holder exactly.
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mMenuView.layout(0, 0, mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        // After a relayout an opened holder snaps to the menu's current width; during an animation
        // the current offset is kept.
        if (isOpened && mScroller.isFinished()) {
            mOffset = mMenuView.getMeasuredWidth();
        }
        mContentView.layout(mOffset, 0, mOffset + mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    private void setOffset(int offset) {
        // Moves the content by the difference without a relayout: going from 100 to 150 shifts it
        // by 50.
        mContentView.offsetLeftAndRight(offset - mOffset);
        mOffset = offset;
        // 收起时菜单不可见，也不接收点击
        mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        // Redraws so the menu's clip in drawChild follows the new offset.
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != mMenuView) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Only the part the content has uncovered is drawn, so a see-through content hides the rest.
        canvas.save();
        // With mOffset 0 no part of the menu is drawn.
        canvas.clipRect(0, 0, mOffset, getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each gesture starts fresh; mLastX is reset as well for onTouchEvent.
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            isDragging = false;
            // 打开时点击内容区由这里接管（关闭菜单），菜单本身的点击照常
            return isOpened && mDownX >= mOffset;
        case MotionEvent.ACTION_MOVE:
            // dx is measured from the down point, not from the last event.
            float dx = ev.getX() - mDownX;
            // The move must pass the slop and be more horizontal than vertical; an opened holder
            // takes only leftward moves, a closed one only rightward moves that began on an item.
            // With a slop of 16, dx 20 and dy 5 starts a drag, while dx 20 and dy 25 leaves the
            // event to the children.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                    && (isOpened ? dx < 0 : dx > 0 && isOnItem(mDownX, mDownY))) {
                isDragging = true;
                // Reset so the content follows from here instead of jumping by the slop.
                mLastX = ev.getX();
                // Stops ancestors such as a scrolling parent from taking the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // true only when opened, so a closed holder whose children ignore the down gets no
            // further events of that gesture.
            return isOpened;
        case MotionEvent.ACTION_MOVE:
            // Covers gestures intercepted on the down (opened, on content), where no drag was
            // flagged yet.
            if (!isDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                isDragging = true;
                mLastX = ev.getX();
            }
            if (isDragging) {
                int offset = mOffset + (int) (ev.getX() - mLastX);
                // Clamped to [0, menu width]: with width 240 and offset 230, a move of +30 gives
                // 240.
                setOffset(Math.max(0, Math.min(mMenuView.getWidth(), offset)));
                mLastX = ev.getX();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A tap (no drag) on the content of an opened holder closes it.
            slideTo(isDragging && mOffset > mMenuView.getWidth() / 2);
            isDragging = false;
            return true;
        default:
            return true;
        }
    }

    /**
     * True when (x, y) is over one of the first mItemCount rows of the list inside the content.
     */
    private boolean isOnItem(float x, float y) {
        AbsListView list = findList(mContentView);
        if (list == null) {
            // Without a list, any positive item count lets a slide start anywhere.
            return mItemCount > 0;
        }
        int[] holder = new int[2];
        int[] listPos = new int[2];
        getLocationInWindow(holder);
        list.getLocationInWindow(listPos);
        // Converts holder coordinates to list coordinates through the window positions of both
        // views; pointToPosition returns -1 off any row.
        int position = list.pointToPosition((int) x + holder[0] - listPos[0], (int) y + holder[1] - listPos[1]);
        return position >= 0 && position < mItemCount;
    }

    /**
     * Depth-first search that returns the first AbsListView it finds, the given view itself
     * included.
     */
    private AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void slideTo(boolean open) {
        // Set first, so onLayout and the listener see the target state.
        isOpened = open;
        int target = open ? mMenuView.getWidth() : 0;
        // Animates for 250 ms from the current offset, so a half-dragged content continues from
        // where it was released.
        mScroller.startScroll(mOffset, 0, target - mOffset, 0, 250);
        // Prevents two frame loops from running at once.
        removeCallbacks(mSlideRunnable);
        post(mSlideRunnable);
    }

    private Runnable mSlideRunnable = new Runnable() {
        @Override
        public void run() {
            // Applies the interpolated offset for this frame.
            if (mScroller.computeScrollOffset()) {
                setOffset(mScroller.getCurrX());
            }
            if (!mScroller.isFinished()) {
                // Repeats about 60 times a second until the Scroller finishes.
                postDelayed(this, 16);
            } else if (mOnSlideListener != null) {
                // Fires after every slideTo, even when the state did not change, so a drag on a
                // closed holder released below half reports false.
                mOnSlideListener.onSlideCompleted(isOpened);
            }
        }
    };
}
