/*
 * A RecyclerView subclass that adds no behaviour of its own: each of its three constructors hands
 * its arguments straight to RecyclerView, so it measures, lays out and scrolls as the base class
 * does.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The flight list of the baggage alert setup, a RecyclerView.
 */
public class FixedRecyclerView extends RecyclerView {

    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
