/*
 * Turns an image into a rotary menu: touch events update a rotation angle that onDraw applies
 * around the view centre, and the sector sitting at the top is the selected one. A touch counts as
 * a drag only after it leaves the system touch-slop box. While dragging, each move adds the change
 * in touch angle and reports selection changes and the move. On release the wheel snaps to the
 * centre of the selected sector, and a release without a drag reports the sector under the finger
 * as a tap.
 */
package com.privilia.youji.yoki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 转盘菜单：图片被平分成divCount个扇区，拖动旋转，转到顶部的扇区为当前选中项。
 * Sector i is centred i * (360 / divCount) degrees clockwise from the top when the wheel is unturned.
 */
public class WheelMenu extends ImageView {

    /**
     * The label that follows the wheel; its layout is restored when a drag ends.
     */
    private static WeakReference<TextView> sIsLandText;

    private int mDivCount = 1;
    /**
     * Sector width in degrees, which setDivCount keeps equal to 360 / mDivCount.
     */
    private float mDivAngle = 360;
    /**
     * Wheel rotation in degrees, clockwise.
     */
    private float mAngle;
    /**
     * Index of the sector at the top, kept in 0..mDivCount-1 by mod; it starts at 0 to match an
     * unturned mAngle of 0.
     */
    private int mSelectedPosition;
    private float mLastTouchAngle;
    /**
     * Screen {x, y} of the last ACTION_DOWN, used for the slop test and the direction flag, and
     * handed to onItemMove.
     */
    private int[] mStart = new int[2];
    private boolean isDragging;
    private int mTouchSlop;
    private WheelChangeListener mWheelChangeListener;

    public interface WheelChangeListener {
        /** 选中的扇区改变（拖动中或松手停稳后） */
        public void onSelectionChange(int position);

        /** 点击某个扇区 */
        public void onItemSelect(int position);

        /** 拖动中，start为按下时的屏幕坐标{x, y} */
        public void onItemMove(int rawX, int[] start, boolean isToRight);

        /** 手指抬起 */
        public void onItemUp();
    }

    public WheelMenu(Context context) {
        this(context, null);
    }

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setIsLandText(TextView textView) {
        sIsLandText = new WeakReference<TextView>(textView);
    }

    public void setDivCount(int divCount) {
        mDivCount = divCount;
        // 360f keeps the division in floats, so 7 sectors give about 51.43 degrees rather than 51.
        mDivAngle = 360f / divCount;
    }

    /**
     * 0 removes the image.
     */
    public void setWheelImage(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        mWheelChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotating the canvas instead of the view leaves touch coordinates unrotated for
        // touchAngle; save and restore keep the rotation out of later drawing.
        canvas.rotate(mAngle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float angle = touchAngle(event.getX(), event.getY());
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mStart[0] = rawX;
            mStart[1] = (int) event.getRawY();
            // The wheel does not move on down; this angle is only the base for the first counted
            // move.
            mLastTouchAngle = angle;
            isDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves inside the slop box on both axes are ignored until a drag starts. Because
            // mLastTouchAngle is not updated meanwhile, the first counted step still includes the
            // movement made inside the box.
            if (!isDragging && Math.abs(rawX - mStart[0]) < mTouchSlop
                    && Math.abs(event.getRawY() - mStart[1]) < mTouchSlop) {
                break;
            }
            isDragging = true;
            // The step is taken the short way round, so crossing the 180 degree line does not jump.
            float delta = angle - mLastTouchAngle;
            // Example: a step from 170 to -170 degrees gives -340, which is corrected to +20.
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            mLastTouchAngle = angle;
            mAngle += delta;
            invalidate();
            // Negating mAngle gives the unturned angle now at the top. With 4 sectors (90
            // degrees), mAngle -100 gives round(1.11) = 1, and mAngle 100 gives -1, which mod
            // turns into 3.
            int position = mod(Math.round(-mAngle / mDivAngle));
            if (position != mSelectedPosition) {
                mSelectedPosition = position;
                if (mWheelChangeListener != null) {
                    mWheelChangeListener.onSelectionChange(position);
                }
            }
            if (mWheelChangeListener != null) {
                // Sent on every counted move, even when the selection has not changed; isToRight
                // is false when rawX equals the start.
                mWheelChangeListener.onItemMove(rawX, mStart, rawX > mStart[0]);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isDragging) {
                // 松手后停在选中扇区的正中
                mAngle = -mSelectedPosition * mDivAngle;
                invalidate();
                TextView isLandText = sIsLandText == null ? null : sIsLandText.get();
                if (isLandText != null) {
                    isLandText.requestLayout();
                }
                if (mWheelChangeListener != null) {
                    mWheelChangeListener.onSelectionChange(mSelectedPosition);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && mWheelChangeListener != null) {
                // Subtracting the rotation maps the touch back onto the unturned wheel before
                // dividing by the sector width; a cancel without a drag reports no tap.
                mWheelChangeListener.onItemSelect(mod(Math.round((angle - mAngle) / mDivAngle)));
            }
            isDragging = false;
            if (mWheelChangeListener != null) {
                mWheelChangeListener.onItemUp();
            }
            break;
        default:
            break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the later
        // MOVE and UP events.
        return true;
    }

    /**
     * Angle of a point around the view centre, in degrees clockwise from the top.
     */
    private float touchAngle(float x, float y) {
        // With screen y growing downwards, atan2(dx, -dy) gives 0 for a point straight above the
        // centre and 90 for one to the right, with results in -180..180.
        return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
    }

    private int mod(int position) {
        // Adding mDivCount before the second % turns Java's negative remainders positive: -1 with
        // 4 sectors gives (-1 + 4) % 4 = 3.
        return ((position % mDivCount) + mDivCount) % mDivCount;
    }
}
