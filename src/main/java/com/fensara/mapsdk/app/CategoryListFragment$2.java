package com.fensara.mapsdk.app;

import android.view.View;

import com.fensara.mapsdk.utils.MapUtils;

class CategoryListFragment$2 implements View.OnClickListener {
    final CategoryListFragment fragment;

    CategoryListFragment$2(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // The keyboard is hidden before this fragment alone is popped off the back stack.
        MapUtils.hideKeyboard(this.fragment.getActivity());
        this.fragment.getFragmentManager().popBackStack();
    }
}
