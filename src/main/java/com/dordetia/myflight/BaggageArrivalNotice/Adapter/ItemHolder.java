/*
 * Holds the views of one item row, including icon, name, status, arrow, card and background views,
 * so each row looks them up once and then reuses them.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.CommonUI.IconFontTextView;

class ItemHolder {
    public IconFontTextView txt_icon;
    public TextView txt_name;
    public TextView txt_status;
    public IconFontTextView txt_arrow;
    public LinearLayout ll_all;
    public CardView cv_all;
    public ImageView iv_view_search;
    public View view_content;
    public View view_header_bg;

}
