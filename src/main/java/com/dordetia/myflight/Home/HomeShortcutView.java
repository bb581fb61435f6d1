/*
 * Builds one home-screen shortcut tile and opens the matching screen when it is tapped. The tile
 * is a FrameLayout whose layout is inflated in setup, then filled from a CustomizeMenuObject in
 * setUI, or drawn as a grey "add" placeholder when no item is set. Tapping it routes through the
 * hosting MainActivity by comparing the item's fragmentName against class simple names and a few
 * fixed strings. setUI is what assigns the background, image and text fields, so setup must run
 * before the other setters, most of which quietly skip their view update when those fields are
 * still null. The baggage shortcut is the one asynchronous path: getTagList fetches tag data,
 * records in shared preferences whether any tags exist, then picks a fragment, and it offers a
 * retry dialog on failure.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenmeria.arsignagecamerasdk.ARSignageTranslationFragment;
import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.Bookmark.BookmarkFragment;
import com.dordetia.myflight.CarPark.CarParkFragment;
import com.dordetia.myflight.CarPark.CarParkInformationFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.WebDetailFragmentHelper;
import com.dordetia.myflight.Coupond.CouponListActivity;
import com.dordetia.myflight.DepArrProcedure.DepArrMainFragment;
import com.dordetia.myflight.Facilities.FacilitiesFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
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
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.dordetia.myflight.Wifi.WifiMainFragment;
import com.fensara.mapsdk.app.PMPMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeShortcutView extends FrameLayout {
    /**
     * Kept from whichever constructor ran and used for inflation, resources, shared preferences,
     * and casts to MainActivity for navigation and dialogs.
     */
    Context context = null;
    RelativeLayout background;
    /**
     * Null means the tile is the "add shortcut" placeholder; setUI and the click listener both
     * branch on this.
     */
    CustomizeMenuObject item;
    /**
     * Read inside the click listener on every tap, so it blocks navigation even when it is set
     * before setup has created the background view.
     */
    boolean canClick = true;
    IconFontTextView image;
    CustomTextView text;


    public HomeShortcutView(Context context) {
        super(context);
        this.context = context;
    }

    public HomeShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HomeShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each call throws away the old children and inflates a fresh layout, so repeated calls never
     * stack tiles. A null argument keeps the previously stored item rather than clearing it, which
     * means setup(null) cannot turn a filled tile back into the placeholder. Any exception is
     * printed and swallowed, which can leave the tile half built.
     */
    public void setup(CustomizeMenuObject item) {
        try {
            removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Inflating with a null parent means the layout's root layout_ attributes are not
            // applied; addView then gives it this FrameLayout's default params.
            View mView = mInflater.inflate(R.layout.item_home_shortcut, null);
            addView(mView);
            if (item != null)
                this.item = item;
            setUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the flag for the click listener and mirrors it on the background's clickable state;
     * before setup, only the flag changes.
     */
    public void setCanClick(boolean click) {
        canClick = click;
        if (background != null)
            background.setClickable(click);
    }


    public void setImageViewTextColor(int color) {
        if (image != null)
            image.setTextColor(color);
    }

    /**
     * Unlike the neighbouring setters, this one needs setup to have run first, because text is
     * only assigned in setUI.
     */
    public void setBoldtextStyle() {
        text.setTypeface(null, Typeface.BOLD);
    }

    public void setText(@StringRes int resId) {
        // A resource id of 0 is never valid, so it is treated as "keep the current label".
        if (text != null && resId != 0) {
            text.setText(resId);
        }
    }

    public void setTextColor(int color) {
        if (text != null) {
            text.setTextColor(color);
        }
    }

    /**
     * Shows the activity's loading dialog, builds form parameters from the stored push tokens, the
     * current language, the installation id and the member id, then sends the request
     * asynchronously. Both callbacks close the dialog only when the context is a MainActivity that
     * is not finishing, so a closing activity is never touched. A failed cast when showing the
     * dialog is printed and ignored, and the request still goes out.
     */
    private void getTagList() {
        try {
            ((MainActivity) context).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL is rebuilt on every call from the current CMS domain, so a change of environment
        // takes effect on the next tap.
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";


        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(context));

        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(context));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);


        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // The full URL and the parameter map are handed to the API interface, so the same method
        // can serve whatever endpoint string is built above.
        Call<BaggageSetupObject> call = apiService.GET_BAGGAGE_LIST(url, params);


        // The Retrofit callbacks arrive on the Android main thread, which is why they can update
        // dialogs and add fragments directly.
        call.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                // Retrofit returns a null body for an unsuccessful HTTP response, and that case
                // falls through to the retry dialog below.
                BaggageSetupObject object = response.body();
                if (context != null) {
                    if (context instanceof MainActivity) {
                        if (!((MainActivity) context).isFinishing()) {
                            ((MainActivity) context).closeLoadingDialog();
                                // Status 0 opens a screen; any other status or a null body offers a
                                // retry.
                                if (object != null && object.getStatus() == 0) {

                                    _AbstractFragment fragment = null;
                                    // The server's new_device flag decides between the first-use
                                    // screen and the tag list screen.
                                    if (object.getResult().getNew_device()) {
                                        fragment = new BaggageArrivalFirstUseFragment();
                                    } else {
                                        fragment = new BaggageArrivalListFragment();
                                    }


                                    // When tag_info is absent, both preference flags keep whatever
                                    // values they had before. For example, 0 airline tags and 2
                                    // other tags store IsAirline=false and IsHave=true, while 0
                                    // and 0 store false for both.
                                    if (object.getResult().getTag_info() != null) {
                                        int airlineListSize = object.getResult().getTag_info().getAirline().size();
                                        int otherListSize = object.getResult().getTag_info().getOther().size();
                                        if (airlineListSize > 0) {
                                            SharedPreferencesUtils.setBaggageListDataIsAirline(context, true);
                                        } else {
                                            SharedPreferencesUtils.setBaggageListDataIsAirline(context, false);

                                        }
                                        if (airlineListSize > 0 || otherListSize > 0) {
                                            SharedPreferencesUtils.setBaggageListDataIsHave(context, true);
                                        } else {
                                            SharedPreferencesUtils.setBaggageListDataIsHave(context, false);
                                        }

                                    }

                                    ((MainActivity) context).addFragment(fragment);

                                } else {
                                    // OK dismisses the dialog and calls getTagList again, which
                                    // shows the loading dialog and sends a fresh request, with no
                                    // limit on retries. Cancel only dismisses it.
                                    if (context != null) {
                                        if (context instanceof MainActivity) {
                                            if (!((MainActivity) context).isFinishing())
                                                CommonHKIA.showAlertDialog(context, (context.getString(R.string.msg_network_problem)), context.getString(R.string.ok), context.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        getTagList();
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }, false);


                                        }
                                    }
                                }


                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {


                // A network error or an unparsable response gets the same retry dialog as a
                // non-zero status.
                if (context != null) {
                    if (context instanceof MainActivity) {
                        if (!((MainActivity) context).isFinishing()) {
                            ((MainActivity) context).closeLoadingDialog();
                            CommonHKIA.showAlertDialog(context, (context.getString(R.string.msg_network_problem)), context.getString(R.string.ok), context.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    getTagList();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }, false);


                        }
                    }
                }
            }
        });
    }

    /**
     * -1 is the "leave unchanged" value; any other id, including 0, is passed straight to the
     * background.
     */
    public void changeBackgroundResource(@DrawableRes int resId) {
        if (resId != -1) {
            if (background != null)
                background.setBackgroundResource(resId);
        }
    }

    /**
     * Looks up the children of the layout inflated in setup, so it has to run after that
     * inflation. It also replaces the background's click listener each time it is called.
     */
    public void setUI() {
        background = findViewById(R.id.ll_item_home_shortcut);
        image = findViewById(R.id.iv_item_home_shortcut);
        text = findViewById(R.id.tv_item_home_shortcut);

        //Switch different size font if the screen is small or big
        if (CoreData.SCREEN_HEIGHT_PIXEL > 2000) {
            if (context.getResources().getDisplayMetrics().density >= 4.0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }

        } else if (CoreData.SCREEN_HEIGHT_PIXEL > 1770) {
            if (context.getResources().getDisplayMetrics().density >= 4.0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

        }


        // Coupon tiles take their label from item.title. Every other tile derives both the label
        // and the accessibility description from the icon string via getNameByIcon, so the icon
        // also acts as the lookup key for the name.
        if (item != null) {
            if (TextUtils.equals("Coupon", item.fragmentName)) {
                text.setText(item.title);
            } else {
                background.setContentDescription(CommonHKIA.getNameByIcon(context, item.icon));
                text.setText(CommonHKIA.getNameByIcon(context, item.icon));
            }
            image.setText(item.icon);
        } else {
            // The placeholder uses a grey circle background, the "add" label and description, and
            // a cross icon, all in the grey menu colour.
            background.setBackground(context.getResources().getDrawable(R.drawable.background_circle_shadow_grey));
            background.setContentDescription(context.getResources().getString(R.string.home_menu_add));
            text.setText(context.getResources().getString(R.string.home_menu_add));
            text.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
            image.setText(context.getResources().getString(R.string.icon_verical_cross));
            image.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
        }


        // Any earlier listener on the background is replaced here. All navigation casts the
        // context to MainActivity, hence the instanceof guard.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while clicking is disabled or unless the view is hosted by a MainActivity.
                if (canClick && context != null) {
                    if (context instanceof MainActivity) {
                        // The placeholder tile opens MenuSettingFragment only when the stored
                        // customize-menu list is non-empty. Otherwise it shows a one-button dialog
                        // using the smart-parking connection-failure text.
                        if (item == null) {
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_SHORTCUT_ADD_EDIT);
                            ArrayList<CustomizeMenuObject> ary = SharedPreferencesUtils.getCustomizeMenuListNew(context);
                            if (ary != null && !ary.isEmpty()) {
                                _AbstractFragment fragment = new MenuSettingFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else {
                                ((MainActivity) context).showCenterNewOneBtnDialog((context.getResources().getString(R.string.smart_parking_conection_fail_tip)),
                                        (context.getResources().getString(R.string.ok)), true, null);

                            }

                        } else {

                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_SHORTCUT_ICON);
                            // fragmentName is matched in order: most branches compare against a
                            // class's simple name, so renaming one of those classes stops stored
                            // shortcuts from matching it. A few use fixed keys such as the ferry
                            // and coach variants, "coach_skylimo", "useful_info", "Coupon" and
                            // CoreData.MORE_SHOPONLINE. A name that matches nothing only logs the
                            // icon analytics event.
                            if (item.fragmentName.equals("FerryCoachSearchFragment_Ferry")) {
                                ((MainActivity) context).addFragment(FerryCoachSearchFragment.newInstance("Ferry", false,
                                        1, null, null));
                            } else if (item.fragmentName.equals("FerryCoachSearchFragment_Coach")) {
                                ((MainActivity) context).addFragment(FerryCoachSearchFragment.newInstance("Coach", false,
                                        1, null, null));

                            } else if (item.fragmentName.equals(TransportSearchFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new TransportSearchFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(CarParkFragment.class.getSimpleName())) {
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_CAR_PARK);
                                _AbstractFragment fragment = new CarParkInformationFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(WifiMainFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new WifiMainFragment();
                                // WIFIBOTTOMBAR is a static on WifiMainFragment, and it is set
                                // before addFragment so the value is in place when the fragment is
                                // attached.
                                WifiMainFragment.WIFIBOTTOMBAR = 3;
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(DepArrMainFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new DepArrMainFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(SettingFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new SettingFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(ARSignageTranslationFragment.class.getSimpleName())) {
                                ((MainActivity) context).callARSignageTranslationFragment();
                            } else if (item.fragmentName.equals(BookmarkFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new BookmarkFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals("coach_skylimo")) {
                                WebDetailFragmentHelper.gotoSkylimoPage(context, "coach_skylimo");

                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SKYLIMO);
                            } else if (item.fragmentName.equals("useful_info")) {
                                _AbstractFragment fragment = new UsefulInfoMainFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(ArtCultureFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new ArtCultureFragment();
                                ((MainActivity) context).addFragment(fragment);

                            } else if (item.fragmentName.equals(BaggageArrivalFirstUseFragment.class.getSimpleName())) {
                                // The baggage shortcut opens nothing by itself: only when the
                                // stored flag equals "1" does it fetch the tag list, and the
                                // response picks the screen. Any other stored value makes the tap
                                // do nothing beyond the analytics event.
                                if (SharedPreferencesUtils.getBaggageShowOrNot(context).equals("1")) {
                                    getTagList();
                                }

                            } else if (item.fragmentName.equals(FacilitiesFragment.class.getSimpleName())) {
                                FacilitiesFragment fragment = new FacilitiesFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(PMPMapFragment.class.getSimpleName())) {
                                ((MainActivity) context).callMapFragment();
                            } else if (item.fragmentName.equals(CoreData.MORE_SHOPONLINE)) {
                                Uri uriUrl = null;
                                // The language code "tc" or "sc" selects the matching store
                                // variant, and any other language falls back to English. Each
                                // branch assigns a parsed URI.
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                                    uriUrl = Uri.parse("http://www.duty-free-mall.example/?___store=zh_hant_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");

                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc")) {
                                    uriUrl = Uri.parse("http://www.duty-free-mall.example/?___store=zh_hans_cn&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");

                                } else {
                                    uriUrl = Uri.parse("http://www.duty-free-mall.example/?___store=en_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");

                                }
                                if (uriUrl != null) {
                                    // An implicit ACTION_VIEW intent lets the system pick an app
                                    // to show the page.
                                    Intent launchBrowser = new Intent();
                                    launchBrowser.setAction(Intent.ACTION_VIEW);
                                    launchBrowser.setData(uriUrl);
                                    context.startActivity(launchBrowser);
                                }
                            } else if (item.fragmentName.equals(SmartParkingFragment.class.getSimpleName())) {
                                _AbstractFragment fragment = new SmartParkingFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (item.fragmentName.equals(MoreSectionFragment.class.getSimpleName())) {
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_THINK_YOU_MAY_LIKE);
                                _AbstractFragment fragment = new MoreSectionFragment();
                                ((MainActivity) context).addFragment(fragment);
                            } else if (TextUtils.equals(item.fragmentName, "Coupon")) {
                                // The coupon list needs a non-empty access token; without one, the
                                // user is asked to log in instead.
                                if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                                    context.startActivity(new Intent(context, CouponListActivity.class));
                                } else {
                                    ((MainActivity) context).showCenterNewOneBtnDialog(context.getResources().getString(R.string.registration_please_log_in),
                                            context.getResources().getString(R.string.ok), true, null);
                                }
                            }


                        }
                    }
                }
            }
        });
    }


}
