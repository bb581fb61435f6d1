/*
 * Adds nothing to CustomTextView; each constructor passes straight through, so this view gets the
 * main typeface set up there.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The member card's name line, a CustomTextView.
 */
public class CompletionTextView extends CustomTextView {

    public CompletionTextView(Context context) {
        super(context);
    }

    public CompletionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
