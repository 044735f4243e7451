/*
 * Replacement for andbase's wheel picker (working replacement): a vertical wheel View that shows
 * getVisibleItems() rows of the adapter's strings, the current item in the middle row over the
 * centre selection drawable. Dragging or flinging changes the current item; a cyclic wheel wraps
 * around. Item height = value text size + additional item height (px).
 */
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class AbWheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocity;
    private AbWheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private int additionalItemHeight;
    private int valueTextSize = 24;
    private Drawable centerSelectDrawable;
    // px the rows sit below their rest place while dragging; kept within half an item
    private int offset;
    private int lastY;
    private int lastScrollY;

    public AbWheelView(Context context) {
        this(context, null);
    }

    public AbWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(AbWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public AbWheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count > 0) {
            index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        }
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setAdditionalItemHeight(int height) {
        additionalItemHeight = height;
        requestLayout();
        invalidate();
    }

    public void setValueTextSize(int size) {
        valueTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setCenterSelectDrawable(Drawable drawable) {
        centerSelectDrawable = drawable;
        invalidate();
    }

    public int getItemHeight() {
        return valueTextSize + additionalItemHeight;
    }

    public int getVisibleItems() {
        return VISIBLE_ITEMS;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        int top = (getHeight() - h) / 2;
        if (centerSelectDrawable != null) {
            centerSelectDrawable.setBounds(0, top, getWidth(), top + h);
            centerSelectDrawable.draw(canvas);
        }
        int count = count();
        paint.setTextSize(valueTextSize);
        for (int i = -VISIBLE_ITEMS / 2 - 1; count > 0 && i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text != null) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                float centreY = top + i * h + offset + h / 2f;
                canvas.drawText(text, getWidth() / 2f, centreY - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return true;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            move(y - lastY);
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocity.computeCurrentVelocity(1000);
            int vy = (int) velocity.getYVelocity();
            velocity.recycle();
            velocity = null;
            lastScrollY = 0;
            if (Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                scroller.fling(0, 0, 0, vy, 0, 0, -1000000, 1000000);
            } else {
                scroller.startScroll(0, 0, 0, -offset, 200);
            }
            invalidate();
            break;
        }
        return true;
    }

    // moves the rows by dy px; whole items past the middle change the current item
    private void move(int dy) {
        int h = getItemHeight();
        int count = count();
        offset += dy;
        while (offset > h / 2 && (cyclic || currentItem > 0)) {
            offset -= h;
            currentItem = (currentItem - 1 + count) % count;
        }
        while (offset < -h / 2 && (cyclic || currentItem < count - 1)) {
            offset += h;
            currentItem = (currentItem + 1) % count;
        }
        if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == count - 1 && offset < 0)) {
            offset = 0;
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset() || count() == 0) {
            return;
        }
        int y = scroller.getCurrY();
        move(y - lastScrollY);
        lastScrollY = y;
        if (scroller.isFinished() && offset != 0) {
            // settle on the nearest item
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -offset, 200);
        }
        invalidate();
    }
}
