package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalHowToUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightTabListFragment;
import com.dordetia.myflight.FlightSearch.FlightTabSearchListFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.MenuSettingFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Category.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Location.ShopDineLocationSearchFragment;
import com.dordetia.myflight.ShopDine.ShopAndDineFragment;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingFragment;
import com.dordetia.myflight.Transport.CoachKeywordSearchFragment;
import com.dordetia.myflight.Transport.FerryCoachSearchFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ShopAndDineSearchObject;
import com.dordetia.myflight.Weather.WeatherSearchFragment;
import com.dordetia.myflight.Wifi.WifiMainFragment;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;

/**
 * The main activity. It configures the top toolbar for each screen, including its
 * title, buttons and click handlers.
 */
@SuppressLint({"SetJavaScriptEnabled"})
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {
    // Must be set before setTopToolBar runs, since the map check reads the main frame through it.
    FragmentManager fragmentManager;
    Toolbar tb_top_bar;
    LinearLayout ll_top_bar_details;
    public IconFontTextView iv_top_bar_left, iv_top_bar_right_1, iv_top_bar_right_2;
    CustomTextView tv_top_bar_title;
    LinearLayout ll_top_bar_search;
    LinearLayout rl_top_bar_search;
    LinearLayout ll_top_bar_right;
    public CustomEditText et_top_bar;
    HomeFragment homeFragment;
    // -1 until the first setTopToolBar call. After that it holds the last index passed in, even
    // when the bar was forced hidden.
    int topBar_index = -1;
    // Used as the dialog context by the baggage close and back handlers, so it must be set before
    // those buttons can be tapped.
    Context context;


    //set TopBar
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setTopToolBar(int index) {
        // Configures the shared toolbar for one screen index from CoreData. The requested index is
        // stored before the map check, so topBar_index keeps the caller's value even when the map
        // forces the bar hidden.
        topBar_index = index;
        // Each call starts by collapsing the search layouts and showing the title and the bar.
        // Branches then change only what they need. Any view or click handler a branch does not
        // set keeps its state from the previous call.
        ll_top_bar_details.setVisibility(View.GONE);
        ll_top_bar_search.setVisibility(View.GONE);
        tv_top_bar_title.setVisibility(View.VISIBLE);
        // Because the bar is made visible here, branches that never call setVisibility on it still
        // show it.
        tb_top_bar.setVisibility(View.VISIBLE);
        rl_top_bar_search.setVisibility(View.GONE);
        // The map screen shows no toolbar
        Fragment pmpMapFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
        // Whatever index was passed, the bar is hidden while the map fragment fills the main
        // frame.
        if (pmpMapFragment instanceof PMPMapFragment) {
            index = CoreData.TOPBAR_HIDE;
        }

        // TOPBAR_HIDE and TOPBAR_HOME both hide the bar. The home screen has no top bar.
        if (index == CoreData.TOPBAR_HIDE) {
            tb_top_bar.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_HOME) {
            tb_top_bar.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_HOME_MENU_SETTING) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            tv_top_bar_title.setText(R.string.menu_setting_title);
            ll_top_bar_right.setVisibility(View.GONE);

            // A View holds a single click listener, so each setOnClickListener in this method
            // replaces whatever handler the previous screen installed.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHORTCUT_BACK);
                    // Click handlers look up the fragment when the button is tapped, not when the
                    // bar is set up, because the frame's content can change in between. The
                    // instanceof check turns the tap into a no-op when some other fragment is on
                    // top.
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    // This handler pops nothing itself. It logs the event and asks the settings
                    // fragment to save the menu order.
                    if (currentFragment instanceof MenuSettingFragment) {
                        ((MenuSettingFragment) currentFragment).saveMenuSettingPirority();
                    }
                }
            });

        } else if (index == CoreData.TOPBAR_FLIGHT_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going back from a main tab empties the fragment stack and selects bottom tab
                    // 0. It then installs a new HomeFragment as the base, and the field keeps a
                    // reference to that current instance.
                    removeAllFragment();
                    updateBottomBarLayout(0);
                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });

            tv_top_bar_title.setText(R.string.main_menu_bottom_tab2);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_1.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_scanner));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.scanner_title_describe));
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (currentFragment instanceof FlightTabListFragment) {
                        ((FlightTabListFragment) currentFragment).toKeywordFragment();
                    }
                }
            });
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    // FLIGHT_POSITION 0 logs the arrival scan event. Every other value logs the
                    // departure scan event.
                    if (CoreData.FLIGHT_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SCAN);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SCAN);
                    }
                    if (currentFragment instanceof FlightTabListFragment) {
                        ((FlightTabListFragment) currentFragment).toScannerFragment();
                    }

                }
            });


            // An appBarState of -1 or 0 keeps the search layout collapsed. Any other value shows
            // it.
            if (CoreData.appBarState == -1 || CoreData.appBarState == 0) {
                hideTopToolBarSearchLayout();
            } else {
                showTopToolBarSearchLayout();
            }



        } else if (index == CoreData.TOPBAR_SHOP_DINE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllFragment();
                    updateBottomBarLayout(0);

                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });

            tv_top_bar_title.setText(R.string.main_menu_bottom_tab3);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_1.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_map_indicator));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.home_map));

            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SHOP_DINE_POSITION values 0, 1 and 2 log the promo, shop and dine map
                    // events. Any other value logs the generic enter-map event. The map opens in
                    // every case.
                    if (CoreData.SHOP_DINE_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_MAP);
                    } else if (CoreData.SHOP_DINE_POSITION == 1) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_MAP);
                    } else if (CoreData.SHOP_DINE_POSITION == 2) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_MAP);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_MAP);
                    }
                    callMapFragment();
                }
            });
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (currentFragment instanceof ShopAndDineFragment) {
                        ((ShopAndDineFragment) currentFragment).toKeywordFragment();
                    }
                }
            });
        } else if (index == CoreData.TOPBAR_FACILITIES_SERVICES_DETAIL) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tv_top_bar_title.setText(R.string.main_menu_bottom_tab3);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
        } else if (index == CoreData.TOPBAR_SHOP_DINE_LOCATION_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tv_top_bar_title.setText(getResources().getString(R.string.change_location));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_LOCATION_DONE);
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    try {
                        // This cast assumes the location search screen is on top of the frame. The
                        // screen is popped only when setShopDineSearchHistory(true) reports a user
                        // change. The filter post and size resets below run either way.
                        boolean isUserChange = ((ShopDineLocationSearchFragment) currentFragment).shopDineLocationSearchAdapter.setShopDineSearchHistory(true);
                        if (isUserChange) {
                            removeTopFragment();
                        }
                        // The "key" value is the string subscribers on MainBus match on. The
                        // filter and refresh keys must stay identical to the ones they listen for.
                        Bundle filterBundle = new Bundle();
                        filterBundle.putString("key", "rxKey_filter_shopAndDine");
                        MainBus.getInstance().post(filterBundle);
                        // All three result sizes go back to -1 after every filter post, even when
                        // the search screen stays open.
                        ShopAndDineSearchObject.getInstance().setShopDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setDineDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setEntertainmentDataSize(-1);
                    } catch (Exception e) {
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_SHOP_DINE_CATEGORIES_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tv_top_bar_title.setText(getResources().getString(R.string.change_category));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_CATE_DONE);
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    try {
                        boolean isUserChange = ((ShopDineCategoriesSearchFragment) currentFragment).shopDineCategoriesSearchAdapter.setShopDineSearchHistory(true);
                        if (isUserChange) {
                            removeTopFragment();
                        }
                        Bundle filterBundle = new Bundle();
                        filterBundle.putString("key", "rxKey_filter_shopAndDine");
                        MainBus.getInstance().post(filterBundle);
                        ShopAndDineSearchObject.getInstance().setShopDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setDineDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setEntertainmentDataSize(-1);
                    } catch (Exception e) {
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_FERRY_SEARCH || index == CoreData.TOPBAR_COACH_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            // Ferry screens pair ferry_green with entry 0 of menu_transport_item, and coach
            // screens pair coach_orange with entry 1. The detail and keyword-search bars use the
            // same pairing, so reordering that array swaps the titles everywhere.
            if (index == CoreData.TOPBAR_FERRY_SEARCH) {
                tb_top_bar.setBackgroundColor(getResources().getColor(R.color.ferry_green));
                tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[0]);

            } else {
                tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
                tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[1]);
            }
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (currentFragment instanceof FerryCoachSearchFragment) {
                        ((FerryCoachSearchFragment) currentFragment).toKeywordFragment();
                    }
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_TRANSPORT_SEARCH || index == CoreData.TOPBAR_TRANSPORT_ROUTE_RESLUT) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            // Transport search takes entry 0 of menu_main_transportation, and the car park bar
            // takes entry 2.
            if (index == CoreData.TOPBAR_TRANSPORT_SEARCH) {
                tv_top_bar_title.setText("");
                tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_transportation)[0]);
            } else {
                tv_top_bar_title.setText(getResources().getString(R.string.transport_detail_page_header));
            }
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_FLIGHT_DETAIL_ARRIVE || index == CoreData.TOPBAR_FLIGHT_DETAIL_DEPARTURE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            if (index == CoreData.TOPBAR_FLIGHT_DETAIL_ARRIVE) {
                tv_top_bar_title.setText(getResources().getString(R.string.flight_arrival_detail_tag));
            } else {
                tv_top_bar_title.setText(getResources().getString(R.string.flight_departure_detail_tag));
            }
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_share));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.share_to));

            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CoreData.FLIGHT_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_SHARE);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_SHARE);
                    }
                    // The share text is built when the icon is tapped, so it reflects the flight
                    // shown at that moment.
                    showShareDialog(flightDetailShareTXT());
                }
            });
        } else if (index == CoreData.TOPBAR_WIFI_MAIN) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getString(R.string.wifi_btn_yes_sec));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    // Back from Wifi pops the screen first. Only when WIFIBOTTOMBAR is -1 does it
                    // then show the ads and log the splash back event.
                    if (WifiMainFragment.WIFIBOTTOMBAR == -1) {
                        setCrazyAds();
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_WIFI_BACK);
                    }
                }
            });

        } else if (index == CoreData.TOPBAR_DEPARR_MAIN) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getString(R.string.deparr_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();

                }
            });

        } else if (index == CoreData.TOPBAR_SETTING) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();

                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_BACK);
                }
            });
            // Titles taken from string arrays rely on their position: menu_main_personalized entry
            // 3 is used here and entry 2 for bookmarks. Reordering the array changes these titles.
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_personalized)[3]);
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_DEPARR_DET) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.deparr_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (
                index == CoreData.TOPBAR_WEB_DETAIL
        ) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_BOOKMARK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_personalized)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_FERRY_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.ferry_green));
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[0]);

            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_share));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.share_to));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog(ferryDetailShareTXT());
                }
            });
        } else if (index == CoreData.TOPBAR_COACH_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[1]);

            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_share));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.share_to));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog(coachDetailShareTXT());
                }
            });
        } else if (index == CoreData.TOPBAR_CAR_PARK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_transportation)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_CAR_PARK_AVAILABILITY) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getString(R.string.car_park_space));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_CAR_PARK_CHARGE) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getString(R.string.car_park_charge));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_WEATHER) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            // menu_main_enjoy entry 3 titles the weather bar and entry 0 the art and culture
            // detail bar.
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_enjoy)[3]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back from weather pops twice when flightDetailWeatherTemp is "searchList":
                    // once here and once below. The marker is then cleared, so a later back pops
                    // only once. The blank check comes first, so a null marker never reaches
                    // equals().
                    if (!StringUtils.isBlank(CoreData.flightDetailWeatherTemp)) {
                        if (CoreData.flightDetailWeatherTemp.equals("searchList")) {
                            removeTopFragment();
                            CoreData.flightDetailWeatherTemp = "";

                        }
                    }
                    // The weather search flag is always cleared on back, so the search icon on the
                    // next weather bar opens a new search instead of popping.
                    CoreData.haveWeatherSearch = false;
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_SEARCH);
                    // The search icon toggles. If a weather search is already open, it clears the
                    // flag and pops that search. Otherwise it clears the shared flight search word
                    // and pushes a new WeatherSearchFragment.
                    if (CoreData.haveWeatherSearch) {
                        CoreData.haveWeatherSearch = false;
                        removeTopFragment();
                    } else {
                        CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
                        addFragment(WeatherSearchFragment.newInstance());
                    }
                }
            });
        } else if (index == CoreData.TOPBAR_WEATHER_SEARCH) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            // Search bars hide the title so the edit field can take its place. The reset at the
            // top of the method shows the title again on the next call.
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            // Focus is requested before the text is cleared, so the field is empty and focused
            // when the bar appears.
            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.requestFocus();
            et_top_bar.setText("");
            et_top_bar.setContentDescription(getResources().getString(R.string.keyword_weather_search));
            et_top_bar.setHint(getResources().getString(R.string.keyword_weather_search));

        } else if (index == CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            // Unlike the flight tab bar, back here pops only the top fragment before installing a
            // new home base and selecting tab 0.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    updateBottomBarLayout(0);
                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });

            tv_top_bar_title.setText(R.string.main_menu_bottom_tab2);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the slot's width, so the scanner icon stays where it sits on the
            // flight list bar, where both icons are shown.
            iv_top_bar_right_1.setVisibility(View.INVISIBLE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_scanner));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.scanner_title_describe));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (CoreData.FLIGHT_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SCAN);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SCAN);
                    }
                    if (currentFragment instanceof FlightTabSearchListFragment) {
                        ((FlightTabSearchListFragment) currentFragment).toScannerFragment();
                    }

                }
            });


            if (CoreData.appBarState == -1 || CoreData.appBarState == 0) {
                hideTopToolBarSearchLayout();
            } else {
                showTopToolBarSearchLayout();
            }

        } else if (index == CoreData.TOPBAR_SHOP_DINE_KEYWORD_SEARCH_NEW) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    Bundle filterBundle = new Bundle();
                    // Back from keyword search posts the refresh key, not the filter key that the
                    // location and category pickers post.
                    filterBundle.putString("key", "rxKey_refresh_shopAndDine");
                    MainBus.getInstance().post(filterBundle);
                }
            });

            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.requestFocus();
            // The field is refilled with the last saved shop and dine keyword instead of being
            // cleared.
            et_top_bar.setText(SharedPreferencesUtils.getShopAndDineSearchKeyWord(this));
        } else if (index == CoreData.TOPBAR_FACL_SERV) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            // The facilities list and detail bars both use menu_main_essentials entry 2.
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_essentials)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_CHATBOT_BACK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.chatbot_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back from the chatbot installs a new home base directly, without popping the
                    // chatbot fragment first.
                    addBaseFragment(new HomeFragment());
                }

            });
            ll_top_bar_right.setVisibility(View.GONE);
        }
        else if (index == CoreData.TOPBAR_FACL_SERV_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_essentials)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });

        } else if (index == CoreData.TOPBAR_ART_CULT) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.art_culture_inner_page_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_ART_CULT_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_enjoy)[0]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });

        } else if (index == CoreData.TOPBAR_FERRY_KEYWORD_SEARCH) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.ferry_green));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.requestFocus();
            et_top_bar.setText("");
            // CHECKED_IDX 0 gets the arrival hint. Any other value gets the departure hint.
            if (FerryCoachSearchFragment.CHECKED_IDX == 0) {
                et_top_bar.setHint(getResources().getString(R.string.keyword_ferry_search_arrive));
            } else {
                et_top_bar.setHint(getResources().getString(R.string.keyword_ferry_search_departure));
            }


        } else if (index == CoreData.TOPBAR_COACH_KEYWORD_SEARCH) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.setText("");
            // isArrive picks the arrival or departure hint. The hint is read from the static field
            // at setup time.
            if (CoachKeywordSearchFragment.isArrive) {
                et_top_bar.setHint(getResources().getString(R.string.keyword_coach_search_arrive));
            } else {
                et_top_bar.setHint(getResources().getString(R.string.keyword_coach_search_departure));
            }

        } else if (index == CoreData.TOPBAR_NOTICE_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.home_announcement));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
        } else if (index == CoreData.TOPBAR_NOTICE_LIST) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.me_home));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(getResources().getString(R.string.icon_inbox_read_all));
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_inbox_delete_all));
            // getCurrentFragment() may return null, so it is checked before the type test.
            iv_top_bar_right_1.setOnClickListener(view -> {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof NotificationListFragment) {
                        ((NotificationListFragment) currentFragment).readAllMsgs();
                    }
                }
            });
            iv_top_bar_right_2.setOnClickListener(view -> {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof NotificationListFragment) {
                        ((NotificationListFragment) currentFragment).deleteAllMsg();
                    }
                }
            });
        } else if (index == CoreData.TOPBAR_USEFUL_INFO) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getString(R.string.useful_info_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_USEFUL_INFO_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.useful_info_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_TNC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_term_conditions));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_MEMBER_TNC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.registration_terms_privacy_two));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_MEMBER_PICS) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.registration_pics_two));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_MEMBER_PP) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.registration_terms_privacy_four));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_PRI) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_privacy_policy));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_ACC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_accessibility_statement));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_CON_US) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_contact_us));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_AIRLINE_LOUNGE) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.flight_about_the_airline));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.GONE);

            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_HK_SZ_LINK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.transport_coach_airport_link));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_MORE) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.main_menu_bottom_tab5));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllFragment();
                    updateBottomBarLayout(0);
                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_TNC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            // Only the background, the title and the bar's visibility are set here. The back
            // button and the right icons keep whatever the previous screen left.
            tv_top_bar_title.setText(getResources().getString(R.string.setting_term_conditions));

        } else if (index == CoreData.TOPBAR_BAGGAGE_TNC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_tnc_title);
        } else if (index == CoreData.TOPBAR_BAGGAGE_TNC_SETTING) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.setting_term_conditions_baggage);
        } else if (index == CoreData.TOPBAR_TRANSPORT_TNC) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(getResources().getString(R.string.transport_tnc));
            ll_top_bar_right.setVisibility(View.GONE);

        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_HOWTOUSE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_first_how_to_use);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BOOKMARK_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back pops two fragments at once, leaving both this screen and the one
                    // beneath it.
                    removeTopFragment();
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK_CLOSE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(R.string.icon_close);
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing asks for confirmation first. On "yes", the stack is reset to a new
                    // home base and the baggage entry screen is added on top.
                    CommonHKIA.showAlertDialog(context, getString(R.string.baggage_dialog_unSave), getString(R.string.yes), getString(R.string.no), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            addBaseFragment(new HomeFragment());
                            // TYPE is the receiver of equals(), so it must be set before this
                            // dialog is confirmed. "First" leads to the first-use screen; any
                            // other value leads to the list.
                            if (CoreData.TYPE.equals("First")) {
                                addFragment(new BaggageArrivalFirstUseFragment());
                            } else {
                                addFragment(new BaggageArrivalListFragment());
                            }
                        }
                    }, null, true);
                }
            });
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_CLOSE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.GONE);
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(R.string.icon_close);
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the back-and-close bar, this close button asks nothing and always
                    // lands on the baggage list over a new home base.
                    addBaseFragment(new HomeFragment());
                    addFragment(new BaggageArrivalListFragment());
                }
            });
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK_ADD_QUESTION) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getString(R.string.icon_help));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFragment(new BaggageArrivalHowToUseFragment());
                }
            });
        } else if (index == CoreData.TOPBAR_BAGGAGE_FOUND_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving this screen discards unsaved input, so back waits for the user to
                    // confirm.
                    CommonHKIA.showAlertDialog(context, getString(R.string.baggage_dialog_unSave), getString(R.string.yes), getString(R.string.no), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirming pops two fragments.
                            removeTopFragment();
                            removeTopFragment();
                        }
                    }, null, true);

                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK_READY) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_ONLY_TITLE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.GONE);
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOP_BAR_SMART_PARKING_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            tv_top_bar_title.setText(R.string.smart_parking);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back on smart parking has two outcomes. While hideOrShow() is true, back
                    // only returns the fragment to its introduction view and leaves the back stack
                    // alone. Otherwise it resets the fragment's UI and leaves the screen.
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (fragment instanceof SmartParkingFragment) {
                        SmartParkingFragment currentFragment = (SmartParkingFragment) fragment;
                        boolean hideOrShow = currentFragment.hideOrShow();
                        if (hideOrShow) {
                            currentFragment.showIntrondutionAndHideChoosePark(currentFragment.isInEditOrder());
                        } else {
                            currentFragment.setResetUI();
                            // Pops every back-stack entry down to and including the one named by
                            // the fragment's simple class name. This only works if the fragment
                            // was added under that name. When no entry has that name,
                            // popBackStackImmediate pops nothing.
                            fragmentManager.popBackStackImmediate(currentFragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            // The title is decided once, while the bar is being set up: it shows smart_parking
            // while the choose view is visible and is blank otherwise. If that view changes later,
            // setTopToolBar must be called again to update the title. If another fragment is on
            // top, the smart_parking title set above stays.
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment instanceof SmartParkingFragment) {
                boolean show = ((SmartParkingFragment) fragment).chooseViewIsVisible();
                if (show) {
                    tv_top_bar_title.setText(R.string.smart_parking);
                } else {
                    tv_top_bar_title.setText("");
                }
            }
        } else if (index == CoreData.TOP_BAR_INSTANT_PAY_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (fragment instanceof InstantParkingFragment) {
                        InstantParkingFragment currentFragment = (InstantParkingFragment) fragment;
                        // Back on instant payment first resets the form through resetUI(false) and
                        // keeps the screen. Only when needReset() is false does it pop back to and
                        // including the entry named after the fragment's class.
                        if (currentFragment.needReset()) {
                            currentFragment.resetUI(false);
                        } else {
                            fragmentManager.popBackStackImmediate(currentFragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            // The title is only set when InstantParkingFragment is on top. Otherwise the title
            // keeps whatever text it had before this call.
            if (fragment instanceof InstantParkingFragment) {
                tv_top_bar_title.setText(R.string.smart_parking_online_payment);
            }
        }else if (index == CoreData.TOP_BAR_ME_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(R.string.registeration_my_profile);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back here goes through the activity's own back handling instead of popping a
                    // fragment directly.
                    onBackPressed();
                }
            });

        }

    }
}
