package com.dordetia.myflight.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that builds its content once, in initViews, when it is created; subclasses
 * inflate their layout into contentView there.
 */
public abstract class SimpleLinearLayout extends LinearLayout {

    protected Context mContext;
    protected View contentView;

    public SimpleLinearLayout(Context context) {
        this(context, null);
    }

    public SimpleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    protected abstract void initViews();
}
