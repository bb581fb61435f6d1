/*
 * Screen-size and dp helpers plus Glide image cleanup. getScreenSize fills the screen fields in
 * CoreData that getImageviewHeight reads, so it must run first or the height falls back to 150;
 * after it runs, a 1080 px width gives 360.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class LayoutUtils {

    public static void getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        CoreData.SCREEN_HEIGHT_DP = displayMetrics.heightPixels / displayMetrics.density;
        CoreData.SCREEN_WIDTH_DP = displayMetrics.widthPixels / displayMetrics.density;
        // The dp values are converted back to pixels, so 1080 px at density 3.0 gives 360 dp and
        // again 1080 px, with the int cast dropping any fraction.
        CoreData.SCREEN_HEIGHT_PIXEL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CoreData.SCREEN_HEIGHT_DP, context.getResources().getDisplayMetrics());
        CoreData.SCREEN_WIDTH_PIXEL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CoreData.SCREEN_WIDTH_DP, context.getResources().getDisplayMetrics());
    }

    public static int getDpAsPixel(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 is 26.25,
        // plus 0.5 is 26.75, which becomes 26.
        return (int) (dp * scale + 0.5f);
    }

    public static int getImageviewHeight() {
        return CoreData.SCREEN_WIDTH_PIXEL == 0 ? 150 : CoreData.SCREEN_WIDTH_PIXEL / 3;
    }

    public static void clearImageViewDrawable(ImageView img) {
        if (img != null && img.getDrawable() != null) {
            try {
                Glide.clear(img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
