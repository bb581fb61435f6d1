package com.dordetia.myflight.Base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment screen built in two steps: inflaterLayout makes the root view, kept in view, and
 * initView binds it, both once; a later call hands the kept view back, detached from its old
 * parent. A null root shows nothing and skips initView.
 */
public abstract class _NewAbstractFragment extends _AbstractFragment {

    protected View view;

    protected abstract View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflaterLayout(inflater, container, savedInstanceState);
            if (view != null) {
                initView(view);
            }
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
