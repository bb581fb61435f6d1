// Stand-in for the lcodecore fork's StickyRecyclerHeadersDecoration (not served): draws the
// adapter's section headers before the first item of each section, the current section's header
// held at the list's start edge until the next one pushes it away. Works for vertical and
// horizontal LinearLayoutManager lists.
package com.lcodecore.extextview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Caches one measured header view per header id and reserves its width or height before each
 * section's first item. When drawing, it places each section's header just before that item, pins
 * the first visible child's header at the start edge and lets the next section's header push it
 * off.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter adapter;
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** Drops the cached header views, so they are built again for the adapter's current data. */
    public void invalidateHeaders() {
        headers.clear();
    }

    private static boolean horizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private boolean startsSection(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            boolean across = horizontal(parent);
            int width = across ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int height = across ? View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(width, height);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount() && startsSection(position)) {
            View header = header(parent, position);
            if (horizontal(parent)) {
                outRect.left = header.getWidth();
            } else {
                outRect.top = header.getHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean across = horizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() || (i > 0 && !startsSection(position))) {
                continue;
            }
            View header = header(parent, position);
            int size = across ? header.getWidth() : header.getHeight();
            int start = (across ? child.getLeft() : child.getTop()) - (startsSection(position) ? size : 0);
            if (i == 0) {
                start = Math.max(0, start);
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View later = parent.getChildAt(j);
                    int laterPosition = parent.getChildAdapterPosition(later);
                    if (laterPosition != RecyclerView.NO_POSITION && laterPosition < adapter.getItemCount()
                            && adapter.getHeaderId(laterPosition) != adapter.getHeaderId(position)) {
                        start = Math.min(start, (across ? later.getLeft() : later.getTop()) - size - size);
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(across ? start : 0, across ? 0 : start);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
