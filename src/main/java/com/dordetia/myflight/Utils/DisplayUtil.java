package com.dordetia.myflight.Utils;

import android.content.Context;

/**
 * Converts between dp, px and sp with the screen's density, rounding to the nearest pixel.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        return LayoutUtils.getDpAsPixel(context, dipValue);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }
}
