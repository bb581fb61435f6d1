/*
 * Extends CustomTextView and applies the typeface returned by IconFontHelper.getTypeFace when each
 * instance is built. It adds setCustomContentDescription for setting accessibility labels.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.util.AttributeSet;

import com.dordetia.myflight.Utils.IconFontHelper;

public class IconFontTextView extends CustomTextView {
    public IconFontTextView(Context context) {
        super(context);
        // The typeface is skipped in the layout editor preview. The three-argument constructor has
        // no such check and sets it there too.
        if (isInEditMode()) return;
        setTypeface(IconFontHelper.getTypeFace(context));
        // Only instances built in code start with an empty content description.
        setContentDescription("");
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        setTypeface(IconFontHelper.getTypeFace(context));
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(IconFontHelper.getTypeFace(context));
    }

    public void setCustomContentDescription(String desc) {
        setContentDescription(desc);
    }
}
