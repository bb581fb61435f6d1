/*
 * Builds a popup at the bottom of the screen holding a wheel of the date labels from
 * DatePickerUtil, fixed at construction. The caller may preselect an entry by index or by date
 * text and then calls show. Ok dismisses the popup and passes the selected label on, while cancel
 * only dismisses it.
 */
package com.dordetia.myflight.Utils.PickerDate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dordetia.myflight.CommonUI.PickerDateView.LoopView;
import com.dordetia.myflight.R;

import java.util.List;

/**
 * A date wheel that rises from the bottom of the screen over DatePickerUtil's dates; ok hands the
 * chosen label to the OnClickOkListener.
 */
public class PopDateHelper {

    public interface OnClickOkListener {
        void onClickOk(String date);
    }

    private final List<String> dates;
    private final LoopView loopView;
    private final PopupWindow popupWindow;
    private OnClickOkListener onClickOkListener;

    public PopDateHelper(Context context, boolean isModify) {
        dates = DatePickerUtil.getDateList(context, isModify);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loop_view, null);
        view.findViewById(R.id.tv_msg).setVisibility(View.GONE);
        loopView = (LoopView) view.findViewById(R.id.lv_dialog_wheel);
        loopView.setNotLoop();
        loopView.setArrayList(dates);
        // Focusable, with a transparent background and outside touches allowed, so a tap outside
        // the popup dismisses it just like cancel.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> popupWindow.dismiss());
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            popupWindow.dismiss();
            if (onClickOkListener != null) {
                // The label is passed on as shown, so picking today yields the date followed by
                // the word for today.
                onClickOkListener.onClickOk(dates.get(loopView.getSelectedItem()));
            }
        });
    }

    public void setOnClickOkListener(OnClickOkListener listener) {
        onClickOkListener = listener;
    }

    public void setCurrentItem(int index) {
        // Clamps to the list: with four entries, 7 selects index 3 and -2 selects 0.
        loopView.setInitPosition(Math.max(0, Math.min(dates.size() - 1, index)));
    }

    /**
     * Selects the entry that shows date (with or without the word for today).
     */
    public void setDateCurrentItem(String date) {
        for (int i = 0; i < dates.size(); i++) {
            // A prefix match lets a bare date find today's entry. The first match wins, and a null
            // or unmatched date leaves the selection alone.
            if (date != null && dates.get(i).startsWith(date)) {
                setCurrentItem(i);
                return;
            }
        }
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
