/*
 * Shows the screen a registered user sees before scanning a baggage tag, with a picture chosen by
 * language and a scan link. Tapping either the picture or the link runs toScanBaggageFragment.
 * That method clears the saved scan text and scan list in shared preferences, then opens the
 * scanner with type "Baggage" and verification type "First". mContext is taken in onCreate, so it
 * is already set before any click can use it, and the picture's drawable is cleared in onDestroy.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class BaggageArrivalReadyRegisterFragment extends _AbstractFragment {
    View V;
    Context mContext;
    LinearLayout ll_all;
    ImageView iv;
    TextView txt_scan;

    @Override
    protected int setShowBottomBarIndex() {
        return 4;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK_READY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_baggage_arrival_notice_ready, container, false);
        findView(V);

        setListener();
        return V;
    }

    private void setListener() {
        txt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScanBaggageFragment();
            }
        });

        // The picture and the link share one action, so a tap on either starts the scan.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScanBaggageFragment();
            }
        });
    }

    private void findView(View V) {
        ll_all = V.findViewById(R.id.ll_all);
        iv = V.findViewById(R.id.iv);
        txt_scan = V.findViewById(R.id.txt_scan);

        // Pick the image matching the current language
        String locale = LocaleManger.getCurrentLanguage(getActivity(), 0);
        // Only "tc" and "sc" get their own picture; any other language value falls back to the en
        // drawable.
        if (locale.equals("tc")) {
            Glide.with(this).load(R.drawable.baggage_ready_tc).into(iv);
        } else if (locale.equals("sc")) {
            Glide.with(this).load(R.drawable.baggage_ready_sc).into(iv);
        } else {
            Glide.with(this).load(R.drawable.baggage_ready_en).into(iv);
        }

        CommonHKIA.changeViewSize(getActivity(), ll_all);
    }

    public void toScanBaggageFragment() {
        //========== Set Extra data ==========
        //Reset saved data
        SharedPreferencesUtils.setBaggageScanDataEdit(mContext, "");
        SharedPreferencesUtils.setBaggageScanDataList(mContext, new ArrayList<>());

        Bundle args = new Bundle();
        args.putString("type", "Baggage");
        args.putString("verificationType", "First");

        ScannerFragment newFragment = new ScannerFragment();
        newFragment.setArguments(args);
        ((MainActivity) getActivity()).addFragment(newFragment);
    }


    @Override
    public void onDestroy() {
        // iv stays null if the view was never created, so the check skips clearing it in that
        // case.
        if (iv != null)
            LayoutUtils.clearImageViewDrawable(iv);

        super.onDestroy();
    }
}
