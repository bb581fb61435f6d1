/*
 * A red FrameLayout holding one white 13 sp TextView; callers set the message through the public
 * messageText field.
 */
package com.zenmeria.pmpmap.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The bar above the map that says why positioning is off (no Bluetooth, location or network).
 */
public class ErrorHeaderView extends FrameLayout {
    public TextView messageText;

    public ErrorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // 8 dp is converted to pixels by screen density, e.g. density 2.0 gives 16 px on every
        // side; the int cast truncates fractional results.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        messageText.setPadding(padding, padding, padding, padding);
        addView(messageText);
    }
}
