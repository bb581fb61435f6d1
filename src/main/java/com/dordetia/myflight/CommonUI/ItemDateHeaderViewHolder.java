/*
 * Holds one RecyclerView row and looks up its RotateTextView with id txt_month once, so rebinding
 * the row needs no further lookup.
 */
package com.dordetia.myflight.CommonUI;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordetia.myflight.R;

class ItemDateHeaderViewHolder extends RecyclerView.ViewHolder {
    RotateTextView txt_month;


    public ItemDateHeaderViewHolder(View itemView) {
        super(itemView);
        txt_month = (RotateTextView) itemView.findViewById(R.id.txt_month);

    }
}
