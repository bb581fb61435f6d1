/*
 * Runs the member page. With no access token it shows a login entry; otherwise it shows a member
 * card with the name, QR codes and a staff-pass dot, plus entries for coupons, profile details,
 * inbox, favourites, parking, baggage and logout. Each resume calls init, which forces a re-login,
 * shows the logged-out layout, or draws the cached profile and then refreshes it through
 * getProfile. After a fresh login, getProfile either wipes local favourites and bookmarks and
 * sends a CLEAN sync, or migrates guest data through transferBaggageData, then
 * postSubscribeFavorite for SHOPPING, which chains to ART. Login state is shared through CoreData
 * statics and SharedPreferencesUtils, and many Retrofit callbacks check notFinish and isAdded
 * before touching the UI.
 */
package com.dordetia.myflight.Member;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.Bookmark.BookmarkFragment;
import com.dordetia.myflight.CommonUI.CompletionTextView;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.Coupond.CouponListActivity;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CommonUtil;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LanguageUtil;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.SubscribeArtFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeShopFavoriteObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FavioriteObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.OperatorBaggageData;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.fensara.mapsdk.external.PMPMapSDK;

import hk.com.pelvovio.loyaltysdk.LoyaltyClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberFragment extends _NewAbstractFragment {

    /**
     * Shown only while CoreData.ACCESS_TOKEN is empty. Its click either uploads guest favourites
     * through uploadLocalData or opens WelcomeActivity, depending on the arrays filled by
     * getOldLocalData.
     */
    RelativeLayout tv_log_in;
    CustomTextView tv_my_coupon;
    /**
     * Last known profile, taken from the cached JSON in init or from a successful getProfile
     * response. It stays null until then, so the details click does nothing before a profile
     * arrives. It is also the object serialized into the details screen's "data" extra.
     */
    ProfileObject.DataBean mProfileObject;
    private CustomTextView tv_logout;
    private ImageView iv_qrcode_to_scan;
    /**
     * Overwritten by getSavedShopListFromDb on each call, so it only mirrors the database at the
     * time of the last read.
     */
    private ArrayList<String> savedShopListFromDb = new ArrayList<>();
    private ArrayList<String> savedArtListFromDb = new ArrayList<>();
    private CompletionTextView tv_name;
    private LinearLayout ll_details;
    private LinearLayout rlCard;
    private LinearLayout llCarPark;
    private RelativeLayout rl_baggage;
    private ImageView ivQrCode;
    private RelativeLayout rv_card_background;
    /**
     * Action value sent to syncOrClearUserData from both the post-login clearing branch and the
     * non-network failure path of getProfile.
     */
    private final String CLEAN = "CLEAN";
    /**
     * Public, so the caller can set it before the fragment resumes. While true, init always
     * fetches the profile with a loading dialog. The getProfile callback then runs the post-login
     * branch once and resets the flag to false.
     */
    public boolean isFromLogin = false;
    /**
     * Created lazily by the coupon click or by initMemberInfo, using whichever context is at hand.
     * initMemberInfo uses it to check or register the member id and to draw both QR codes.
     */
    private LoyaltyClass couponSdk;
    private RelativeLayout rl_logout;
    private RelativeLayout rl_qrcode_background_back;
    private RelativeLayout rl_qrcode_background;
    private RelativeLayout rl_inbox;
    private RelativeLayout rl_myFaviorte;
    View view_point;
    private RelativeLayout rl_myCoupon;
    /**
     * Starts as NONE, so the updateCardBackground call in initView draws the plain card before any
     * profile is known. initMemberInfo recomputes it from the airport-pass fields.
     */
    private MyProfileDetailsActivity.StaffStatus mStaffStatus = MyProfileDetailsActivity.StaffStatus.NONE;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_ME_BACK;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    protected void initView(View view) {
        // Every view must be looked up before the calls at the end of this method, since those
        // calls attach listeners to these fields and read them.
        view_point = view.findViewById(R.id.view_point);
        rl_myCoupon = (RelativeLayout) view.findViewById(R.id.rl_myCoupon);
        tv_log_in = (RelativeLayout) view.findViewById(R.id.tv_log_in);
        tv_my_coupon = (CustomTextView) view.findViewById(R.id.tv_my_coupon);
        rlCard = (LinearLayout) view.findViewById(R.id.rv_card);
        llCarPark = (LinearLayout) view.findViewById(R.id.ll_car_park);
        iv_qrcode_to_scan = (ImageView) view.findViewById(R.id.iv_qrcode_to_scan);
        rv_card_background = (RelativeLayout) view.findViewById(R.id.rv_card_background);
        rl_baggage = (RelativeLayout) view.findViewById(R.id.rl_baggage);
        ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
        tv_name = (CompletionTextView) view.findViewById(R.id.tv_name);
        ivQrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
        tv_logout = (CustomTextView) view.findViewById(R.id.tv_logout);
        rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        rl_qrcode_background = (RelativeLayout) view.findViewById(R.id.rl_qrcode_background);
        rl_qrcode_background_back = (RelativeLayout) view.findViewById(R.id.rl_qrcode_background_back);
        rl_inbox = (RelativeLayout) view.findViewById(R.id.rl_inbox);
        rl_myFaviorte = (RelativeLayout) view.findViewById(R.id.rl_myFaviorte);
        initRlCardHeight();
        ininClicker();
        // Fills the stringSavedShop and stringSavedArt arrays before any click can reach the
        // tv_log_in handler, which reads their lengths without a null check.
        isNeedToUploadLocalData();
        // Draws the card for the initial NONE status; initMemberInfo redraws it once a profile is
        // parsed.
        updateCardBackground();
    }

    /**
     * Filled by getOldLocalData and refilled after every upload. They are null until initView has
     * run.
     */
    private String[] stringSavedShop;
    private String[] stringSavedArt;
    private Long[] bookmarkFlight;

    /**
     * Re-reads the pending guest data and recolours the login button to match. It is called from
     * initView and again after uploadLocalData has received its results.
     */
    private void isNeedToUploadLocalData() {
        getOldLocalData();
        setLoginButtonBackground();
    }

    /**
     * Chooses one of three layouts on each resume or successful welcome result. A pending "Please
     * login again" message triggers the logout dialog and opens the login screen. An empty token
     * shows the login entry. Otherwise the member card is shown from cache or from the server.
     */
    private void init() {
        // Becomes true only in the forced re-login path, which then skips the whole layout choice
        // below.
        boolean isPutCp = false;
        try {
            if (notFinish() && isAdded()) {
                MainActivity activity = (MainActivity) getActivity();
                if (TextUtils.equals("Please login again", MainActivity.sCouponLoginText)) {
                    if (tv_logout != null) {
                        MainActivity acti = (MainActivity) getActivity();
                        // The static message is cleared before the click, so the next resume after
                        // returning from LoginActivitiy does not start the same forced logout
                        // again.
                        acti.sCouponLoginText = null;
                        // The click goes through the RxView stream set up in ininClicker, so it
                        // only opens the logout confirmation dialog; logout itself runs after the
                        // user confirms.
                        tv_logout.performClick();
                        Intent intent = new Intent(mContext, LoginActivitiy.class);
                        startActivity(intent);
                        isPutCp = true;
                    }
                }
            }

            if (!isPutCp) {
                if (TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                    tv_log_in.setVisibility(View.VISIBLE);
                    rv_card_background.setVisibility(View.GONE);
                    rl_logout.setVisibility(View.GONE);
                } else {
                    // A fresh login may leave the cache stale or empty, so the server copy is
                    // fetched with the dialog shown.
                    if (isFromLogin) {
                        getProfile(true);
                    } else {
                        // Cached profile JSON written by getProfile. When it parses, the card is
                        // drawn at once and getProfile(false) refreshes it without a dialog. An
                        // empty or unparsable value falls back to a blocking fetch.
                        String data = SharedPreferencesUtils.getMyProfileDetails(mContext);
                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ProfileObject.DataBean>() {
                            }.getType();
                            ProfileObject.DataBean objects = gson.fromJson(data, type);
                            if (!(objects == null)) {
                                mProfileObject = objects;
                                initMemberInfo(mProfileObject);
                                getProfile(false);
                            } else {
                                getProfile(true);
                            }
                        } else {
                            getProfile(true);
                        }
                    }
                    // These visibilities are set right away, before the asynchronous profile
                    // request answers, so the card frame appears even if that request later fails.
                    tv_log_in.setVisibility(View.GONE);
                    rv_card_background.setVisibility(View.VISIBLE);
                    rl_logout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a failed MainActivity cast, is printed and leaves the
            // views as they were.
            e.printStackTrace();
        }

    }

    @SuppressLint("CheckResult")
    private void ininClicker() {
        // Every click stream uses throttleFirst(500 ms), so repeated taps within half a second
        // count as one. While guest shop or art favourites exist, this button uploads them instead
        // of opening the welcome screen.
        RxView.clicks(tv_log_in).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(t -> {
            if (stringSavedShop.length > 0 || stringSavedArt.length > 0) {
                uploadLocalData(stringSavedShop, stringSavedArt, bookmarkFlight);
            } else {
                Intent it = new Intent(getActivity(), WelcomeActivity.class);
                // MEMBER_REQ_CODE is matched in onActivityResult, which calls init() only when
                // the result code is 8704.
                startActivityForResult(it, WelcomeActivity.MEMBER_REQ_CODE);
            }
        });
        RxView.clicks(rl_myCoupon).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            // Opening the coupon list needs both a token and a non-empty member id. With a token
            // but an empty id, the tap creates the SDK object and does nothing else.
            if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                if (couponSdk == null)
                    couponSdk = new LoyaltyClass(mContext);
                if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
                    Intent intent = new Intent(getActivity(), CouponListActivity.class);
                    startActivity(intent);
                }
            } else {
                ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.registration_please_log_in),
                        getString(R.string.ok), true, null);
            }
        });
        RxView.clicks(ll_details).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            // The details screen needs the cached title, phone-code and country data. If it is
            // missing, getTitleAreaCodeCounty downloads it and then opens the details screen
            // itself on success.
            if (mProfileObject != null) {
                String titleStr = SharedPreferencesUtils.getTitleData(mContext);
                if (TextUtils.isEmpty(titleStr)) {
                    getTitleAreaCodeCounty();
                } else {
                    Intent intent = new Intent(mContext, MyProfileDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", mProfileObject);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }

        });


        // Logout only runs from the confirm button; cancel just closes the dialog.
        RxView.clicks(tv_logout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            ((MainActivity) mContext).showCenterNewTwoBtnDialog(getResources().getString(R.string.me_log_out),
                    getResources().getString(R.string.cancel), getResources().getString(R.string.ok), true, v -> {
                        ((MainActivity) mContext).closeDialog();
                        logout();
                    }, v -> ((MainActivity) mContext).closeDialog());
        });
        // This pair of handlers swaps the small card for the enlarged QR panel and back, toggling
        // the two views in opposite directions.
        RxView.clicks(ivQrCode).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            rlCard.setVisibility(View.GONE);
            rl_qrcode_background.setVisibility(View.VISIBLE);
        });
        RxView.clicks(rl_qrcode_background_back).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            rlCard.setVisibility(View.VISIBLE);
            rl_qrcode_background.setVisibility(View.GONE);

        });

        RxView.clicks(rl_inbox).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(t -> {
            NotificationListFragment fb = new NotificationListFragment();
            ((MainActivity) getActivity()).addFragment(fb);

        });
        RxView.clicks(rl_myFaviorte).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(t -> {
            // Passing true shows the loading dialog and opens BookmarkFragment once the server
            // favourites have been stored locally.
            getFavoriteInfo(true);
        });

        RxView.clicks(llCarPark).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(t -> {
            SmartParkingFragment fb = new SmartParkingFragment();
            ((MainActivity) getActivity()).addFragment(fb);

        });
        RxView.clicks(rl_baggage).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(t -> {
            getTagList();
        });

    }

    /**
     * Downloads title, phone-code and country data in the page language. On status 0 it caches the
     * data as JSON, so later detail taps skip this request, and opens the details screen with
     * mProfileObject. Otherwise it shows the server message or a generic connection error.
     */
    private void getTitleAreaCodeCounty() {
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleManger.getSparkingLanguage(mContext));
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/getTitlePhoneCodeAndCountry";
        Call<TitlePhoneCountryObject> call = ApiClient.getClient().create(ApiInterface.class).GET_TITLE_AREACODE_COUNTRY(url, map);
        call.enqueue(new Callback<TitlePhoneCountryObject>() {
            @Override
            public void onResponse(Call<TitlePhoneCountryObject> call, Response<TitlePhoneCountryObject> response) {
                ((MainActivity) mContext).closeLoadingDialog();
                if (response != null) {
                    // Both the data and a status code of 0 are required. A body with data but
                    // another code falls through to the message or the generic error dialog.
                    if (response.body() != null && response.body().getData() != null && response.body().getStatus().getCode() == 0) {
                        Gson gson = new Gson();
                        SharedPreferencesUtils.setTitleData(mContext, gson.toJson(response.body().getData()));
                        Intent intent = new Intent(mContext, MyProfileDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", mProfileObject);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        ((MainActivity) mContext).showCenterNewOneBtnDialog(response.body().getStatus().getMessage(),
                                getString(R.string.ok), true, null);
                    } else {
                        ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                                getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<TitlePhoneCountryObject> call, Throwable t) {
                ((MainActivity) mContext).closeLoadingDialog();
                ((MainActivity) mContext).showCenterNewOneBtnDialog(mContext.getString(R.string.smart_parking_conection_fail_tip),
                        mContext.getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Loads the baggage tag list for this device and member, then opens either the first-use or
     * the list fragment. A non-zero status or a failure offers a retry that calls this method
     * again, and with it shows a new loading dialog.
     */
    private void getTagList() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        // token and token_gcm carry two different stored push tokens, while new_device_id is the
        // installation id. member_id is empty for guests once logout has cleared it.
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId); // for logined member

        Call<BaggageSetupObject> call = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(url,
                params);

        call.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {

                if (notFinish() && isAdded()) {
                    BaggageSetupObject resObj = null;

                    try {
                        // Reading the body and closing the dialog share one try, so an exception
                        // from either is printed and resObj keeps whatever value it had reached.
                        resObj = response.body();
                        ((MainActivity) mContext).closeLoadingDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A null body closes the dialog but shows nothing else.
                    if (resObj != null) {
                        if (resObj.getStatus() == 0) {
                            _AbstractFragment f;
                            // The server's new_device flag decides the screen: true gives the
                            // first-use fragment, anything else the list fragment.
                            if (resObj.getResult().getNew_device()) {
                                f = new BaggageArrivalFirstUseFragment();
                            } else {
                                f = new BaggageArrivalListFragment();
                            }
                            if (resObj.getResult().getTag_info() != null) {
                                int airlineSize = resObj.getResult().getTag_info().getAirline().size();
                                int otherSize = resObj.getResult().getTag_info().getOther().size();
                                // Both flags are written before the fragment is added. For
                                // example, 0 airline tags and 2 other tags store isAirline false
                                // and isHave true; 0 and 0 store false and false. When tag_info is
                                // null, the previously stored flags stay unchanged.
                                if (airlineSize > 0) {
                                    SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, true);
                                } else {
                                    SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                                }
                                if (airlineSize > 0 || otherSize > 0) {
                                    SharedPreferencesUtils.setBaggageListDataIsHave(mContext, true);
                                } else {
                                    SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                                }
                            }
                            ((MainActivity) getActivity()).addFragment(f);
                        } else {
                            // Any non-zero status is shown as a network problem. The positive
                            // button retries the whole request.
                            CommonHKIA.showAlertDialog(mContext,
                                    mContext.getString(R.string.msg_network_problem),
                                    mContext.getString(R.string.ok), mContext.getString(R.string.cancel), true,
                                    new DialogInterface.OnClickListener() {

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

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                // Unlike onResponse, this only checks notFinish before using mContext and showing
                // the retry dialog.
                if (notFinish()) {
                    ((MainActivity) mContext).closeLoadingDialog();

                    CommonHKIA.showAlertDialog(mContext,
                            mContext.getString(R.string.msg_network_problem),
                            mContext.getString(R.string.ok), mContext.getString(R.string.cancel), true,
                            new DialogInterface.OnClickListener() {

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
        });
    }

    private void initRlCardHeight() {
        // The pre-draw listener is never removed, so it resizes the card whenever its width gives
        // a new height; setting the same sizes again would start another layout pass before every
        // draw. Returning true lets each draw go ahead.
        rlCard.getViewTreeObserver().addOnPreDrawListener(() -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlCard.getLayoutParams();
            // The width is read as a double, so the ratios below are floating-point divisions
            // truncated by the int casts. Before the first measure the width is 0, which gives
            // heights of 0 until layout has run.
            double i = rlCard.getMeasuredWidth();
            if (params.height == (int) (i / 1.58)) {
                return true;
            }
            // Keeps the card at width/1.58. For a width of 1080 the height is (int) 683.54 = 683.
            params.height = (int) (i / 1.58);
            rlCard.setLayoutParams(params);
            // The same LayoutParams object is given to the QR background, so both views share one
            // instance and any later change to it affects both. The cast also requires both
            // parents to be RelativeLayouts.
            rl_qrcode_background.setLayoutParams(params);

            LinearLayout.LayoutParams paramsQrCode = (LinearLayout.LayoutParams) iv_qrcode_to_scan.getLayoutParams();
            // The scan QR is a square at 80% of the card height. With a height of 683, 683 * 8 /
            // 10 gives 5464 / 10 = 546 in integer arithmetic.
            paramsQrCode.height = params.height * 8 / 10;
            paramsQrCode.width = paramsQrCode.height;
            iv_qrcode_to_scan.setLayoutParams(paramsQrCode);

            RelativeLayout.LayoutParams paramsQrCode1 = (RelativeLayout.LayoutParams) ivQrCode.getLayoutParams();
            // The small QR is a square whose side is width/4.67. For a width of 1080 that is (int)
            // 231.26 = 231.
            paramsQrCode1.width = (int) (i / 4.67);
            paramsQrCode1.height = paramsQrCode1.width;
            ivQrCode.setLayoutParams(paramsQrCode1);
            return true;
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // init also runs in onResume, which follows the activity result, so after a successful
        // welcome flow init can run twice in a row.
        if (requestCode == WelcomeActivity.MEMBER_REQ_CODE && resultCode == 8704) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running init on every resume refreshes the page after returning from login, details,
        // coupons or any added fragment.
        init();
    }

    /**
     * Fetches the profile with the access token. On status 0 it draws the card, caches the profile
     * JSON and stores the Facebook flag; on the expiry code it hands off to the activity's
     * token-expiry handling. While isFromLogin is set, it then runs the post-login data handling
     * once.
     */
    private void getProfile(boolean needShowDialog) {
        if (needShowDialog)
            ((MainActivity) mContext).showLoadingDialog();

        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleManger.getSparkingLanguage(mContext));
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/profileDetail";

        Call<ProfileObject> call = ApiClient.getClient().create(ApiInterface.class).GET_Profile(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<ProfileObject>() {
            @Override
            public void onResponse(Call<ProfileObject> call, Response<ProfileObject> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    if ((response != null) && response.body() != null) {
                        if (response.body().getStatus().getCode() == 0) {
                            mProfileObject = response.body().getData();

                            initMemberInfo(mProfileObject);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ProfileObject.DataBean>() {
                            }.getType();
                            String myProfileOld = gson.toJson(mProfileObject, type);
                            SharedPreferencesUtils.setMyProfileDetails(mContext, myProfileOld);

                            try {
                                // Only a facebookStatus of exactly "1" stores true; any other
                                // value, including null, stores false.
                                SharedPreferencesUtils.setFacebookLogin(mContext, TextUtils.equals(response.body().getData().getFacebookStatus(), "1") ? true : false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                            ((MainActivity) mContext).handlerAccessTokenExpire((MainActivity) mContext,
                                    getResources().getString(R.string.registration_login_time_out),
                                    true);
                        }
                    }
                    // This block runs after the status checks whatever the status was, so a login
                    // whose profile request returned an error still clears or migrates data.
                    if (isFromLogin) {
                        isFromLogin = false;
                        // LOGIN_COUNT 0 takes the migration dialog, whose OK handler sets it to
                        // -1. Any non-zero value, including that -1, takes the clearing branch.
                        if (CoreData.LOGIN_COUNT != 0) {
                            // The local favourites and bookmarks are removed synchronously before
                            // getFavoriteInfo is enqueued. Its asynchronous response therefore
                            // writes the server copy into an empty store rather than having it
                            // wiped afterwards.
                            threadForDeleteUserFlight();
                            PMPMapSDK.registerUserId("0", SharedPreferencesUtils.getFcmToken(mContext), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
                            FlightBookmarkDB.removeMyShopFaviority(mContext);
                            FlightBookmarkDB.removeMyArtFaviority(mContext);
                            FlightBookmarkDB.deleteAllBookmark(mContext);
                            getFavoriteInfo(false);
                            syncOrClearUserData(CLEAN);
                        } else {
                            ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.me_my_migrate_data),
                                    getString(R.string.ok), true, (v) -> {
                                        ((MainActivity) mContext).closeDialog();
                                        // Confirming migration pushes flights and account data to
                                        // the map SDK on background threads. transferBaggageData
                                        // then chains into the favourite uploads. The sync status
                                        // 0 is stored under the token and member id joined by "_",
                                        // for example "tok_42".
                                        threadForUpdateUserFlight();
                                        threadForUpdateUserAccount();
                                        CoreData.LOGIN_COUNT = -1;
                                        transferBaggageData();
                                        SharedPreferencesUtils.setMemberSyncStatus(mContext, CoreData.ACCESS_TOKEN + "_" + CoreData.ACCESS_MagentoId, 0);
                                    });
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ProfileObject> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                            getString(R.string.ok), true, null);
                    // A network error says nothing of the member's session: only another failure
                    // sends the CLEAN sync, whether or not this call came from login.
                    if (!(t instanceof IOException))
                        syncOrClearUserData(CLEAN);
                }

            }
        });
    }


    /**
     * Applies a profile to the page. It stores the email and member id, and the member id becomes
     * the global CoreData.ACCESS_MagentoId used by coupon, baggage and sync requests. It writes
     * the name, ensures the loyalty SDK knows the id, draws both QR codes and derives the staff
     * status for the card.
     */
    final void initMemberInfo(ProfileObject.DataBean mProfileObject) {

        if (!TextUtils.isEmpty(mProfileObject.getEmail())) {
            SharedPreferencesUtils.setLoginEmail(mContext, mProfileObject.getEmail());
        }
        CoreData.ACCESS_MagentoId = mProfileObject.getMagentoId();
        // Chinese locales put the last name first with no space and the title last. For title T,
        // first name A and last name B this gives "BA T"; other locales give "T A B".
        if (LocaleManger.getSparkingLanguage(mContext).equals("zh_tw") || LocaleManger.getSparkingLanguage(mContext).equals("zh_cn")) {
            tv_name.setText(mProfileObject.getLastName() + mProfileObject.getFirstName() + " " + mProfileObject.getTitleLable());
        } else {
            tv_name.setText(mProfileObject.getTitleLable() + " " + mProfileObject.getFirstName() + " " + mProfileObject.getLastName());
        }
        SharedPreferencesUtils.setMagentoId(mContext, CoreData.ACCESS_MagentoId);
        SharedPreferencesUtils.setIsEmailComfirmed(mContext, mProfileObject.isEmailComfirmed());
        if (couponSdk == null) {
            couponSdk = new LoyaltyClass(getActivity());
        }
        // When the SDK does not know the id, it is registered first. A failed registration starts
        // the logout dialog instead of drawing the QR codes. Both QR views always receive the same
        // code.
        boolean isUserNameExist = couponSdk.checkKey(CoreData.ACCESS_MagentoId);

        try {
            if (!isUserNameExist) {
                boolean isCpRegisterSuccess = couponSdk.register(CoreData.ACCESS_MagentoId);
                if (!isCpRegisterSuccess && tv_logout != null) {
                    tv_logout.performClick();
                } else {
                    couponSdk.generateUserQRCode(CoreData.ACCESS_MagentoId, iv_qrcode_to_scan);
                    couponSdk.generateUserQRCode(CoreData.ACCESS_MagentoId, ivQrCode);
                }
            } else {
                couponSdk.generateUserQRCode(CoreData.ACCESS_MagentoId, iv_qrcode_to_scan);
                couponSdk.generateUserQRCode(CoreData.ACCESS_MagentoId, ivQrCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only a pass flag of "0" gives NONE. A flag of "1" picks its status from the application
        // code. Anything else, including a null flag or "1" with another code, gives NOTSTATUS.
        if (TextUtils.equals(mProfileObject.isHaveAirportPass(), "0")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.NONE;
        } else if (TextUtils.equals(mProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(mProfileObject.getPass_app_status(), "1343")) {//1343	Pending Approval
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.PENDING;
        } else if (TextUtils.equals(mProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(mProfileObject.getPass_app_status(), "1344")) {//1344	Approved
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.APPROVED;
        } else if (TextUtils.equals(mProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(mProfileObject.getPass_app_status(), "1345")) {//1345	Rejected
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.REJECTED;
        } else if (TextUtils.equals(mProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(mProfileObject.getPass_app_status(), "1347")) {//1347	Expired
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.EXPIRED;
        } else if (TextUtils.equals(mProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(mProfileObject.getPass_app_status(), "1352")) {//1352	To be Expired
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.TOBEEXPIRED;
        } else {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.NOTSTATUS;
        }
        updateCardBackground();
    }

    /**
     * Every status uses the same card drawable; only the dot differs. It is hidden for NONE,
     * APPROVED and NOTSTATUS, uses the pending drawable for PENDING and TOBEEXPIRED, and uses the
     * expired drawable for REJECTED and EXPIRED.
     */
    private void updateCardBackground() {
        switch (mStaffStatus) {
            case NONE:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.GONE);
                break;
            case PENDING:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.VISIBLE);
                view_point.setBackground(getResources().getDrawable(R.drawable.background_mebmer_status_pending));
                break;
            case APPROVED:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.GONE);
                break;
            case REJECTED:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.VISIBLE);
                view_point.setBackground(getResources().getDrawable(R.drawable.background_mebmer_status_expired));
                break;
            case EXPIRED:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.VISIBLE);
                view_point.setBackground(getResources().getDrawable(R.drawable.background_mebmer_status_expired));
                break;
            case TOBEEXPIRED:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.VISIBLE);
                view_point.setBackground(getResources().getDrawable(R.drawable.background_mebmer_status_pending));
                break;
            case NOTSTATUS:
                rlCard.setBackground(getResources().getDrawable(R.drawable.normal_member_card));
                view_point.setVisibility(View.GONE);
                break;
        }
    }

    final void threadForDeleteUserFlight() {
        // The SDK call runs on a plain new thread, keeping it off the main thread. The push token
        // is the stored FCM token when it is non-empty, otherwise the getBaiduUser value; the same
        // choice is made in the two update methods below.
        new Thread() {
            @Override
            public void run() {
                String fcmToken = SharedPreferencesUtils.getFcmToken(mContext);
                if (!TextUtils.isEmpty(fcmToken)) {
                    PMPMapSDK.deleteUserFlight(CoreData.INSTALLATION_ID, fcmToken);
                } else {
                    PMPMapSDK.deleteUserFlight(CoreData.INSTALLATION_ID, SharedPreferencesUtils.getBaiduUser(mContext));
                }
            }
        }.start();
    }

    final void threadForUpdateUserFlight() {
        new Thread() {
            @Override
            public void run() {
                String fcmToken = SharedPreferencesUtils.getFcmToken(mContext);
                if (!TextUtils.isEmpty(fcmToken)) {
                    // The member id is read when the thread runs, so it reflects
                    // CoreData.ACCESS_MagentoId at that moment rather than at the time of the
                    // call.
                    PMPMapSDK.updateUserFlight(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, fcmToken);
                } else {
                    PMPMapSDK.updateUserFlight(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, SharedPreferencesUtils.getBaiduUser(mContext));
                }
            }
        }.start();
    }

    final void threadForUpdateUserAccount() {
        new Thread() {
            @Override
            public void run() {
                String fcmToken = SharedPreferencesUtils.getFcmToken(mContext);
                if (!TextUtils.isEmpty(fcmToken)) {
                    PMPMapSDK.updateUserAccount(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, fcmToken);
                } else {
                    PMPMapSDK.updateUserAccount(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, SharedPreferencesUtils.getBaiduUser(mContext));
                }
            }
        }.start();
    }

    /**
     * Sends the sync or clean action with the push token and installation id. Every response
     * branch then clears guest baggage and moves baggage to this device. Only status 0 sends
     * cleanBaggageData(false), which can attach the member email. The expiry code and all other
     * outcomes send true.
     */
    public void syncOrClearUserData(String action) {
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleManger.getSparkingLanguage(mContext));
        map.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("action", action);


        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/syncUserData";
        Call<HttpResult> call = ApiClient.getClient().create(ApiInterface.class).POST_SYNC_OR_CLEAN_Token(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0) {
                        cleanBaggageData(false);
                        transfterToNewDevice();
                    } else if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        cleanBaggageData(true);
                        transfterToNewDevice();
                        ((MainActivity) mContext).handlerAccessTokenExpire((MainActivity) mContext,
                                getResources().getString(R.string.registration_login_time_out),
                                true);
                    } else {
                        cleanBaggageData(true);
                        transfterToNewDevice();
                    }

                }

            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                            getString(R.string.ok), true, null);
                }

            }
        });
    }

    /**
     * Calls the logout endpoint. On status 0 it resets login state in CoreData and preferences,
     * signs out of Facebook login, deletes local favourites, bookmarks and guest baggage, and
     * returns to the home tab at index 0. Other codes show expiry handling or the server message.
     */
    public void logout() {
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleManger.getSparkingLanguage(mContext));
        map.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("device_id", CoreData.INSTALLATION_ID);

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userLogout";
        Call<HttpResult> call = ApiClient.getClient().create(ApiInterface.class).POST_LOG_OUT(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    if (response.body() != null) {
                        // getStatus() is dereferenced without a null check here, unlike in
                        // syncOrClearUserData.
                        int statusCode = response.body().getStatus().getCode();
                        if (statusCode == 0) {
                            LanguageUtil.putLangToCp(mContext);
                            ServiceUtils.stopTokenExpireService(mContext);
                            // Blanking the token makes the TextUtils.isEmpty check in init show
                            // the logged-out layout the next time this page resumes.
                            CoreData.ACCESS_TOKEN = "";
                            CoreData.ACCESS_MagentoId = "";
                            SharedPreferencesUtils.setMyProfileDetails(mContext,"");
                            SharedPreferencesUtils.setMagentoId(mContext,"");
                            SharedPreferencesUtils.setAccessToken(mContext,"");
                            SharedPreferencesUtils.setLoginEmail(mContext, "");
                            SharedPreferencesUtils.setIsEmailComfirmed(mContext, false);
                            LoginManager.getInstance().logOut();
                            FlightBookmarkDB.removeMyShopFaviority(mContext);
                            FlightBookmarkDB.removeMyArtFaviority(mContext);
                            FlightBookmarkDB.deleteAllBookmark(mContext);
                            cleanBaggageData(true);
                            ((MainActivity) mContext).updateBottomBarLayout(0);
                            ((MainActivity) mContext).addBaseFragment(new HomeFragment());
                        } else if (statusCode == CoreData.TOKEN_EXPIRE_CODE) {
                            ((MainActivity) mContext).handlerAccessTokenExpire((MainActivity) mContext,
                                    getResources().getString(R.string.registration_login_time_out),
                                    true);
                        } else {
                            if (!TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                                ((MainActivity) mContext).showCenterNewOneBtnDialog(response.body().getStatus().getMessage(),
                                        getString(R.string.ok), true, null);
                            } else {
                                ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                                        getString(R.string.ok), true, null);
                            }
                        }
                    } else {
                        ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                                getString(R.string.ok), true, null);
                    }

                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                            getString(R.string.ok), true, null);
                }
            }
        });
    }

    /**
     * Asks the CMS to clear guest baggage for this device. device_id and token both carry the
     * getBaiduUser value. When isLogin is false and the stored login name looks like an email, it
     * is sent as member_email. Apart from closing the dialog, the response is not acted on.
     */
    public void cleanBaggageData(boolean isLogin) {
        ((MainActivity) mContext).showLoadingDialog();
        Map params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        if (!isLogin) {
            String mail = SharedPreferencesUtils.getLoginUserName(mContext);
            if (!TextUtils.isEmpty(mail) && StringUtils.isEmail(mail)) {
                params.put("member_email", mail); // Email for logined member
            }
        }
        Call<OperatorBaggageData> call = ApiClient.getClient().create(ApiInterface.class)
                .BAGGAGE_CLEAN_DATA(Environment.DOMAIN_API_CMS() + "/api/baggage/ClearGuestBaggage", params);
        call.enqueue(new Callback<OperatorBaggageData>() {
            @Override
            public void onResponse(Call<OperatorBaggageData> call, Response<OperatorBaggageData> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    if (response.body() != null) {
                        response.body().getStatus();
                    }

                }

            }

            @Override
            public void onFailure(Call<OperatorBaggageData> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                            getString(R.string.ok), true, null);
                }
            }
        });
    }

    public void transfterToNewDevice() {
        // Moves member baggage to this installation. It shows no dialog and ignores the outcome.
        // member_id is whatever CoreData.ACCESS_MagentoId holds when the request is built.
        Map map = new HashMap<>();
        map.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("token_type", "baidu");
        map.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        map.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("new_device_id", CoreData.INSTALLATION_ID);
        map.put("member_id", CoreData.ACCESS_MagentoId); // for logined member
        Call<OperatorBaggageData> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_TRANSFER_TO_NEW_DEVICE(Environment.DOMAIN_API_CMS() + "/api/baggage/transferMemberToNewDevice", map);
        call.enqueue(new Callback<OperatorBaggageData>() {
            @Override
            public void onResponse(Call<OperatorBaggageData> call, Response<OperatorBaggageData> response) {
                if (notFinish() && isAdded()) {
                }

            }

            @Override
            public void onFailure(Call<OperatorBaggageData> call, Throwable t) {

            }
        });

    }

    /**
     * Uploads one favourite type and saves the server's returned rows into the matching local
     * table. A SHOPPING call always chains to an ART call, so migration posts shops first and arts
     * second. ART ends the chain, and any other type saves nothing and stops.
     */
    private void postSubscribeFavorite(final String type, String[] spArr) {
        ((MainActivity) mContext).showLoadingDialog();

        Map<String, String> map = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);
        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("favoriteType", type);
        Gson gson = new Gson();
        // The ids travel as one JSON array string, for example {"a","b"} becomes ["a","b"]. An
        // empty array is still sent, as "[]".
        map.put("favoriteIds", gson.toJson(spArr));
        map.put("lang", language);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";

        Call<SubscribeFavoriteObject> call = ApiClient.getClient().create(ApiInterface.class).POST_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<SubscribeFavoriteObject>() {
            @Override
            public void onResponse(Call<SubscribeFavoriteObject> call, Response<SubscribeFavoriteObject> response) {
                if (response != null && response.body() != null) {
                    if (response.body().getStatus().getCode() == 0) {
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            SubscribeFavoriteObject.MyFaviorityData data = response.body().getData().get(i);
                            if (type.equals("SHOPPING")) {
                                FlightBookmarkDB.saveMyShopFaviority(data.getId(), data.getFavoriteType(), data.getFavoriteId(), mContext);
                            } else if (type.equals("ART")) {
                                FlightBookmarkDB.saveMyArtFaviority(data.getId(), data.getFavoriteType(), data.getFavoriteId(), mContext);
                            }
                        }
                    }
                }

                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                }

                // This chaining runs even if the fragment is detached. The art list is read from
                // the database only now, after the shop rows above have been saved.
                if (type.equals("SHOPPING")) {
                    postSubscribeFavorite("ART", getSavedArtListFromDb());
                }


            }

            @Override
            public void onFailure(Call<SubscribeFavoriteObject> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    // On failure the ART call is chained only while the fragment is still
                    // attached.
                    if (type.equals("SHOPPING")) {
                        postSubscribeFavorite("ART", getSavedArtListFromDb());
                    }
                }
            }
        });
    }


    /**
     * Moves guest baggage to the member account, sending the member email when the stored login
     * name is one. Success and failure both continue to postSubscribeFavorite("SHOPPING"), so
     * favourites migrate even when the baggage transfer fails.
     */
    public void transferBaggageData() {
        ((MainActivity) mContext).showLoadingDialog();
        Map params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("access_token", CoreData.ACCESS_TOKEN);
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));

        String mail = SharedPreferencesUtils.getLoginUserName(mContext);
        if (!TextUtils.isEmpty(mail) && StringUtils.isEmail(mail)) {
            params.put("member_email", mail); // Email for logined member
        }
        Call<OperatorBaggageData> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_TRANSFER_DATA(Environment.DOMAIN_API_CMS() + "/api/baggage/TransferGuestBaggageToMember", params);
        call.enqueue(new Callback<OperatorBaggageData>() {
            @Override
            public void onResponse(Call<OperatorBaggageData> call, Response<OperatorBaggageData> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    postSubscribeFavorite("SHOPPING", getSavedShopListFromDb());
                }


            }

            @Override
            public void onFailure(Call<OperatorBaggageData> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    postSubscribeFavorite("SHOPPING", getSavedShopListFromDb());
                }
            }
        });
    }

    private String[] getSavedShopListFromDb() {
        // Copies the current database list into a new array and replaces the field; an empty table
        // gives a zero-length array.
        savedShopListFromDb = FlightBookmarkDB.getMyShopFaviority(getActivity());
        String[] split = new String[savedShopListFromDb.size()];
        for (int i = 0; i < savedShopListFromDb.size(); i++) {
            split[i] = savedShopListFromDb.get(i);
        }
        return split;
    }

    private String[] getSavedArtListFromDb() {
        savedArtListFromDb = FlightBookmarkDB.getMyArtFaviority(getActivity());
        String[] split = new String[savedArtListFromDb.size()];
        for (int i = 0; i < savedArtListFromDb.size(); i++) {
            split[i] = savedArtListFromDb.get(i);
        }
        return split;
    }

    /**
     * Downloads the member's favourites, keeps the whole response in CoreData.favioriteObject and
     * writes every shop and art row into the local tables. The tables are not cleared first.
     * isFromMain controls both the loading dialog and whether BookmarkFragment is opened on
     * success.
     */
    final void getFavoriteInfo(boolean isFromMain) {
        if (isFromMain)
            ((MainActivity) mContext).showLoadingDialog();

        Map<String, String> map = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);

        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("lang", language);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/favoriteInfo";
        Call<FavioriteObject> call = ApiClient.getClient().create(ApiInterface.class).POST_FAVIORITE_INFO(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<FavioriteObject>() {
            @Override
            public void onResponse(Call<FavioriteObject> call, Response<FavioriteObject> response) {
                // The dialog is closed before the null checks, so every outcome ends it. Unlike
                // most callbacks here, this one does not check notFinish.
                if (isFromMain)
                    ((MainActivity) mContext).closeLoadingDialog();

                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        CoreData.favioriteObject = response.body();
                        for (int i = 0; i < CoreData.favioriteObject.getData().getSHOPPING().size(); i++) {
                            FavioriteObject.ShopObject object = CoreData.favioriteObject.getData().getSHOPPING().get(i);
                            FlightBookmarkDB.saveMyShopFaviority(object.getId(), object.getFavoriteType(), object.getFavoriteId(), mContext);
                        }
                        for (int i = 0; i < CoreData.favioriteObject.getData().getART().size(); i++) {
                            FavioriteObject.ARTObject object = CoreData.favioriteObject.getData().getART().get(i);
                            FlightBookmarkDB.saveMyArtFaviority(object.getId(), object.getFavoriteType(), object.getFavoriteId(), mContext);
                        }

                        // The analytics event is logged on every successful load, whether it came
                        // from the favourites tap or from the post-login branch.
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_BOOKMARK);
                        if (isFromMain && isAdded()) {
                            BookmarkFragment bookmark = new BookmarkFragment();
                            ((MainActivity) getActivity()).addFragment(bookmark);
                        }
                    } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        ((MainActivity) mContext).handlerAccessTokenExpire((MainActivity) mContext,
                                mContext.getString(R.string.registration_login_time_out),
                                true);
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        ((MainActivity) mContext).showCenterNewOneBtnDialog(response.body().getStatus().getMessage(),
                                mContext.getString(R.string.ok), true, null);
                    } else {
                        ((MainActivity) mContext).showCenterNewOneBtnDialog(mContext.getString(R.string.smart_parking_conection_fail_tip),
                                mContext.getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<FavioriteObject> call, Throwable error) {
                if (isFromMain)
                    ((MainActivity) mContext).closeLoadingDialog();
                ((MainActivity) mContext).showCenterNewOneBtnDialog(mContext.getString(R.string.smart_parking_conection_fail_tip),
                        mContext.getString(R.string.ok), true, null);
            }
        });
    }

    ///////////////////////////// 上传缓存
    private void uploadLocalData(String[] shopFavorites, String[] eventFavorites, Long[] flights) {
        ((MainActivity) mContext).showLoadingDialog();
        // Builds up to three request Observables, each subscribed on the io scheduler and observed
        // on the main thread. Shops and arts are added when their arrays are non-empty, and
        // flights when CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN is set.
        LinkedList<Observable<?>> linkedList = new LinkedList<>();
        if (shopFavorites.length > 0) {
            Map<String, String> map = new HashMap<>();
            String language = LocaleManger.getSparkingLanguage(mContext);

            map.put("device_id", CoreData.INSTALLATION_ID);
            map.put("favoriteType", "SHOPPING");
            Gson gson = new Gson();
            map.put("favoriteIds", gson.toJson(shopFavorites));
            map.put("lang", language);
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
            linkedList.add(ApiClient.getClient().create(ApiInterface.class).POST_LOCAL_SHOP_FAVIORITE(url, CoreData.ACCESS_TOKEN, map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        }

        if (eventFavorites.length > 0) {
            Map<String, String> map = new HashMap<>();
            String language = LocaleManger.getSparkingLanguage(mContext);

            map.put("device_id", CoreData.INSTALLATION_ID);
            map.put("favoriteType", "ART");
            Gson gson = new Gson();
            map.put("favoriteIds", gson.toJson(eventFavorites));
            map.put("lang", language);
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
            linkedList.add(ApiClient.getClient().create(ApiInterface.class).POST_LOCAL_ART_FAVIORITE(url, CoreData.ACCESS_TOKEN, map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        }
        if (CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN) {
            String language = LocaleManger.getSparkingLanguage(mContext);
            // The flight list is written as JSON by hand. Null entries are skipped, so {101, null,
            // 205} becomes {"syncFlightVos":[101,205]}.
            StringBuilder sb = new StringBuilder();
            sb.append("{\"syncFlightVos\"");
            sb.append(":[");
            for (int i = 0; i < flights.length; i++) {
                if (flights[i] != null) {
                    // A comma goes in only when the last character is not the opening bracket, so
                    // the first id gets none and no trailing comma appears.
                    sb.append(sb.charAt(sb.length() - 1) != '[' ? "," : "");
                    sb.append(flights[i]);
                }
            }
            sb.append("]}");
            Map<String, String> map = new HashMap<>();
            map.put("device_id", CoreData.INSTALLATION_ID);
            map.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
            map.put("syncDataVo", sb.toString());
            map.put("lang", language);
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/system/syncUserData";
            linkedList.add(ApiClient.getClient().create(ApiInterface.class).POST_LOCAL_BOOK_MARK_FLIGHT(url, CoreData.ACCESS_TOKEN, map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        }

        // combineLatest emits once every source has emitted; each request emits a single result,
        // so onNext sees all results together. Keys "0", "1", "2" follow the order the sources
        // were added, so with only arts and flights "0" is the art result. The handler therefore
        // tells results apart by type, not by key.
        Observable.combineLatest(linkedList, new Function<Object[], LinkedHashMap<String, Object>>() {
            @Override
            public LinkedHashMap<String, Object> apply(@NonNull Object[] result) {
                LinkedHashMap<String, Object> hm = new LinkedHashMap<>();
                int childIndex = 0;
                for (Object o : result) {
                    hm.put(childIndex + "", o);
                    childIndex++;
                }
                return hm;
            }
        }).subscribe(new Observer<LinkedHashMap<String, Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LinkedHashMap<String, Object> hashMap) {
                ((MainActivity) mContext).closeLoadingDialog();
                if (hashMap != null) {
                    // Each category that succeeded is removed from local storage and a successful
                    // flight sync clears the upload flag. Each failed category shows the retry
                    // dialog, so up to three dialogs can appear.
                    if (hashMap.size() > 0 && notFinish() && isAdded()) {
                        for (Map.Entry<String, Object> o : hashMap.entrySet()) {
                            Object obj = hashMap.get(o.getKey());
                            if (obj instanceof SubscribeShopFavoriteObject) {
                                if (((SubscribeShopFavoriteObject) obj).getStatus().getCode() == 0) {
                                    FlightBookmarkDB.removeShop(HKIAApplication.getInstance().getContext());
                                } else {
                                    showUPLoadAgainDialog();
                                }
                            } else if (obj instanceof SubscribeArtFavoriteObject) {
                                if (((SubscribeArtFavoriteObject) obj).getStatus().getCode() == 0) {
                                    FlightBookmarkDB.removeArt(HKIAApplication.getInstance().getContext());
                                } else {
                                    showUPLoadAgainDialog();
                                }
                            } else if (obj instanceof HttpResult) {
                                if (((HttpResult) obj).getStatus().getCode() == 0) {
                                    CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = false;
                                } else {
                                    showUPLoadAgainDialog();
                                }
                            }
                        }
                    }
                }

                if (notFinish() && isAdded()) {
                    // Re-reading the local data updates the arrays and button colour, so a later
                    // tap with nothing left pending opens WelcomeActivity.
                    isNeedToUploadLocalData();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    showUPLoadAgainDialog();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showUPLoadAgainDialog() {
        // One confirm button that just closes the dialog; the negative text is empty and its
        // listener null.
        CommonHKIA.showAlertDialog(mContext, getString(R.string.registration_upload_failure), getResources().getString(R.string.confrim), "", false,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }
                , null, true);


    }

    /**
     * Reads pending guest shop and art favourites and bookmarked flights. The shop and art lengths
     * drive the tv_log_in click and the button background.
     */
    private void getOldLocalData() {
        stringSavedShop = CommonUtil.getSavedShopListFromDb(mContext);
        stringSavedArt = CommonUtil.getSavedArtListFromDb(mContext);
        bookmarkFlight = CommonUtil.getBookmarkFlight(mContext);
    }

    private void setLoginButtonBackground() {
        // The unenable drawable marks a pending upload of shop or art favourites; bookmarked
        // flights do not change the colour.
        if (stringSavedShop.length > 0 || stringSavedArt.length > 0) {
            tv_log_in.setBackground(getResources().getDrawable(R.drawable.payment_method_unenable));
        } else {
            tv_log_in.setBackground(getResources().getDrawable(R.drawable.payment_method_enable));
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

}
