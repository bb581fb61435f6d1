/*
 * Subclasses GridViewPager only to store the Context from whichever of its three constructors is
 * used in a field. It overrides no paging behaviour, so it pages exactly like its superclass.
 */
package com.dordetia.myflight;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;

public class CustomGridViewPager extends GridViewPager {
    Context context;

    public CustomGridViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public CustomGridViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }


    public CustomGridViewPager(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
    }
}
