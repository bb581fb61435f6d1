package com.lcodecore.extextview;

import android.support.v7.widget.RecyclerView;

public interface OrientationProvider {

    /**
     * Returns orientation of the linear layout.
     * These integers are defined in the {@link android.widget.LinearLayout} class:
     * VERTICAL = 1 (0x00000001);
     * HORIZONTAL = 0 (0x00000000).
     *
     * @return orientation of the linear layout
     */
    int getOrientation(RecyclerView recyclerView);

    /**
     * Returns whether the layout is in reversed orientation.
     *
     * @return whether the layout is in reversed orientation
     */
    boolean isReverseLayout(RecyclerView recyclerView);

}
