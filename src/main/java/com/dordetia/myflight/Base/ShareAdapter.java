package com.dordetia.myflight.Base;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of MainActivity's share dialog: one line of text per share target, in R.array.share_item
 * order.
 */
public class ShareAdapter extends ArrayAdapter<String> {

    public ShareAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
