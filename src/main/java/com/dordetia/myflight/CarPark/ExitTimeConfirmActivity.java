/*
 * A fragment subclass, despite its Activity name, that supplies no layout because inflaterLayout
 * returns null, binds no views in initView, and returns 0 for both the toolbar and the bottom bar
 * index.
 */
package com.dordetia.myflight.CarPark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base._NewAbstractFragment;

public class ExitTimeConfirmActivity extends _NewAbstractFragment {


    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected int setTopToolBar() {
        return 0;
    }


    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }
}
