package com.fensara.mapsdk.app;

import android.view.View;

class DurationFilterFragment$2 implements View.OnClickListener {

    final  DurationFilterFragment fragment;


    DurationFilterFragment$2(DurationFilterFragment parent) {

        fragment = parent;

    }

    @Override
    public void onClick(View view) {
        fragment.decrease(view);
    }
}
