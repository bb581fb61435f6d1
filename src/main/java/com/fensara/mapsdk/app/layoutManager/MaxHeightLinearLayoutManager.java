/*
 * Lets a RecyclerView grow only up to maxHeight by clamping the height passed to
 * setMeasuredDimension, with width passed through unchanged.
 */
package com.fensara.mapsdk.app.layoutManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * <B>描述：</B>設置 {@link android.support.v7.widget.RecyclerView} 最大高度<BR>
 */
public class MaxHeightLinearLayoutManager extends LinearLayoutManager {

    private Context context;

    /**
     * Zero or less disables the cap; the field starts at 0.
     */
    private int maxHeight;

    public MaxHeightLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public MaxHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public MaxHeightLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }


    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        // With maxHeight 400, a measured height of 600 becomes 400 while 300 stays 300.
        super.setMeasuredDimension(widthSize, this.maxHeight > 0 && heightSize > this.maxHeight ? this.maxHeight : heightSize);
    }

}
