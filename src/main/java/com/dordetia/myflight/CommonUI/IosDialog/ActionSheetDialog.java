/*
 * builder inflates the sheet, wires the cancel row, and creates the dialog pinned to the bottom at
 * full width. addSheetItem appends tappable rows, and show displays the result. builder must run
 * first, because the other methods use dialog and itemsLayout, which stay null until it does. Each
 * row closes the dialog before calling its listener.
 */
package com.dordetia.myflight.CommonUI.IosDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;

/**
 * A sheet of choices that rises from the bottom of the screen, with a cancel row under them.
 * Built by chaining: new ActionSheetDialog(context).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

    /**
     * The only colour, also used when addSheetItem gets null.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.ll_sheet_items);
        // The lambda reads dialog only when clicked, which is after the next line assigns it.
        view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context, R.style.customIOSDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity with a match-parent width makes the sheet span the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds a row; which is the row's number, counted from 1 in the order added.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is taken from the child count before adding, so the first row added gets 1
        // and the third gets 3.
        final int which = itemsLayout.getChildCount() + 1;
        CustomTextView item = (CustomTextView) LayoutInflater.from(context).inflate(R.layout.item_action_sheet, itemsLayout, false);
        item.setText(text);
        item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
        item.setOnClickListener(v -> {
            // The dialog closes even when no listener was given.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(which);
            }
        });
        itemsLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
