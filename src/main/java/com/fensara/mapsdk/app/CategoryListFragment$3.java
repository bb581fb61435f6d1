package com.fensara.mapsdk.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Tapping the hint overlay hides it and hands focus to the real search field.
 */
class CategoryListFragment$3 implements View.OnClickListener {
    final CategoryListFragment fragment;

    CategoryListFragment$3(CategoryListFragment categoryListFragment) {
        this.fragment = categoryListFragment;
    }

    public void onClick(View view) {
        this.fragment.searchHintButton.setVisibility(View.GONE);
        this.fragment.searchEditText.requestFocus();
        ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.fragment.searchEditText, 1);
    }
}
