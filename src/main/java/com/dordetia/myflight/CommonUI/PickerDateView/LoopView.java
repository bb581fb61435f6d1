/*
 * Shows a list of strings as a vertical wheel of five rows, each itemSize pixels high, and draws
 * the centre row between two lines in the dark paint. Drags change totalScrollY directly. Flings,
 * taps and the end of a drag each start a task on a fresh Timer from newTimer, which cancels any
 * earlier one, so at most one animation runs at a time. getSelectItem turns positon plus the
 * rounded scroll into an index, wrapping it when looping and clamping it when not.
 */
package com.dordetia.myflight.CommonUI.PickerDateView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel picker: the item in the middle row is the selected one. Dragging scrolls it, a fling
 * runs on (LoopTimerTask), and when it stops it snaps to the nearest item (MTimer); a tap on
 * another row scrolls to that row (MyTimerTask). The timer tasks post to handler, which redraws
 * and reports the selection to the LoopListener.
 *
 * The scroll position is totalScrollY pixels away from the item positon the wheel started at;
 * one item is lineSpacing * textHeight pixels high (spacingMultiplier * itemHeight, the same
 * values, for the snap).
 */
public class LoopView extends View {

    /**
     * Also sets the measured height, in rows.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Period of every timer task, in milliseconds.
     */
    private static final long TICK_MS = 10;

    final Handler handler;
    /**
     * Grows as the finger moves up, which brings later items to the centre.
     */
    int totalScrollY;
    float lineSpacing = 2.0F;
    int textHeight;
    float spacingMultiplier = 2.0F;
    int itemHeight;
    int positon;
    List<String> arrayList = new ArrayList<>();
    /**
     * Defaults to wrapping; only setNotLoop turns it off.
     */
    boolean isLoop = true;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private LoopListener listener;
    private Timer timer;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(Color.parseColor("#222222"));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(textSize);
        otherPaint.setColor(Color.parseColor("#AAAAAA"));
        otherPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        // Rows are lineSpacing times this height, so 22 px text gives 44 px rows.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        itemHeight = textHeight;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the wheel stops any running fling, snap or tap animation.
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up; clamp keeps a non-looping wheel
                // between its first and last item.
                totalScrollY = clamp((int) (totalScrollY + distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTimer(new LoopTimerTask(LoopView.this, velocityY, newTimer()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A wheel 220 px high with 44 px rows, tapped at y = 200, gives round((200 - 110)
                // / 44) = 2 rows below the centre.
                int rows = Math.round((e.getY() - getHeight() / 2F) / itemSize());
                if (rows != 0 && !arrayList.isEmpty()) {
                    int target = getSelectItem(LoopView.this) + rows;
                    // A non-looping wheel ignores taps on rows past either end of the list.
                    if (isLoop || (target >= 0 && target < arrayList.size())) {
                        startTimer(new MyTimerTask(LoopView.this, target, newTimer()));
                    }
                }
                return true;
            }
        });
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setArrayList(List<String> list) {
        // Null becomes an empty list; the scroll resets, and positon falls back to 0 if the new
        // list is too short for it.
        arrayList = list == null ? new ArrayList<String>() : list;
        totalScrollY = 0;
        if (positon >= arrayList.size()) {
            positon = 0;
        }
        invalidate();
    }

    /**
     * Selects the item at once, without scrolling.
     */
    public void setInitPosition(int position) {
        cancelTimer();
        positon = position;
        totalScrollY = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return getSelectItem(this);
    }

    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        // With positon 3, totalScrollY 100 and rows of 44, the index is 3 + round(2.27) = 5. With
        // 4 items this wraps to 1 when looping, or clamps to 3 otherwise.
        int index = loopView.positon + Math.round(loopView.totalScrollY / loopView.itemSize());
        if (loopView.isLoop) {
            index = ((index % size) + size) % size;
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        return index;
    }

    /**
     * A fling or drag has stopped: snap to the nearest item.
     */
    static void onScrollEnd(LoopView loopView) {
        // The part of the scroll past a whole item, for example 100 % 44 = 12, is handed to
        // MTimer.
        int offset = (int) (loopView.totalScrollY % (loopView.spacingMultiplier * loopView.itemHeight));
        loopView.startTimer(new MTimer(loopView, offset, loopView.newTimer()));
    }

    void handleItemSelected() {
        if (listener != null) {
            listener.onItemSelect(getSelectItem(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // The detector runs first, so a fling has already set timer; a null timer here means a
        // drag ended without a fling and needs a snap.
        if (event.getAction() == MotionEvent.ACTION_UP && timer == null) {
            onScrollEnd(this);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height and lets resolveSize honour the parent's limits.
        int height = (int) (itemSize() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemSize();
        float centerY = getHeight() / 2F;
        float centerX = getWidth() / 2F;
        // These two lines mark the edges of the centre row.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        // steps is the number of whole items scrolled and offset the remainder; half is 3, so
        // seven rows are drawn, one beyond each visible edge to fill partly scrolled rows.
        int steps = (int) (totalScrollY / h);
        float offset = totalScrollY - steps * h;
        int first = positon + steps;
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        for (int k = -half; k <= half; k++) {
            int index = first + k;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + k * h - offset;
            // Only a row within half an item of the centre gets the selected paint.
            Paint paint = Math.abs(y - centerY) < h / 2 ? selectedPaint : otherPaint;
            canvas.drawText(arrayList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so its tasks do not go on after the view is gone.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    float itemSize() {
        return lineSpacing * textHeight;
    }

    private int clamp(int scrollY) {
        if (isLoop || arrayList.isEmpty()) {
            return scrollY;
        }
        // With positon 2, five items and rows of 44, scrolling is held between -88 and 88.
        int min = (int) (-positon * itemSize());
        int max = (int) ((arrayList.size() - 1 - positon) * itemSize());
        return Math.max(min, Math.min(max, scrollY));
    }

    private Timer newTimer() {
        cancelTimer();
        timer = new Timer();
        return timer;
    }

    private void startTimer(java.util.TimerTask task) {
        // Runs at once and then every tick. It uses the timer field, which newTimer sets while the
        // caller's argument is evaluated, before this body runs.
        timer.schedule(task, 0, TICK_MS);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
