/*
 * Binds the smart parking header of an activity's layout: a back icon, a title and a close icon.
 * Both constructors look up the three views and then call set. set fills the title and its content
 * description, hides back or close according to a type constant, and makes both icons finish the
 * activity. The activity is held through a WeakReference, so the click listeners do not keep it
 * reachable.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;

import java.lang.ref.WeakReference;

public class SmartParkingHeaderWrapper {

    private WeakReference<Activity> ref;

    private IconFontTextView back;
    private AppCompatTextView title;
    private IconFontTextView close;

    /**
     * Any type other than SHOW_TITLE_CLOSE or SHOW_BACK_TITLE hides nothing, so it behaves like
     * SHOW_ALL.
     */
    public static final int SHOW_ALL             = 1;
    public static final int SHOW_TITLE_CLOSE     = 2;
    public static final int SHOW_BACK_TITLE      = 3;


    /**
     * Resolves the string resource to text through the activity, then shares set with the
     * plain-text constructor.
     */
    public SmartParkingHeaderWrapper(@NonNull Activity act, @StringRes int stringId, int type){
        back       = (IconFontTextView) act.findViewById(R.id.iftv_smart_parking_header_back);
        title      = (AppCompatTextView) act.findViewById(R.id.tv_smart_parking_header_title);
        close      = (IconFontTextView) act.findViewById(R.id.iftv_smart_parking_header_close);

        String text = act.getString(stringId);

        set(act,text,type);
    }

    public SmartParkingHeaderWrapper(@NonNull Activity act, String text, int type){
        back       = (IconFontTextView) act.findViewById(R.id.iftv_smart_parking_header_back);
        title      = (AppCompatTextView) act.findViewById(R.id.tv_smart_parking_header_title);
        close      = (IconFontTextView) act.findViewById(R.id.iftv_smart_parking_header_close);

        set(act,text,type);
    }

    /**
     * The activity must already hold the header views, because set dereferences back, title and
     * close without null checks.
     */
    private void set(@NonNull Activity act, String text, int type){
        ref = new WeakReference<>(act);

        title.setText(text);
        title.setContentDescription(text);

        // Hidden icons keep their click listeners, but a GONE view cannot receive taps.
        if(type == SmartParkingHeaderWrapper.SHOW_TITLE_CLOSE){
            back.setVisibility(View.GONE);

        }else if(type == SHOW_BACK_TITLE){
            close.setVisibility(View.GONE);
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This finishes only a live activity that is not already finishing. After the
                // first tap, isFinishing is true, so a second quick tap on either icon is ignored.
                if(ref != null && ref.get() != null && !ref.get().isFinishing()){

                    ref.get().finish();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ref != null && ref.get() != null && !ref.get().isFinishing()){
                    ref.get().finish();
                }
            }
        });

    }
}
