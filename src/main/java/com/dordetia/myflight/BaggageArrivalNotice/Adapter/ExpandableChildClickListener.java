package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.view.View;

import java.util.List;

/**
 * Captures its arguments at creation, and the final fields keep them fixed. Each click forwards
 * them unchanged to BaggageArrivalListExpandableAdapter.handleChildClick, with the clicked view
 * added last.
 */
public final class ExpandableChildClickListener implements View.OnClickListener {

    private final int index;

    private final String arg1;

    private final String arg2;

    private final String arg3;

    private final String arg4;

    private final List list1;

    private final List list2;

    private final BaggageArrivalListExpandableAdapter adapter;

    public ExpandableChildClickListener(BaggageArrivalListExpandableAdapter adapter, String s, String s1, String s2, String s3, List list, List list1, int i) {
        this.adapter = adapter;
        this.arg1 = s;
        this.arg2 = s1;
        this.arg3 = s2;
        this.arg4 = s3;
        this.list1 = list;
        this.list2 = list1;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        BaggageArrivalListExpandableAdapter.handleChildClick(this.adapter, this.arg1, this.arg2, this.arg3, this.arg4, this.list1, this.list2, this.index, view);
    }
}
