/*
 * Shows the app's terms and conditions from a bundled HTML asset and handles their acceptance.
 * onCreateView inflates the layout, findView binds the WebView and the accept button, and setView
 * picks the asset by current language and loads it. Tapping accept logs an event and saves the
 * current app version in preferences. It then empties the fragment stack and opens
 * TutorialFragment with a "fromTNC" flag. While the fragment is between onResume and onStop, the
 * shared CoreData.onBackPress flag is false.
 */
package com.dordetia.myflight.Setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppTNCFragment extends _AbstractFragment {

    Context context;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_TNC;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return -1;
    }

    WebView wv;
    CustomTextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(false);
    }


    @Override
    public void onResume() {
        // The flag is static shared state, so any other code reading it sees false exactly while
        // this screen is resumed.
        CoreData.onBackPress = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        // Restored here rather than in onPause, so it stays false until the fragment is fully
        // stopped.
        CoreData.onBackPress = true;
        super.onStop();
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tnc, container, false);
        // Depends on container being non-null, which holds when the fragment is attached to a
        // parent view.
        context = container.getContext();

        // Must come before setView, which dereferences wv and tv.
        findView();

        setView();

        return rootView;
    }


    public void findView() {
        wv = (WebView) rootView.findViewById(R.id.tnc_wv);
        tv = (CustomTextView) rootView.findViewById(R.id.tnc_btn);
    }


    /**
     * Reads the named asset line by line into one string. readLine drops line terminators, so
     * "<p>a</p>\n<p>b</p>" comes back as "<p>a</p><p>b</p>". Any exception, such as a missing
     * file, is printed and yields an empty string, so the WebView shows a blank page.
     */
    public String getFromAssets(String fileName) {

        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();

            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
            }
            return Result.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The reader is null if open failed, so close is attempted only when it was created.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public void setView() {

        wv.getSettings().setJavaScriptEnabled(true);

        // lang must be non-null for the comparisons below. Any code other than tc, sc, kr or jp,
        // "en" included, falls through to the English file.
        String lang = LocaleManger.getCurrentLanguage(getActivity(), 0);
        String tnc_str = "";
        if (lang.equals("tc")) {
            tnc_str = getFromAssets("hk_tnc_tc.html");
        } else if (lang.equals("sc")) {
            tnc_str = getFromAssets("hk_tnc_sc.html");
        } else if (lang.equals("kr")) {
            tnc_str = getFromAssets("hk_tnc_kr.html");
        } else if (lang.equals("jp")) {
            tnc_str = getFromAssets("hk_tnc_jp.html");
        } else {
            tnc_str = getFromAssets("hk_tnc_en.html");
        }


        // Empty base and history URLs, so relative links in the asset have no base to resolve
        // against.
        wv.loadDataWithBaseURL("", tnc_str, "text/html", "UTF-8", "");

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = getActivity();

                // Clicks can still arrive after the fragment is detached or while the activity is
                // closing. This guard stops the cast and navigation below from running then.
                if (activity == null || activity.isFinishing())
                    return;


                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_TNC_ACCEPT);
                // Storing the current version number is the only acceptance record this method
                // writes.
                SharedPreferencesUtils.setAppVersion(context, CoreData.CURRENT_APP_VESION);

                MainActivity mainActivity = (MainActivity) activity;
                // Removes the top entry first and then the rest, so the tutorial is added to an
                // empty stack.
                mainActivity.removeTopFragment();
                mainActivity.removeAllFragment();

                LogUtils.debug("AppTNCFragment", "to tutorial");

                TutorialFragment switch_f = new TutorialFragment();
                Bundle bd = new Bundle();
                // Marks that the tutorial was reached through terms acceptance rather than from
                // elsewhere.
                bd.putBoolean("fromTNC", true);
                switch_f.setArguments(bd);
                mainActivity.addFragment(switch_f);


            }
        });

    }


}
