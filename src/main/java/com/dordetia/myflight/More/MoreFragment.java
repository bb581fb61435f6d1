/*
 * Builds the More screen as an expandable menu and turns each tap into navigation. Tapping a
 * top-level row calls clickMainMenuItem with the group index, and tapping a nested row calls
 * clickTransportMenuItem with the child index. Most branches log an analytics event and then push
 * a fragment through the null-checked addFragment helper. The baggage row first runs the
 * getTagList request and only navigates once a successful response arrives. Other rows open a web
 * view fragment or an external browser. The code assumes the host activity is a MainActivity,
 * since mContext and getActivity() are cast to it throughout.
 */
package com.dordetia.myflight.More;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ExpandableListView;

import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.Bookmark.BookmarkFragment;
import com.dordetia.myflight.CarPark.CarParkInformationFragment;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.OnLineShopWebView;
import com.dordetia.myflight.CommonUI.WebDetailFragmentHelper;
import com.dordetia.myflight.DepArrProcedure.DepArrMainFragment;
import com.dordetia.myflight.Facilities.FacilitiesFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.Transport.FerryCoachSearchFragment;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.UsefulInfo.UsefulInfoMainFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Weather.WeatherForecastFragment;
import com.dordetia.myflight.Wifi.WifiMainFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Menu fragment for the More tab; the toolbar and bottom-bar hooks below tell the
 * _AbstractFragment base which toolbar layout and bottom tab to use.
 */
public class MoreFragment extends _AbstractFragment {
    ExpandableListView lv_more;
    /**
     * Holds the host activity, set in both onCreate and onCreateView; it is cast to MainActivity
     * for dialogs and navigation, so another host type would fail at those casts.
     */
    Context mContext;
    View rootView;
    /**
     * Built in findView each time the view is created, with this fragment as owner and false as
     * its second argument.
     */
    MoreMenuAdapter moreMenuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Stored before super.onCreate, so mContext already holds the activity while the base
        // class's onCreate runs.
        mContext = getActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setTopToolBar() {
        // Returns the More toolbar constant for the base class to apply.
        return CoreData.TOPBAR_MORE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_more_menu, container, false);
        mContext = getActivity();


        findView(rootView);

        // Runs on every view creation, so the event is logged again each time the user returns to
        // this screen and its view is rebuilt.
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE);
        return rootView;
    }

    /**
     * Connects the list to its adapter and sends group and child taps to the two click methods; it
     * must run on a freshly inflated view that contains lv_more_menu.
     */
    public void findView(View v) {
        lv_more = v.findViewById(R.id.lv_more_menu);
        moreMenuAdapter = new MoreMenuAdapter(this, false);
        lv_more.setAdapter(moreMenuAdapter);

        // A null indicator removes the default expand/collapse arrow drawn beside each group.
        lv_more.setGroupIndicator(null);
        lv_more.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Only the child index is passed on and groupPosition is ignored, so child indices
                // are read as transport options wherever the child rows come from.
                clickTransportMenuItem(childPosition);

                // Returning false leaves the click unconsumed, so the list keeps its default click
                // handling.
                return false;
            }
        });
        lv_more.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                clickMainMenuItem(groupPosition);
                // Returning false lets the list still expand or collapse the tapped group after
                // the menu action has run.
                return false;
            }
        });
    }

    /**
     * Dispatches on the group index alone, so each number here has to match the row order the
     * adapter shows; inserting or reordering rows there means renumbering this chain.
     */
    public void clickMainMenuItem(int position) {
        if (position == 0) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_ART_CULT);
            addFragment(new ArtCultureFragment());
        } else if (position == 1) {
            Uri weblink = null;
            // The language code picks the shop store parameter: "tc" and "sc" have their own URLs,
            // and any other value, including English, falls to the last branch.
            if(LocaleManger.getCurrentLanguage(mContext, 0).equals("tc")) {
                weblink = Uri.parse("http://www.shop.example/?___store=zh_hant_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
            } else if(LocaleManger.getCurrentLanguage(mContext, 0).equals("sc")) {
                weblink = Uri.parse("http://www.shop.example/?___store=zh_hans_cn&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
            } else {
                weblink = Uri.parse("http://www.shop.example/?___store=en_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
            }


            // Each branch above assigns a URL, so this block runs whenever position 1 is tapped.
            if (weblink != null) {
                OnLineShopWebView fragment = new OnLineShopWebView();
                Bundle b = new Bundle();
                // The web view fragment reads its URL under the key "wb_url"; "bottom_bar" is set
                // to -1 here, unlike the social-media pages below, which pass no such key.
                b.putString("wb_url", weblink.toString());
                b.putInt("bottom_bar",-1);
                fragment.setArguments(b);
                ((MainActivity)mContext).addFragment(fragment);
            }
        } else if (position == 2) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_WIFI);
            WifiMainFragment wifi = new WifiMainFragment();
            // The static bottom-bar index is set before the fragment is added, and 3 matches
            // setShowBottomBarIndex here, so the Wi-Fi screen keeps this tab's bottom-bar index.
            WifiMainFragment.WIFIBOTTOMBAR = 3;
            addFragment(wifi);
            // Keeps a global reference to the new Wi-Fi fragment in CoreData for other code to
            // reach.
            CoreData.WIFIFRAG = wifi;
        } else if (position == 3) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_WEATHER);
            // Display names and query paths are parallel arrays: name i is paired with ID i, so
            // both must keep the same length and order (four entries each).
            String[] locationName = new String[] {
                    getActivity().getResources().getString(R.string.flight_hong_kong),
                    getActivity().getResources().getString(R.string.weather_shekou),
                    getActivity().getResources().getString(R.string.weather_shenhen),
                    getActivity().getResources().getString(R.string.weather_macao)
            };
            String[] locationID = new String[] {"/q/zmw:00000.21.45005.json",
                    "/q/22.480000,113.920000.json",
                    "/q/22.64102936,113.80256653.json",
                    "/q/22.15999985,113.56500244.json"};
            addFragment(WeatherForecastFragment.newInstance(locationName, locationID));
        } else if (position == 4) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
            //Transport Search Module
            addFragment(new TransportSearchFragment());
        } else if (position == 5) {
            // Only the analytics event is logged here; no fragment is pushed for this row.
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_MAINLAND_TRANSPORT);
        } else if (position == 6) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_PARKING);
            addFragment(new CarParkInformationFragment());
        } else if (position == 7) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_MAP);
            // The map is opened by MainActivity itself rather than by adding a fragment, and the
            // call is skipped if the fragment is no longer attached.
            if(getActivity()!=null)
                ((MainActivity) getActivity()).callMapFragment();
        } else if (position == 8) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_DEP_ARR);
            addFragment(new DepArrMainFragment());
        } else if (position == 9) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_FAC);
            addFragment(new FacilitiesFragment());
        } else if (position == 10) {
            ((MainActivity)getActivity()).callARSignageTranslationFragment();
        } else if (position == 11) {
                // The baggage request runs only when the stored flag is exactly "1"; any other
                // value makes this tap do nothing.
                if (SharedPreferencesUtils.getBaggageShowOrNot(mContext).equals("1")) {
                    getTagList();
                }
        } else if (position == 12) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_BOOKMARK);
            addFragment(new BookmarkFragment());
        } else if (position == 13) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_SETTING);
            addFragment(new SettingFragment());
        }
        else if (position == 14) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_FACEBOOK);
            // Each social-media row from here on follows the same pattern: log an event, then open
            // its public page in CustomWebViewFragment through the "wb_url" argument.
            CustomWebViewFragment fragment = new CustomWebViewFragment();
            Bundle b = new Bundle();
            b.putString("wb_url","https://m.facebook.com/exampleorg.official");
            fragment.setArguments(b);
            addFragment(fragment);
        }
        else if (position == 15) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_INSTAGRAM);
            CustomWebViewFragment fragment = new CustomWebViewFragment();
            Bundle b = new Bundle();
            b.putString("wb_url", "https://instagram.com/exampleorg/");
            fragment.setArguments(b);
            addFragment(fragment);
        }
        else if (position == 16) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_SINA);
            CustomWebViewFragment fragment = new CustomWebViewFragment();
            Bundle b = new Bundle();
            b.putString("wb_url", "http://www.weibo.com/exampleorg");
            fragment.setArguments(b);
            addFragment(fragment);
        } else if ( position == 17) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TWITTER);
            CustomWebViewFragment fragment = new CustomWebViewFragment();
            Bundle b = new Bundle();
            b.putString("wb_url", "https://twitter.com/exampleorg");
            fragment.setArguments(b);
            addFragment(fragment);
        } else if ( position == 18) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_YOUTUBE);
            CustomWebViewFragment fragment = new CustomWebViewFragment();
            Bundle b = new Bundle();
            b.putString("wb_url", "https://www.youtube.com/user/exampleorgofficial");
            fragment.setArguments(b);
            addFragment(fragment);
        }
        
    }

//    ---------------API getTagList--------------
    private void getTagList() {
        // A failure to show the loading dialog is caught and printed, so the request is still
        // sent.
        try {
            ((MainActivity)mContext).showLoadingDialog();
        } catch (Exception e  ) {
            e.printStackTrace();
        }
        // The endpoint is built from the environment's CMS domain, so the API host depends on the
        // active Environment setting.
        String url = Environment.DOMAIN_API_CMS() +"api/baggage/getTagList";
        // All parameters go in one string map, which the ApiInterface method sends with the
        // request; identifiers come from stored preferences and global CoreData fields read at
        // call time.
        Map<String, String> map = new HashMap<>();
        map.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        map.put("token_type", "baidu");
        map.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        map.put("new_device_id", CoreData.INSTALLATION_ID);
        map.put("member_id",CoreData.ACCESS_MagentoId);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BaggageSetupObject> call = apiInterface.GET_BAGGAGE_LIST(url,map);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the dialogs and fragment changes below run on the UI
        // thread.
        call.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                // Starts as null so that a failure in body() or closeLoadingDialog() leads into
                // the retry branch instead of using a half-read result.
                BaggageSetupObject result = null;
                try {
                    // If the body is null, the dialog is still closed and the retry alert below
                    // is offered.
                    result = response.body();
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch (Exception e ) {
                    e.printStackTrace();
                }


                    // Status 0 is treated as success. Any other status or a null body shows a retry
                    // alert, and OK calls getTagList again, which shows the loading dialog anew.
                    if (result != null && result.getStatus() == 0){
//                        每次进入都判断 device_ 是否为new device
                        _AbstractFragment frag = null;
                        // The new-device flag picks the target screen: true opens the first-use
                        // screen and false opens the existing tag list.
                        if (result.getResult().getNew_device())  {
//                            是新设备
                             frag = new BaggageArrivalFirstUseFragment();
                        }else {
//                            已经使用过
                            frag = new BaggageArrivalListFragment();
                        }
                        // With no tag_info, both baggage flags keep whatever values they held
                        // before this response.
                        if (result.getResult().getTag_info() != null) {
                            // Two lists are counted. For example, airline size 0 and other size 2
                            // give IsAirline false and IsHave true; airline size 1 and other size
                            // 0 set both to true.
                            int ShowRedAir = result.getResult().getTag_info().getAirline().size();
                            int showRedOther = result.getResult().getTag_info().getOther().size();
                            if (ShowRedAir>0){
//                                有航空公司的数据
                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext,true);
                            }else {
//                                没有航空公司的数据
                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext,false);
                            }

                            if (ShowRedAir>0||showRedOther >0){
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext,true);
                            }else {
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext,false);
                            }

                        }
                        // The fragment is pushed only after the flags are stored, so the opened
                        // screen can read flags that already reflect this response.
                        addFragment(frag);

                    }else {
                        // OK dismisses the alert and calls getTagList again, which can repeat for
                        // as long as the user keeps choosing OK; Cancel only dismisses it and
                        // leaves the user on the menu.
                        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.msg_network_problem), mContext.getString(R.string.ok), mContext.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                getTagList();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }, false);
                    }
            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                // A transport failure closes the dialog and offers the same retry alert; the try
                // block keeps a failed cast or a detached context from propagating out of the
                // callback.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.msg_network_problem), mContext.getString(R.string.ok), mContext.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            getTagList();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, false);
                }catch (Exception e ) {
                    e.printStackTrace();
                }

            }
        });
    }
//    -----------------API getTagList end--------
    /**
     * 保存String信息到SP中（默认不加密）
     */
    public static void putString(Context mContext, String key, String value) {
        // commit() writes synchronously on the calling thread.
        SharedPreferences settings = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Writes to the private "config" preferences file; an existing value under the same key is
        // replaced.
        settings.edit().putString(key,value).commit();
    }
    /**
     * 同步cookie
     *
     * @return 同步结果（true：同步成功，false：同步失败）
     */
    public boolean syncCookie(String url, String cookies) {
        // Before Lollipop, CookieSyncManager had to be created before CookieManager was used; from
        // Lollipop on, this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookies);

        // The check reads back every cookie stored for the URL, so it also returns true when
        // earlier cookies exist, even if this setCookie call added nothing.
        String newCookies = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(newCookies);
    }

    /**
     * Handles taps on nested rows using only the child index: 0 and 1 open the ferry and coach
     * search, 2 the Skylimo page, 3 the external journey planner, and 4 the useful-info screen;
     * other indices do nothing.
     */
    public void clickTransportMenuItem(int position) {

        if (position == 0 || position == 1) {
            if (position == 0) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_FERRY);
                // Ferry and coach share one fragment and differ only in the first argument; the
                // other four arguments are the same for both.
                addFragment(FerryCoachSearchFragment.newInstance("Ferry",false,
                        1,
                        null,
                        null));
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_COACH);
                addFragment(FerryCoachSearchFragment.newInstance("Coach", false, 1,
                                null, null));
            }
        } else if (position == 2) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_SKYLIMO);
            // Two events are logged for this row, one before and one after opening the page.
            WebDetailFragmentHelper.gotoSkylimoPage(getActivity(), "coach_skylimo");
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SKYLIMO);
        } else if (position == 3) {
            Uri weblink = null;

            // The language code selects the journey planner's langP value, and any code other than
            // "sc" or "tc" gets the English page.
            switch (LocaleManger.getCurrentLanguage(mContext, 0)) {
                case "sc":
                    weblink = Uri.parse("https://journeyplanner.example/JourneyPlan/index.jsp?langP=sc");
                    break;
                case "tc":
                    weblink = Uri.parse("https://journeyplanner.example/JourneyPlan/index.jsp?langP=tc");
                    break;
                default:
                    weblink = Uri.parse("https://journeyplanner.example/JourneyPlan/index.jsp?langP=en");
                    break;
            }
            // ACTION_VIEW hands the URL to an outside app such as a browser instead of opening it
            // inside the app.
            Intent intent = new Intent(Intent.ACTION_VIEW, weblink);
            mContext.startActivity(intent);

        } else if (position == 4) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_USEFUL_INFO);
            addFragment(new UsefulInfoMainFragment());
        }
    }

    /**
     * Shared navigation path for most menu rows: it does nothing if the fragment has been
     * detached, otherwise MainActivity adds the fragment.
     */
    public void addFragment(Fragment obj) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(obj);
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Tells the base class to mark bottom-bar tab 3 while this screen is shown, the same index
        // given to the Wi-Fi fragment above.
        return 3;
    }
}
