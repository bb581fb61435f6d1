package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dordetia.myflight.Utils.IconFontHelper;

/**
 * The app's text view: the main typeface (its bold cut for bold text), with the accessibility
 * choices of CanReadTextView. IconFontTextView sets the icon font over it.
 */
public class CustomTextView extends CanReadTextView {

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) return;
        boolean bold = getTypeface() != null && getTypeface().isBold();
        Typeface tf = bold ? IconFontHelper.getMainBoldTypeFace(context) : IconFontHelper.getMainTypeFace(context);
        // A missing font file leaves the system typeface in place.
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
