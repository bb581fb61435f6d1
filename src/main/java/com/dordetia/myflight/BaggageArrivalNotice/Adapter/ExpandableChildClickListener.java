/*
 * Click listener for a child row of the expandable baggage list. The constructor captures the
 * row's id, name, code, flight id, two lists and a status, and onClick passes them with the
 * clicked view to the adapter's static handleChildClick. The plain values are fixed at creation,
 * but the two lists are held by reference, so later changes to their contents are seen at click
 * time.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.view.View;

import java.util.List;

public final class ExpandableChildClickListener implements View.OnClickListener {

    private final int status;

    private final String id;

    private final String name;

    private final String code;

    private final String flightId;

    private final List select;

    private final List prefix;

    private final BaggageArrivalListExpandableAdapter adapter;

    public ExpandableChildClickListener(BaggageArrivalListExpandableAdapter adapter, String id, String name, String code, String flightId, List select, List prefix, int status) {
        this.adapter = adapter;
        this.id = id;
        this.name = name;
        this.code = code;
        this.flightId = flightId;
        this.select = select;
        this.prefix = prefix;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        BaggageArrivalListExpandableAdapter.handleChildClick(this.adapter, this.id, this.name, this.code, this.flightId, this.select, this.prefix, this.status, view);
    }
}
