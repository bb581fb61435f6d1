package com.fensara.mapsdk.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Clear button for the search field: empties the query and keeps the field focused for typing
 * again.
 */
class CategoryListFragment$1 implements View.OnClickListener {
    final CategoryListFragment fragment;

    CategoryListFragment$1(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // Setting empty text also fires the text watcher, which empties the filtered list.
        this.fragment.searchEditText.setText("");
        this.fragment.clearButton.setVisibility(View.GONE);
        this.fragment.searchEditText.requestFocus();
        ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.fragment.searchEditText, 1);
    }
}
