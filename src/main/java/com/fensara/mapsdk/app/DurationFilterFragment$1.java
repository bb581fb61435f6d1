package com.fensara.mapsdk.app;

import android.view.View;

class DurationFilterFragment$1 implements View.OnClickListener {

    final  DurationFilterFragment fragment;


    DurationFilterFragment$1(DurationFilterFragment parent) {

        fragment = parent;

    }

    @Override
    public void onClick(View view) {
        fragment.reset();
    }
}
