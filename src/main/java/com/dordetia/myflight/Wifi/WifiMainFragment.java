/*
 * Shows the Wi-Fi connect screen. The first view creates the shared WifiConnector for a fixed
 * target network, then binds two buttons. changeUIWithStatus draws the top image, button text and
 * loading animation from CoreData.WIFI_CURR_STATUS, and the connector calls it through
 * CoreData.WIFIFRAG on each change. The left button connects when disconnected, offers the system
 * Wi-Fi settings when connected, and does nothing while connecting; the right button closes the
 * screen. onDestroy clears CoreData.WIFIFRAG so later status changes stop reaching this instance.
 * Analytics events go through FlurryHelper and are tagged by whether the screen was opened from
 * the tutorial.
 */
package com.dordetia.myflight.Wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.ActivityManager;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

public class WifiMainFragment extends _AbstractFragment{

    /**
     * Top status image, swapped for each status and language; not the same view as ivWifiBg below,
     * whose name differs only in letter case.
     */
    ImageView ivWifiBG;
    CustomTextView btnWifiLeft;
    CustomTextView btnWifiRight;
    ImageView ivWifiLoading;
    ImageView ivWifiBg;

    /**
     * Root view inflated in onCreateView; init finds all views through it, so init must run after
     * inflation.
     */
    View V;
    /**
     * Context of the root view, used for locale lookups, preferences and the dialog builder.
     */
    Context c;
    /**
     * Static and public, so one value is shared by all instances. It is returned as the bottom-bar
     * index, and when it is -1 the right button also calls setCrazyAds.
     */
    public static int WIFIBOTTOMBAR = 3;

    /**
     * Read from the "fromTutorial" argument; it only chooses which analytics event each button
     * logs.
     */
    boolean isFromTutorial = false;

    @Override
    protected int setShowBottomBarIndex() {
        return WIFIBOTTOMBAR;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_WIFI_MAIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so it is rebuilt on configuration change and init runs
        // again with new views.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        V = inflater.inflate(R.layout.fragment_wifi_main, container, false);

        init();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WIFI);
        try {
            // getArguments() can be null when no arguments were set; the catch then leaves the
            // flag false.
            isFromTutorial = getArguments().getBoolean("fromTutorial", false);
        }
        catch (Exception e) {
            LogUtils.debug("FullWebviewFragment", "Error: " + e.toString());
        }

        return V;
    }

    public void init() {
        c = V.getContext();

        // Created only once and stored in CoreData, so later instances reuse it and its receiver
        // stays registered against the first activity passed here.
        if(CoreData.WIFICONNECTOR == null) {
            CoreData.WIFICONNECTOR = new WifiConnector(getActivity(), "HK Airport WiFi (WNETPBIAP)", "YOUR_WIFI_PASSWORD");
        }

        ivWifiBG = (ImageView) V.findViewById(R.id.iv_wifi_top);
        btnWifiLeft =  (CustomTextView) V.findViewById(R.id.btn_wifi_connect);
        btnWifiRight =  (CustomTextView) V.findViewById(R.id.btn_wifi_cancel);
        ivWifiLoading = (ImageView) V.findViewById(R.id.iv_wifi_loading);
        ivWifiBg = (ImageView) V.findViewById(R.id.iv_wifi_bg);

        // Glide loads the loading animation once; changeUIWithStatus only toggles this view's
        // visibility.
        Glide.with(this).load(R.drawable.wifi_connecting_ani).into(ivWifiLoading);
        Glide.with(this).load(R.drawable.wifi_bg).into(ivWifiBg);


        btnWifiLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the shared status written by WifiConnector, not on any state held by
                // the fragment.
                switch(CoreData.WIFI_CURR_STATUS) {
                    case WIFI_DISCONNECTED:
                        LogUtils.debug("WIfiMainFragment", "Connect btn onClick");

                        // Connects when the current SSID is empty or unreadable, or, with its
                        // quotes stripped, differs from the target name. This is the same
                        // comparison the connector's receiver makes.
                        if (CoreData.WIFICONNECTOR != null && CoreData.WIFICONNECTOR.wifiManager != null) {
                            // Null when no connection info is available, which the emptiness test
                            // below treats as not connected.
                            String currSsid = CoreData.WIFICONNECTOR.wifiManager.getConnectionInfo() != null ? CoreData.WIFICONNECTOR.wifiManager.getConnectionInfo().getSSID() : null;
                            // Only connect when not already on the airport network
                            if (TextUtils.isEmpty(currSsid) || !currSsid.replaceAll("\"", "").equals("HK Airport WiFi (WNETPBIAP)")) {
                                btnWifiRight.setVisibility(View.GONE);
                                CoreData.WIFICONNECTOR.connectTargetWifi();
                                LogUtils.debug("WifiMainFragment", "Curr SSID: " + currSsid);
                                // Once this flag is set, the disconnected layout becomes the
                                // single-button form in place of the first-time yes/no pair.
                                SharedPreferencesUtils.setWifiClicked(c);
                            }
                            else {
                                Toast.makeText(getContext(), "Already connected to target wifi", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Logged on every disconnected tap, including the path that only shows the
                        // already-connected toast.
                        if(isFromTutorial) {
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_WIFI_ACCEPT);
                        }
                        else {
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WIFI_AGREE);
                        }

                        break;
                    case WIFI_CONNECTED:
                        // When connected, the button opens a dialog whose positive choice leads to
                        // the system Wi-Fi settings.
                        showUnregDialog(getString(R.string.wifi_unreg), getString(R.string.wifi_setting), getString(R.string.wifi_cancel));
                        break;
                    // While connecting, taps are ignored.
                    default:

                        break;
                }



            }
        });

        btnWifiRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getActivity() is null once detached. The cast assumes the host is a
                // MainActivity.
                if(getActivity() != null) {
                    ((MainActivity)getActivity()).removeTopFragment();
                    if(WIFIBOTTOMBAR == -1) {
                        ((MainActivity) getActivity()).setCrazyAds();
                    }
                }


                if(isFromTutorial) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_WIFI_DECLINE);
                }
                else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WIFI_DISAGREE);
                }

            }
        });




        // Draws once from the current shared status so the screen matches the existing state
        // before any broadcast arrives.
        changeUIWithStatus();


    }




    /**
     * Redraws every view from CoreData.WIFI_CURR_STATUS. Any exception is swallowed, so a call
     * after the views are gone does nothing.
     */
    public void changeUIWithStatus() {


        try { //Fragment may be destroy when async request come. (so it will cause null object)
            switch (CoreData.WIFI_CURR_STATUS) {
                case WIFI_CONNECTED:
                    ivWifiLoading.setVisibility(View.GONE);
                    btnWifiRight.setVisibility(View.GONE);
                    btnWifiLeft.setText(getResources().getText(R.string.wifi_btn_unreg));
                    btnWifiLeft.setBackgroundResource(R.color.wifi_btn);
                    // Each status picks its image by language code: tc, sc, kr and jp have their
                    // own drawable, and any other code falls back to the English one.
                    if (LocaleManger.getCurrentLanguage(c, 0).equals("tc")) {
                        Glide.with(this).load(R.drawable.wifi_connected_zh_tw).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("sc")) {
                        Glide.with(this).load(R.drawable.wifi_connected_zh_cn).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("kr")) {
                        Glide.with(this).load(R.drawable.wifi_connected_kr_kr).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("jp")) {
                        Glide.with(this).load(R.drawable.wifi_connected_ja_jp).into(ivWifiBG);
                    } else {
                        Glide.with(this).load(R.drawable.wifi_connected_us).into(ivWifiBG);
                    }

                    // The notice appears only on a transition. If BEFORE is CONNECTING and CURR is
                    // CONNECTED it is shown; a repeated redraw with both set to CONNECTED shows
                    // nothing.
                    if (CoreData.WIFI_BEFORE_STATUS != CoreData.WIFI_CURR_STATUS) {
                        // mContext comes from the base fragment. The notice also requires
                        // ActivityManager to report a MainActivity as the current activity.
                        if (mContext != null && mContext instanceof MainActivity) {
                            _AbstractActivity a = ActivityManager.getInstance().getCurActivity();
                            if (a != null && a instanceof MainActivity) {
                                ((MainActivity) mContext).showWifiNotice();
                            }
                        }
                    }
                    break;
                case WIFI_CONNECTING:
                    // Connecting changes no button visibility; it only shows the animation and
                    // switches the left button to grey with the loading text.
                    ivWifiLoading.setVisibility(View.VISIBLE);
                    btnWifiLeft.setBackgroundResource(R.color.wifi_grey);
                    btnWifiLeft.setText(R.string.wifi_btn_loading);

                    if (LocaleManger.getCurrentLanguage(c, 0).equals("tc")) {
                        Glide.with(this).load(R.drawable.wifi_connecting_zh_tw).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("sc")) {
                        Glide.with(this).load(R.drawable.wifi_connecting_zh_cn).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("kr")) {
                        Glide.with(this).load(R.drawable.wifi_connecting_kr_kr).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("jp")) {
                        Glide.with(this).load(R.drawable.wifi_connecting_ja_jp).into(ivWifiBG);
                    } else {
                        Glide.with(this).load(R.drawable.wifi_connecting_en_en_us).into(ivWifiBG);
                    }
                    break;
                case WIFI_DISCONNECTED:
                    ivWifiLoading.setVisibility(View.GONE);

                    if (LocaleManger.getCurrentLanguage(c, 0).equals("tc")) {
                        Glide.with(this).load(R.drawable.wifi_not_connect_zh_tw).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("sc")) {
                        Glide.with(this).load(R.drawable.wifi_not_connect_zh_cn).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("kr")) {
                        Glide.with(this).load(R.drawable.wifi_not_connect_kr_kr).into(ivWifiBG);
                    } else if (LocaleManger.getCurrentLanguage(c, 0).equals("jp")) {
                        Glide.with(this).load(R.drawable.wifi_not_connect_ja_jp).into(ivWifiBG);
                    } else {
                        Glide.with(this).load(R.drawable.wifi_not_connect_en_us).into(ivWifiBG);
                    }


                    // The clicked flag, saved on the first connect tap, chooses between the
                    // first-time prompt with both buttons and the repeat prompt with only the left
                    // button.
                    if (!SharedPreferencesUtils.getWifiClicked(c)) {
                        btnWifiRight.setVisibility(View.VISIBLE);
                        btnWifiLeft.setVisibility(View.VISIBLE);
                        btnWifiLeft.setText(R.string.wifi_btn_yes);
                        btnWifiRight.setText(R.string.wifi_btn_no);
                        if (LocaleManger.getCurrentLanguage(c, 0).equals("tc")) {
                            Glide.with(this).load(R.drawable.wifi_not_connect_first_zh_tw).into(ivWifiBG);
                        } else if (LocaleManger.getCurrentLanguage(c, 0).equals("sc")) {
                            Glide.with(this).load(R.drawable.wifi_not_connect_first_zh_cn).into(ivWifiBG);
                        } else if (LocaleManger.getCurrentLanguage(c, 0).equals("kr")) {
                            Glide.with(this).load(R.drawable.wifi_not_connect_first_kr_kr).into(ivWifiBG);
                        } else if (LocaleManger.getCurrentLanguage(c, 0).equals("jp")) {
                            Glide.with(this).load(R.drawable.wifi_not_connect_first_ja_jp).into(ivWifiBG);
                        } else {
                            Glide.with(this).load(R.drawable.wifi_not_connect_first_en_us).into(ivWifiBG);
                        }
                    } else {
                        btnWifiRight.setVisibility(View.GONE);
                        btnWifiLeft.setBackgroundResource(R.color.wifi_btn);
                        btnWifiLeft.setText(R.string.wifi_btn_yes_sec);

                    }

                    break;
            }
        }catch(Exception e){}

    }


    public void showUnregDialog(String text,String yes ,String no) {
        // Built on the stored context c, so it needs the view created by onCreateView.
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(text);

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Opens the system Wi-Fi settings screen rather than disconnecting here.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onDestroy()
    {
        // Cleared before the views go, because the connector checks WIFIFRAG for null before every
        // redraw; after this its receiver takes the notice path instead.
        CoreData.WIFIFRAG = null;
        LayoutUtils.clearImageViewDrawable(ivWifiBg);
        LayoutUtils.clearImageViewDrawable(ivWifiLoading);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
