// Stand-in for contrarywind wheelview's WheelView (not served): a vertical wheel that holds its adapter's
// items, draws the rows around the selected one, scrolls, flings and snaps by touch, and reports the item
// it settles on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final float itemHeight;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    /** Scroll position in pixels: 0 centres item 0, itemHeight centres item 1. */
    private float position;
    private boolean userScroll;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        // The XML attributes go only to View here; the library's WheelView also reads its own
        // styled attributes, such as gravity and text colours, which this stub ignores, so its
        // text size and colours are fixed.
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        itemHeight = textPaint.getTextSize() * 2.2f;
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                position = clamp(position + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(0, (int) position, 0, (int) -vy, 0, 0, (int) minPosition(), (int) maxPosition());
                userScroll = true;
                postOnAnimation(settle);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                scrollToPosition(clamp(Math.round(position / itemHeight + rows) * itemHeight));
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        int current = getCurrentItem();
        this.adapter = adapter;
        scroller.forceFinished(true);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        position = (count == 0 ? 0 : Math.min(current, count - 1)) * itemHeight;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        position = clamp(position);
        invalidate();
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        position = clamp(index * itemHeight);
        invalidate();
    }

    /** The index of the item at the centre, within the adapter's range. */
    public int getCurrentItem() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return 0;
        }
        return Math.floorMod(Math.round(position / itemHeight), count);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Reports the current item to the listener. */
    public void onItemSelected() {
        if (listener != null) {
            listener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            scrollToPosition(Math.round(position / itemHeight) * itemHeight);
        }
        return handled || super.onTouchEvent(event);
    }

    private void scrollToPosition(float target) {
        userScroll = true;
        scroller.forceFinished(true);
        scroller.startScroll(0, (int) position, 0, (int) (clamp(target) - (int) position));
        postOnAnimation(settle);
    }

    /** Moves with the scroller each frame; once it stops, snaps to the nearest item and reports it. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                position = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else if (userScroll) {
                float snapped = Math.round(position / itemHeight) * itemHeight;
                if (Math.abs(snapped - position) >= 1) {
                    scrollToPosition(snapped);
                } else {
                    position = snapped; // the scroller stops on a whole pixel, the row may lie between two
                    userScroll = false;
                    onItemSelected();
                }
            }
        }
    };

    private float minPosition() {
        return cyclic ? Integer.MIN_VALUE / 2f : 0;
    }

    private float maxPosition() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        return cyclic ? Integer.MAX_VALUE / 2f : Math.max(0, count - 1) * itemHeight;
    }

    private float clamp(float p) {
        return Math.max(minPosition(), Math.min(maxPosition(), p));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int base = (int) Math.floor(position / itemHeight);
        float fraction = position - base * itemHeight;
        int rows = (int) (getHeight() / itemHeight) / 2 + 2;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int k = -rows; k <= rows; k++) {
            int index = base + k;
            if (cyclic) {
                index = Math.floorMod(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Rows are drawn flat at one size; the library's WheelView draws them as if on a
            // turning drum, squeezed towards the top and bottom.
            float y = centerY + k * itemHeight - fraction;
            boolean selected = Math.abs(y - centerY) < itemHeight / 2;
            textPaint.setColor(selected ? Color.rgb(0x2A, 0x2A, 0x2A) : Color.rgb(0xA8, 0xA8, 0xA8));
            Object item = adapter.getItem(index);
            canvas.drawText(item == null ? "" : item.toString(), centerX, y - textOffset, textPaint);
        }
    }
}
