package com.lcodecore.extextview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderProvider {

    /**
     * Returns header for item at {@code position}.
     *
     * @param parent recyclerView itself
     * @param position position of the item which header is returned
     * @return header positioned above list item at {@code position}. {@code null} if there is no header.
     */
    View getHeader(RecyclerView parent, int position);

    /**
     * Mark header as invalid so it is recreated on next request.
     */
    void invalidate();

}
