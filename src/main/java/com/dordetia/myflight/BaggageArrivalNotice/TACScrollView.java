/*
 * A ScrollView subclass that adds no behaviour, only constructors for creating it in code and from
 * layouts.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view type that ScrollListener's callback names.
 */
public class TACScrollView extends ScrollView {

    public TACScrollView(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML calls this two-argument constructor.
     */
    public TACScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
