package com.fensara.mapsdk.app;

import android.view.View;

class DurationFilterFragment$6 implements View.OnClickListener {

    final  DurationFilterFragment fragment;


    DurationFilterFragment$6(DurationFilterFragment parent) {

        fragment = parent;

    }

    @Override
    public void onClick(View view) {
        fragment.confirm();
    }
}
