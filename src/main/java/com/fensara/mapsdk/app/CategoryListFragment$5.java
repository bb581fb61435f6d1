package com.fensara.mapsdk.app;

import android.view.View;
import android.widget.Button;

import com.zenmeria.pmpmap.ui.KeyboardEditText;
import com.zenmeria.pmpmapsdk.R;

class CategoryListFragment$5 implements KeyboardEditText.KeyboardListener {
    final CategoryListFragment fragment;

    CategoryListFragment$5(CategoryListFragment categoryListFragment) {
        this.fragment = categoryListFragment;
    }

    @Override
    public void onKeyboardStateChanged(KeyboardEditText keyboardEditText, boolean keyboardShown) {
        if (keyboardShown) {
            this.fragment.searchHintButton.setVisibility(View.GONE);
            return;
        }
        // On hide, focus is dropped. The placeholder shows only when the field is empty; otherwise
        // the overlay shows blank text over the typed query.
        this.fragment.searchEditText.clearFocus();
        Button button;
        String text;
        if (this.fragment.searchEditText.getText().length() > 0) {
            button = this.fragment.searchHintButton;
            text = "";
        } else {
            button = this.fragment.searchHintButton;
            text = this.fragment.getString(R.string.PMPMAP_SEARCH_GATE_PLACEHOLDER);
        }
        button.setText(text);
        this.fragment.searchHintButton.setVisibility(View.VISIBLE);
    }
}
