/*
 * Supplies the tutorial pages to a ViewPager, one page per image resource in the given array. Each
 * page loads its image with Glide and gets an accessibility description chosen by position. It
 * also has left and right tap areas that hand the page position to TutorialFragment's swipeLeft
 * and swipeRight. The button reads "skip" on every page except the last, which reads "start now".
 * When the tutorial came from terms acceptance, the button replaces the stack with HomeFragment
 * and may open the Wi-Fi page. Otherwise it just goes back.
 */
package com.dordetia.myflight.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Wifi.WifiConnector;
import com.dordetia.myflight.Wifi.WifiMainFragment;

public class TutorialAdapter extends PagerAdapter {

    Context context;
    Activity activity;
    LayoutInflater mLayoutInflater;
    int[] images;

    TutorialFragment tutorialFragment;

    boolean isFromTNC = false;

    /**
     * context drives inflation, resources and Glide. activity is only handed to WifiConnector. The
     * image array's length fixes the page count, and _isFromTNC decides what the button does.
     */
    public TutorialAdapter(Activity _activity, Context context, TutorialFragment fragment, int[] imgArr, boolean _isFromTNC) {
        this.activity = _activity;
        this.context = context;
        this.images = imgArr;
        this.tutorialFragment = fragment;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        isFromTNC = _isFromTNC;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.tutorial_item, container, false);

        ImageView ivTutorial = (ImageView) itemView.findViewById(R.id.iv_tutorial_img);
        LinearLayout tutorial_bg_left = (LinearLayout) itemView.findViewById(R.id.tutorial_bg_left);
        LinearLayout tutorial_bg_right = (LinearLayout) itemView.findViewById(R.id.tutorial_bg_right);
        CustomTextView btn_tutorial_skip = (CustomTextView) itemView.findViewById(R.id.btn_tutorial_skip);
        LinearLayout tutorial_bg_skip = (LinearLayout) itemView.findViewById(R.id.tutorial_bg_skip);

        // With ten images, position 9 shows the start-now text and positions 0 to 8 show skip.
        if (position == images.length - 1) {
            btn_tutorial_skip.setText(context.getResources().getString(R.string.tutorial_start_now));
        } else {
            btn_tutorial_skip.setText(context.getResources().getString(R.string.tutorial_skip));
        }

        Glide.with(context).load(images[position]).into(ivTutorial);


        // The pager expects instantiateItem to attach the view itself. destroyItem undoes this.
        container.addView(itemView);


        tutorial_bg_left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current position is passed so the fragment can move relative to this
                        // page.
                        tutorialFragment.swipeLeft(position);
                    }
                }
        );
        tutorial_bg_right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tutorialFragment.swipeRight(position);
                    }
                }
        );


        // Descriptions assume the image array follows this order. Any position above 9 gets an
        // empty description.
        switch (position) {
            case 0:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_personal_model_or_classic_model));
                break;

            case 1:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_track_flight));
                break;

            case 2:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_map));
                break;

            case 3:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_baggage));
                break;

            case 4:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_transfer));
                break;

            case 5:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_chatbot));
                break;

            case 6:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_member));
                break;

            case 7:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_ar));
                break;

            case 8:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_car_park));
                break;

            case 9:
                ivTutorial.setContentDescription(context.getResources()
                        .getString(R.string.accessibility_tutorial_shop_dine));
                break;

            default:
                ivTutorial.setContentDescription("");
                break;
        }

        btn_tutorial_skip.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After terms acceptance the button builds the home screen. Otherwise the
                        // button just pops back to whatever opened the tutorial.
                        if (isFromTNC) {
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_USER_GUIDE_SKIP);

                            ((MainActivity) tutorialFragment.context).removeAllFragment();

                            // Added as the base fragment after the stack is cleared, so Home sits
                            // under anything added next.
                            HomeFragment homeFragment = new HomeFragment();
                            ((MainActivity) tutorialFragment.context).addBaseFragment(homeFragment);

                            // the Wi-Fi page is only offered when the app has never been updated since install
                            long firstInstallTime = 0;
                            long lastUpdateTime = 0;
                            // If package info cannot be read, both times stay 0 and compare equal.
                            // The app is then handled as never updated and the Wi-Fi branch runs.
                            try {
                                firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                                lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (firstInstallTime == lastUpdateTime) {
                                WifiMainFragment fragment = new WifiMainFragment();
                                // Static values set before the fragment is shown, shared with
                                // other code through WifiMainFragment and CoreData.
                                WifiMainFragment.WIFIBOTTOMBAR = -1;
                                CoreData.WIFIFRAG = fragment;

                                // The connector is created once and then reused from CoreData on
                                // later passes.
                                if (CoreData.WIFICONNECTOR == null) {
                                    CoreData.WIFICONNECTOR = new WifiConnector(activity, "Example Guest WiFi", "WIFI_PASSWORD_PLACEHOLDER");
                                }

                                // When Wi-Fi is already connected, the Wi-Fi page is skipped and
                                // setCrazyAds is called directly.
                                if (CoreData.WIFI_CURR_STATUS != CoreData.WifiStatus.WIFI_CONNECTED) {
                                    Bundle bd = new Bundle();
                                    bd.putBoolean("fromTutorial", true);
                                    fragment.setArguments(bd);

                                    if (tutorialFragment.context != null) {
                                        ((MainActivity) tutorialFragment.context).addFragment(fragment);
                                    }
                                } else {
                                    if (tutorialFragment.context != null) {
                                        ((MainActivity) tutorialFragment.context).setCrazyAds();
                                    }
                                }
                            } else {
                                // An app that has been updated since install goes straight to
                                // setCrazyAds.
                                if (tutorialFragment.context != null) {
                                    ((MainActivity) tutorialFragment.context).setCrazyAds();
                                }
                            }
                        } else {
                            ((MainActivity) tutorialFragment.context).onBackPressed();
                        }

                    }

                }
        );

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes tutorial_item's root view is a RelativeLayout, since that root is the
        // object instantiateItem returned.
        container.removeView((RelativeLayout) object);
    }
}
