package com.dordetia.myflight.CommonUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog whose layout comes from a resource id given at construction.
 */
public class CustomIOSDialog extends Dialog {

    private int resId;
    private Context context;

    public CustomIOSDialog(Context context, int theme) {
        this(context, theme, 0);
    }

    public CustomIOSDialog(Context context, int theme, int resId) {
        super(context, theme);
        this.context = context;
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set when the dialog is first created, if a layout resId was given at
        // construction.
        if (resId != 0) {
            setContentView(resId);
        }
    }
}
