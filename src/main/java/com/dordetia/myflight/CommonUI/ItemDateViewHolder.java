/*
 * Caches the views of one date cell so StickyHeadersAdapter can bind them without repeated id
 * lookups.
 */
package com.dordetia.myflight.CommonUI;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;
import com.dordetia.myflight.R;

class ItemDateViewHolder extends RecyclerView.ViewHolder {

    MsgView mv_view;
    LinearLayout ll_all;
    RelativeLayout rl_date;
    CustomTextView tv_view_date_week,
            tv_view_date_day, tv_read_view;

    public ItemDateViewHolder(View itemView) {
        super(itemView);
        mv_view = itemView.findViewById(R.id.mv_view);
        ll_all = itemView.findViewById(R.id.ll_all);
        rl_date = itemView.findViewById(R.id.rl_date);
        tv_view_date_week = itemView.findViewById(R.id.tv_view_date_week);
        tv_view_date_day = itemView.findViewById(R.id.tv_view_date_day);
        tv_read_view = itemView.findViewById(R.id.tv_read_view);
        // setCanRead(false) is applied to the day and week labels only; tv_read_view keeps its
        // default and is given the combined week and day text by the adapter.
        tv_view_date_day.setCanRead(false);
        tv_view_date_week.setCanRead(false);
    }

}
