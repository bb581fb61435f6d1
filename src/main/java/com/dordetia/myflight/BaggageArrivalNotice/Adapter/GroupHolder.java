/*
 * Holds the views of one group header row: name, airline, and a button layout with its label.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.widget.LinearLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;

class GroupHolder {

    public CustomTextView txt_name;
    public CustomTextView txt_airline;
    public LinearLayout ll_btn;
    public CustomTextView txt_btn;
}
