package com.dordetia.myflight.Utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows msg for Toast.LENGTH_LONG; center puts it in the middle of the screen instead of the
     * default place near the bottom.
     */
    public static void showLongMsg(Context context, String msg, boolean center) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
