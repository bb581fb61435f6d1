/*
 * Draws the adapter's index letters in a column at the right edge, above the list items, and
 * divides the height between the two margins into equal rows. On the first draw it also registers
 * a touch listener with the list. A press inside the bar is mapped back to a row the same way,
 * that letter is looked up in the adapter's map, and a LinearLayoutManager scrolls its position to
 * the top. Drawing and touching both rebuild the letters from the map's key order on every call.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The A-Z index down the right edge of a brand list. The list's adapter implements
 * FastScrollRecyclerViewInterface and maps each letter to the position of its first brand;
 * touching or dragging along the index scrolls the list to that letter.
 */
public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float margin;
    private RecyclerView attached;

    public FastScrollRecyclerViewItemDecoration(Context context) {
        // Sizes are given in dp; on a density 2 screen the bar is 48 px wide with 16 px margins.
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        margin = 8 * density;
        textPaint.setColor(Color.parseColor("#1E5AA0"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // The decoration only reaches its list here, so the listener is added on the first draw
        // for each new parent.
        if (attached != parent) {
            attached = parent;
            parent.addOnItemTouchListener(new IndexTouchListener());
        }
        List<String> sections = sections(parent);
        if (sections.isEmpty()) {
            return;
        }
        // Centres each letter horizontally in the bar.
        float x = parent.getWidth() - barWidth / 2;
        float rowHeight = rowHeight(parent, sections.size());
        for (int i = 0; i < sections.size(); i++) {
            // With a height of 500, a margin of 8 and 26 letters, rows are (500 - 16) / 26 ≈ 18.6
            // px. Row i is centred at 8 + 18.6 * (i + 0.5), and subtracting half of ascent plus
            // descent (ascent is negative) puts the letter's middle on that centre.
            float y = margin + rowHeight * (i + 0.5F) - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(sections.get(i), x, y, textPaint);
        }
    }

    /**
     * An adapter without the interface, or a null map, gives no letters, which both hides the bar
     * and stops touches from being claimed.
     */
    private List<String> sections(RecyclerView parent) {
        if (parent.getAdapter() instanceof FastScrollRecyclerViewInterface) {
            HashMap<String, Integer> map = ((FastScrollRecyclerViewInterface) parent.getAdapter()).getMapIndex();
            if (map != null) {
                return new ArrayList<>(map.keySet());
            }
        }
        return new ArrayList<>();
    }

    private float rowHeight(RecyclerView parent, int count) {
        // Callers check for an empty list first, so count is never zero here.
        return (parent.getHeight() - 2 * margin) / count;
    }

    private class IndexTouchListener implements RecyclerView.OnItemTouchListener {
        private boolean tracking;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Only a down inside the bar's width is claimed; returning true sends the rest of that
            // gesture to onTouchEvent.
            if (e.getAction() == MotionEvent.ACTION_DOWN && e.getX() >= rv.getWidth() - barWidth && !sections(rv).isEmpty()) {
                tracking = true;
                scrollTo(rv, e.getY());
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!tracking) {
                return;
            }
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                scrollTo(rv, e.getY());
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                tracking = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private void scrollTo(RecyclerView rv, float y) {
            List<String> sections = sections(rv);
            // This is the reverse of the draw: y = 100 with the numbers above gives (100 - 8) /
            // 18.6 ≈ 4.9, which is row 4. The clamp turns touches above the first row or below the
            // last into the first or last letter.
            int index = (int) ((y - margin) / rowHeight(rv, sections.size()));
            index = Math.max(0, Math.min(sections.size() - 1, index));
            Integer position = ((FastScrollRecyclerViewInterface) rv.getAdapter()).getMapIndex().get(sections.get(index));
            // A letter with no position, or a layout manager other than a LinearLayoutManager,
            // leaves the list where it is; offset 0 puts the item at the top edge.
            if (position != null && rv.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }
    }
}
