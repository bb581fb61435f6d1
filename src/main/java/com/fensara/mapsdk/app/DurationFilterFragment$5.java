package com.fensara.mapsdk.app;

import android.view.View;

class DurationFilterFragment$5 implements View.OnClickListener {

    final  DurationFilterFragment fragment;


    DurationFilterFragment$5(DurationFilterFragment parent) {

        fragment = parent;

    }

    @Override
    public void onClick(View view) {
        fragment.increase(view);
    }
}
