/*
 * Text view that draws its text with the icon font from IconFontHelper and clears its content
 * description.
 */
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon text.
 */

public class IconFontTextView extends CustomTextView {
    public IconFontTextView(Context context) {
        super(context);
        // Skipped in the layout preview, where assets may not load.
        if (isInEditMode()) return;
        setTypeface(IconFontHelper.getTypeFace(context));
        setContentDescription("");
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        setTypeface(IconFontHelper.getTypeFace(context));
        setContentDescription("");
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor has no edit-mode check, so it loads the font in the preview too.
        setTypeface(IconFontHelper.getTypeFace(context));
        setContentDescription("");
    }

    /**
     * Lets callers set a description after the constructor cleared it.
     */
    public void setCustomContentDescription(String contentDescription) {
        setContentDescription(contentDescription);
    }
}
