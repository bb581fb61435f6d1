/*
 * Configures the shared smart-parking header inside an activity's layout. It looks up the header
 * views, sets the title text and its content description, and hides or shows icons according to
 * one of the SHOW_ constants. Both constructors do the lookups first and then call set, so the
 * activity's content view must already be set. The back and close icons both finish the activity,
 * which is reached through a WeakReference. setAlpha can be called afterwards to make the header
 * background transparent.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;

import java.lang.ref.WeakReference;

/**
 * func : setting toolbar
 */

public class HeaderWrapper {

    /**
     * SHOW_ALL matches no branch in set, so back and close keep the visibility the layout gives
     * them.
     */
    public static final int SHOW_ALL = 1;
    public static final int SHOW_TITLE_CLOSE = 2;
    public static final int SHOW_BACK_TITLE = 3;
    public static final int SHOW_TITLE = 4;
    public static final int SHOW_CONFIRM_TEXT = 5;

    private RelativeLayout root;
    private IconFontTextView back;
    private AppCompatTextView title;
    private IconFontTextView close;
    private CustomTextView confirm;

    private WeakReference<Activity> ref;

    public HeaderWrapper(@NonNull Activity activity, @StringRes int titleId, int show_type) {
        root = activity.findViewById(R.id.root);
        back = activity.findViewById(R.id.iftv_smart_parking_header_back);
        title = activity.findViewById(R.id.tv_smart_parking_header_title);
        close = activity.findViewById(R.id.iftv_smart_parking_header_close);
        confirm = activity.findViewById(R.id.tv_confirm);
        set(activity,activity.getString(titleId), show_type);
    }
    /**
     * Works like the resource constructor, but takes the title as a ready string.
     */
    public HeaderWrapper(@NonNull Activity activity, String titleId, int show_type) {
        root = activity.findViewById(R.id.root);
        back = activity.findViewById(R.id.iftv_smart_parking_header_back);
        title = activity.findViewById(R.id.tv_smart_parking_header_title);
        close = activity.findViewById(R.id.iftv_smart_parking_header_close);
        set(activity,titleId, show_type);
    }

    /**
     * set background transparent
     */
    public void setAlpha() {
        // root is null when the layout has no view with that id, and then the call does nothing.
        if (null != root) {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void set(@NonNull Activity activity, String titleId, int show_type) {
        // The listeners reach the activity only through this weak reference and check that it
        // still exists before finishing it.
        ref = new WeakReference<>(activity);
        title.setText(titleId);
        // The content description is set to the same text so accessibility services read the
        // title.
        title.setContentDescription(titleId);
        // Apart from SHOW_CONFIRM_TEXT, these branches only hide views, so the icons left visible
        // are those the layout shows by default. For example, type 3 hides close and leaves back
        // as it is laid out.
        if (show_type == SHOW_TITLE_CLOSE) { // 2
            back.setVisibility(View.GONE);
        } else if (show_type == SHOW_BACK_TITLE) { // 3
            close.setVisibility(View.GONE);
        } else if (SHOW_TITLE == show_type) { // 4
            close.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        } else if (SHOW_CONFIRM_TEXT == show_type) { // 5
            close.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is skipped when the activity is gone or already finishing, so repeated
                // taps do not finish it twice.
                if (null != ref && null != ref.get() && !ref.get().isFinishing())
                    ref.get
                            ().finish();
            }
        });
        // The close icon behaves exactly like back: both end the activity.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != ref && null != ref.get() && !ref.get().isFinishing())
                    ref.get().finish();
            }
        });
    }
}
