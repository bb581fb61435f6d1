package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The promotion banner at the head of the promotion list, a ViewPager.
 */
public class PromotionViewPager extends ViewPager {

    public PromotionViewPager(Context context) {
        super(context);
    }

    public PromotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
