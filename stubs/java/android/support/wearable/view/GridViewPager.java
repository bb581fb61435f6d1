// Stand-in for the wearable support library's GridViewPager (not served): shows one page of its adapter's
// grid at a time; a swipe sideways moves to the next or previous column, a swipe up or down to the next or
// previous row. The pages next to the current one are kept, the others dropped.
package android.support.wearable.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private static final class Item {
        final int row;
        final int column;
        final Object object;

        Item(int row, int column, Object object) {
            this.row = row;
            this.column = column;
            this.object = object;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final int touchSlop;
    private GridPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentRow;
    private int currentColumn;
    private float downX;
    private float downY;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dropItems(true);
            populate();
        }
    };

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            dropItems(true);
        }
        this.adapter = adapter;
        currentRow = 0;
        currentColumn = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    private boolean wanted(int row, int column) {
        return (row == currentRow && Math.abs(column - currentColumn) <= 1)
                || (Math.abs(row - currentRow) == 1 && column == columnForRow(row));
    }

    private int columnForRow(int row) {
        int column = adapter.getCurrentColumnForRow(row, currentColumn);
        return Math.max(0, Math.min(column, adapter.getColumnCount(row) - 1));
    }

    private void dropItems(boolean all) {
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (all || !wanted(item.row, item.column)) {
                adapter.destroyItem(this, item.row, item.column, item.object);
                it.remove();
            }
        }
        if (all) {
            adapter.finishUpdate(this);
        }
    }

    /** Adds the current page and its neighbours (once the pager is in a window, so pages find it by id). */
    private void populate() {
        if (adapter == null || !isAttachedToWindow()) {
            return;
        }
        int rows = adapter.getRowCount();
        currentRow = Math.max(0, Math.min(currentRow, rows - 1));
        currentColumn = rows == 0 ? 0 : Math.max(0, Math.min(currentColumn, adapter.getColumnCount(currentRow) - 1));
        dropItems(false);
        for (int row = currentRow - 1; row <= currentRow + 1; row++) {
            if (row < 0 || row >= rows) {
                continue;
            }
            int columns = adapter.getColumnCount(row);
            for (int column = 0; column < columns; column++) {
                if (wanted(row, column) && find(row, column) == null) {
                    items.add(new Item(row, column, adapter.instantiateItem(this, row, column)));
                }
            }
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private Item find(int row, int column) {
        for (Item item : items) {
            if (item.row == row && item.column == column) {
                return item;
            }
        }
        return null;
    }

    /**
     * Jumps straight to the page and reports a single onPageScrolled with zero offsets, then the
     * idle state 0. The library's GridViewPager animates the scroll, reporting offsets as it goes
     * and passing through the dragging and settling states.
     */
    private void moveTo(int row, int column) {
        if (row == currentRow && column == currentColumn) {
            return;
        }
        currentRow = row;
        currentColumn = column;
        populate();
        if (listener != null) {
            listener.onPageScrolled(row, column, 0, 0, 0, 0);
            listener.onPageSelected(row, column);
            listener.onPageScrollStateChanged(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = 0;
            int y = height * 2;
            for (Item item : items) {
                if (adapter.isViewFromObject(child, item.object)) {
                    x = (item.column - currentColumn) * width;
                    y = (item.row - currentRow) * height;
                    break;
                }
            }
            child.layout(x, y, x + width, y + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeDirection(ev) != 0;
    }

    /** 1 for a sideways swipe this pager can follow, 2 for an up or down one, else 0. */
    private int swipeDirection(MotionEvent ev) {
        if (adapter == null || adapter.getRowCount() == 0) {
            return 0;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy && adapter.getColumnCount(currentRow) > 1) {
            return 1;
        }
        if (dy > touchSlop && dy > dx && adapter.getRowCount() > 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager acts only when the finger lifts, so the page does not follow the finger during
        // the move, unlike the library's pager, which drags the pages with the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int direction = swipeDirection(ev);
            if (direction == 1) {
                int column = currentColumn + (ev.getX() < downX ? 1 : -1);
                if (column >= 0 && column < adapter.getColumnCount(currentRow)) {
                    moveTo(currentRow, column);
                }
            } else if (direction == 2) {
                int row = currentRow + (ev.getY() < downY ? 1 : -1);
                if (row >= 0 && row < adapter.getRowCount()) {
                    moveTo(row, columnForRow(row));
                }
            }
        }
        return true;
    }
}
