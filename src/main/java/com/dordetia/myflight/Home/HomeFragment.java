/*
 * Drives the app's home screen: the root view is inflated once and reused, and at that first
 * inflation a stored preference picks personalized mode (HomePersonalizeVIew with cards, baggage
 * and an inbox badge) or classic mode (HomeClassicViewNew). Four Handlers run the timed work: a
 * clock aligned to minute boundaries, a 10-second weather flip, a personalized-only data refresh,
 * and a midnight message. onResume starts the first three, onPause stops them and onDestroy clears
 * all of them. Retrofit and RxJava callbacks touch views only after notFinish() and isAdded()
 * pass. MainBus events arrive through classicViewScribe, and scanner results arrive through
 * onScannerHaveResult.
 */
package com.dordetia.myflight.Home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.ChatBot.ChatBotFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.FlightSearch.FlightTabSearchListFragment;
import com.dordetia.myflight.Home.callback.HomePersonalClickCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightCardEntity;
import com.dordetia.myflight.Utils.FlipAnimation;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageColorMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightScanSearchRequestObject;
import com.dordetia.myflight.Utils.object.HKWeatherList;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InboxMessageEntity;
import com.dordetia.myflight.Utils.object.InboxMessageList;
import com.dordetia.myflight.Utils.object.WeatherDBObject;
import com.dordetia.myflight.Wear.WearHelper;
import com.dordetia.myflight.Weather.WeatherForecastFragment;
import com.jakewharton.rxbinding2.view.RxView;
import com.nineoldandroids.view.ViewHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ScannerResultCallback so that a ScannerFragment opened by OpenCameraFragment, which
 * sets this fragment as its target, can hand its decoded result back through onScannerHaveResult.
 */
public class HomeFragment extends _AbstractFragment implements ScannerFragment.ScannerResultCallback {

    View rootView;
    public CustomTextView tv_weekDay, tv_time, tv_temperature;
    public CustomTextView txt_uat;
    RelativeLayout rl_notice;
    /**
     * Built only in personalized mode; it redraws the unread badge from
     * CoreData.UNREAD_SPECIAL_ANNO_COUNT and is handed to homePersonalizeVIew.setup.
     */
    HomePersonalizeVIew.ShowAnimationCallback showAnimationCallback;
    /**
     * Returned by the back-key listener installed in onResume: true consumes BACK presses, false
     * lets them reach the activity.
     */
    private boolean isShow = false;
    /**
     * Set once in findView from the home page mode preference, so the mode stays fixed for the
     * life of the cached rootView; onResume and onPause use it to decide whether updateDataHandler
     * exists.
     */
    private boolean isPersonal = false;
    private View animView, animBgView;
    HomeClassicViewNew homeClassicView;
    /**
     * The hosting activity, captured in onCreate; the many casts to MainActivity in this class
     * assume that host type.
     */
    Context mContext;
    RelativeLayout rl_map, rel_scanner;
    LinearLayout ll_weather, ll_ask_timmy;
    IconFontTextView iv_weather;
    FlipAnimation flipAnimation;
    HomePersonalizeVIew homePersonalizeVIew;
    /**
     * All three are created in findView on the main thread and stay null until the first
     * onCreateView; updateDataHandler is created only in personalized mode.
     */
    Handler timerHandler, temperatureHandler, updateDataHandler;

    Runnable updateTimeRunnale, updateTemperatureRunnable, updateDataRunnable;
    /**
     * Holds the last accepted temperature reading, which validationAndFormat compares new readings
     * against.
     */
    WeatherSQLiteHelper weatherSQLiteHelper = null;

    /**
     * Static, so one value is shared by every instance; onResume resets it to 1.
     */
    public static int COUNTER = 1;
    /**
     * Latest forecast from getHKWeather; while it is null, showWeatherUI hides the weather box.
     */
    private HKWeatherList hkWeatherList;
    public CustomTextView tv_newMsg;
    /**
     * The MainBus subscription, captured in classicViewScribe.onSubscribe and disposed in
     * onDestroy.
     */
    private Disposable mDisposable;
    ImageView ivHomeTopIcon;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retain-instance off, a configuration change builds a new fragment, which re-reads
        // the mode preference and rebuilds the handlers.
        setRetainInstance(false);
        mContext = getActivity();
        // Taken from the application instance instead of the activity, so the helper is not tied
        // to this fragment's activity.
        weatherSQLiteHelper = WeatherSQLiteHelper.getInstance(HKIAApplication.getInstance());
        // Events are observed on the main thread because classicViewScribe.onNext updates views
        // directly.
        MainBus.getInstance().getBusObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classicViewScribe);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts weather, clock, inbox and card fetching, because onPause cancelled
        // the timers.
        COUNTER = 1;
        getHKWeather();
        // timerHandler is null until findView has run, so the clock restarts only after the view
        // exists.
        if (timerHandler != null) {
            updateTime();
            // Aligns the first tick to the next minute boundary: at 10:15:42.300 the seconds are
            // zeroed (milliseconds stay) giving 10:15:00.300, plus one minute is 10:16:00.300, so
            // delay is about 18 s.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.MINUTE, 1);
            long delay = (calendar.getTimeInMillis() - System.currentTimeMillis());
            timerHandler.postDelayed(updateTimeRunnale, delay);
        }
        if (temperatureHandler != null) {
            // The first weather flip comes 10 s after resume; the runnable then reposts itself
            // every 10 s.
            temperatureHandler.postDelayed(updateTemperatureRunnable, 10000);
        }
        getSpecialNote();
        // updateDataHandler and updateDataRunnable exist only in personalized mode, so this block
        // must stay behind the isPersonal check.
        if (isPersonal) {
            getCardList();
            // Baggage tags are fetched only when the baggage preference reads "1".
            if (SharedPreferencesUtils.getBaggageShowOrNot(mContext).equals("1")) {
                getTagColorMapping();
            }
            updateDataHandler.postDelayed(updateDataRunnable, CoreData.update_rate);
        }
        // The root view must be focusable and hold focus to receive key events; the listener is
        // reinstalled on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return isShow;
            } else {
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the reposting loops started in onResume so no clock or flip tick runs while the
        // fragment is paused.
        timerHandler.removeCallbacks(updateTimeRunnale);
        temperatureHandler.removeCallbacks(updateTemperatureRunnable);
        if (isPersonal && updateDataHandler != null) {
            updateDataHandler.removeCallbacks(updateDataRunnable);
            // removeCallbacksAndMessages(null) also drops any other queued work on this handler,
            // such as a refresh posted by a running tick.
            updateDataHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending midnight message so mHandler, which holds a reference to this
        // fragment, stops rescheduling after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Both custom views get clear() whatever the mode, since both are bound in findView.
        if (homePersonalizeVIew != null) {
            homePersonalizeVIew.clear();
        }
        if (homeClassicView != null) {
            homeClassicView.clear();
        }
        if (timerHandler != null) {
            if (updateTimeRunnale != null) {
                timerHandler.removeCallbacks(updateTimeRunnale);
            }
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (temperatureHandler != null) {
            if (updateTemperatureRunnable != null) {
                temperatureHandler.removeCallbacks(updateTemperatureRunnable);
            }
            temperatureHandler.removeCallbacksAndMessages(null);
        }

        if (updateDataHandler != null) {
            if (updateDataRunnable != null) {
                updateDataHandler.removeCallbacks(updateDataRunnable);
            }
            updateDataHandler.removeCallbacksAndMessages(null);
        }

        // Ends the bus observer, then disposes the subscription so later MainBus events no longer
        // reach this fragment.
        if (classicViewScribe != null) {
            classicViewScribe.onComplete();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected int setTopToolBar() {

        // Tells the base fragment which top bar variant to show for the home screen.
        return CoreData.TOPBAR_HOME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached; findView, setListener and the midnight message run only on
        // this first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            // Seeds CoreData.currentDate with the device clock; getHKWeather later sets it from
            // the forecast start time.
            CoreData.currentDate = new Date(System.currentTimeMillis());

            findView(rootView);
            setListener();
            // Computes the time to the next midnight: at 22:30:15.500 the calendar becomes today
            // 00:00:00.500, plus one day is tomorrow 00:00:00.500, so the delay is 5,385,000 ms
            // even though the variable is named for seconds.
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            calendar.add(Calendar.DATE, 1);
            long daySeconds = (calendar.getTimeInMillis() - System.currentTimeMillis());
            // Message 1 is first sent here, once per inflation of rootView, and mHandler sends it
            // again for each following midnight.
            mHandler.sendEmptyMessageDelayed(1, daySeconds);
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Binds every view, sets accessibility descriptions, wires the weather tap and flip, applies
     * the chosen mode, and creates the handlers and runnables that onResume needs; it must run
     * before the first onResume.
     */
    public void findView(View rootView) {
        ivHomeTopIcon = (ImageView) rootView.findViewById(R.id.iv_home_top_icon);
        ll_ask_timmy = (LinearLayout) rootView.findViewById(R.id.ll_ask_timmy);
        // The chatbot entrance reads as two joined strings for screen readers.
        ll_ask_timmy.setContentDescription(mContext.getResources().getString(R.string.chatbot_entrance_one)
                + mContext.getResources().getString(R.string.chatbot_entrance_two));
        rel_scanner = (RelativeLayout) rootView.findViewById(R.id.rel_scanner);
        rel_scanner.setContentDescription(mContext.getResources().getString(R.string.scanner_title_describe));
        rl_notice = (RelativeLayout) rootView.findViewById(R.id.rl_home_top_right);
        rl_map = (RelativeLayout) rootView.findViewById(R.id.rl_home_top_left);
        tv_weekDay = (CustomTextView) rootView.findViewById(R.id.tv_home_weekday);
        tv_time = (CustomTextView) rootView.findViewById(R.id.tv_home_time);
        tv_temperature = (CustomTextView) rootView.findViewById(R.id.tv_home_temperature);
        tv_newMsg = (CustomTextView) rootView.findViewById(R.id.iv_home_top_right_new_msg);
        txt_uat = (CustomTextView) rootView.findViewById(R.id.txt_uat);
        txt_uat.setVisibility(View.GONE);

        ll_weather = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        iv_weather = (IconFontTextView) rootView.findViewById(R.id.iv_home_temperature);
        homePersonalizeVIew = (HomePersonalizeVIew) rootView.findViewById(R.id.hpv_home);
        homeClassicView = (HomeClassicViewNew) rootView.findViewById(R.id.hcv_home);

        // The same view is passed as both sides of the flip; the visible unit change is made in
        // onAnimationStart instead.
        flipAnimation = new FlipAnimation(ll_weather, ll_weather);

        // Logs a mode-specific analytics event, then opens WeatherForecastFragment with four
        // display names and four query paths that pair up by array index.
        tv_temperature.setOnClickListener(v -> {

            if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize)) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_WEATHER);
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_WEATHER);
            }
            ((MainActivity) mContext).addFragment(WeatherForecastFragment.newInstance(
                    new String[] {mContext.getResources().getString(R.string.flight_hong_kong),
                            mContext.getResources().getString(R.string.weather_shekou),
                            mContext.getResources().getString(R.string.weather_shenhen),
                            mContext.getResources().getString(R.string.weather_macao)},
                    new String[] {"/q/zmw:00000.21.45005.json", "/q/22.480000,113.920000.json",
                            "/q/22.64102936,113.80256653.json", "/q/22.15999985,113.56500244.json"}));
        });
        ivHomeTopIcon.setContentDescription(getResources().getString(R.string.acc_logo));

        ivHomeTopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Runs at the start of each 10-second flip.
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (SharedPreferencesUtils.getWeatherShowOrNot(mContext).equals("0")) {
                    ll_weather.setVisibility(View.GONE);
                } else {
                    // A blank unit makes showWeatherUI swap units, so each flip alternates the
                    // text between ℃ and ℉.
                    showWeatherUI("");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        tv_time.setText(DateUtils.getSystemClock(mContext));
        // Weather starts hidden when the preference is "0"; otherwise it is first drawn in ℃.
        if (SharedPreferencesUtils.getWeatherShowOrNot(mContext).equals("0")) {
            ll_weather.setVisibility(View.GONE);
        } else {
            showWeatherUI("℃");
        }
        animView = rootView.findViewById(R.id.view_home_fragment_anim);
        animBgView = rootView.findViewById(R.id.view_home_fragment_anim_bg);
        // Moves animView down by the screen height minus 50 px, and the background starts
        // invisible.
        ViewHelper.setTranslationY(animView, CoreData.SCREEN_HEIGHT_PIXEL - 50);
        animBgView.setVisibility(View.INVISIBLE);

        // Read once here; other handlers in this class (temperature tap, mHandler,
        // classicViewScribe) read the preference again each time they run.
        isPersonal = SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize);

        if (isPersonal) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_PERSONALMODE);

            if (homeClassicView != null) {
                homeClassicView.setVisibility(View.GONE);
            }
            // Badge rule: a count of 0 or less hides and clears the badge, 1 to 999 shows the
            // number, and anything above shows "999" (1500 shows "999").
            showAnimationCallback = () -> {
                if (CoreData.UNREAD_SPECIAL_ANNO_COUNT <= 0) {
                    tv_newMsg.setVisibility(View.GONE);
                    tv_newMsg.setText("");
                } else {
                    tv_newMsg.setVisibility(View.VISIBLE);
                    if (CoreData.UNREAD_SPECIAL_ANNO_COUNT > 999) {
                        tv_newMsg.setText(String.valueOf("999"));
                    } else {
                        tv_newMsg.setText(String.valueOf(CoreData.UNREAD_SPECIAL_ANNO_COUNT));
                    }
                }
            };
            if (homePersonalizeVIew != null) {
                // Delete and read act only when the card object is an InboxMessageEntity;
                // instanceof already rejects null, and item clicks do nothing here.
                homePersonalizeVIew.setup(showAnimationCallback, new HomePersonalClickCallback() {
                    @Override
                    public void onDelClick(Object obj) {
                        if (obj != null && obj instanceof InboxMessageEntity) {
                            delMessage((InboxMessageEntity) obj);
                        }

                    }

                    @Override
                    public void onReadClick(Object obj) {
                        if (obj != null && obj instanceof InboxMessageEntity) {
                            readMsg((InboxMessageEntity) obj);
                        }

                    }

                    @Override
                    public void onItemClick(Object obj) {

                    }
                });
            }

            animView = View.inflate(mContext, R.layout.fragment_more_section, null);
        } else {

            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSICMODE);
            if (homePersonalizeVIew != null) {
                homePersonalizeVIew.setVisibility(View.GONE);
            }
            if (homeClassicView != null) {
                // Classic mode hands this fragment to the classic view, which can call back into
                // it.
                homeClassicView.setUp(this);
            }
        }
        // The no-argument Handler binds to the current thread's Looper, here the main thread, so
        // the runnables may touch views.
        timerHandler = new Handler();
        // Each tick updates the clock and reposts itself at the next minute boundary with the same
        // arithmetic as onResume, so small delays never accumulate into drift.
        updateTimeRunnale = new Runnable() {
            @Override
            public void run() {
                updateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.MINUTE, 1);
                long delay = (calendar.getTimeInMillis() - System.currentTimeMillis());
                timerHandler.postDelayed(this, delay);
            }
        };

        temperatureHandler = new Handler();
        // Re-reads the weather preference on every tick, so turning weather off hides it within 10
        // s; starting the flip triggers the unit swap in onAnimationStart.
        updateTemperatureRunnable = new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesUtils.getWeatherShowOrNot(mContext).equals("0")) {
                    ll_weather.setVisibility(View.GONE);
                } else {
                    ll_weather.setVisibility(View.VISIBLE);
                    ll_weather.startAnimation(flipAnimation);
                }
                temperatureHandler.postDelayed(this, 10000);
            }
        };

        if (isPersonal) {
            updateDataHandler = new Handler();
            // Personalized refresh loop, repeated every CoreData.update_rate milliseconds.
            updateDataRunnable = () -> {

                if (SharedPreferencesUtils.getBaggageShowOrNot(mContext).equals("1")) {
                    // Both baggage flags are reset before refetching; getTagList sets them again
                    // only when a successful status comes back.
                    SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                    SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                    getTagColorMapping();
                }
                getCardList();
                // Wear errors are caught so the repost below still runs and the refresh loop keeps
                // going.
                try {
                    if (WearHelper.getInstance(mContext).checkHaveDeviceConnected())
                        WearHelper.getInstance(mContext).createLargeBookmarkedList();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateDataHandler.postDelayed(updateDataRunnable, CoreData.update_rate);
            };
        }
    }

    /**
     * Posts itemId and messageType to the delete endpoint; the response and any failure are
     * ignored, and a null item sends nothing.
     */
    public void delMessage(InboxMessageEntity item) {
        if (item != null) {
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/deleteMessage";
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("itemId", String.valueOf(item.getItemId()));
            mapParams.put("messageType", item.getMessageType());

            ApiClient.getClient().create(ApiInterface.class).POST_DEL_MESSAGE(url, mapParams).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Updates the shared unread count and the badge, then reloads the cards. It does nothing
     * before tv_newMsg is bound. Visibility follows the argument while the text follows the stored
     * count, so 0 hides the badge but sets its text to "0".
     */
    public void updateUnReadCount(int unreadCount) {
        if (tv_newMsg != null) {
            CoreData.UNREAD_SPECIAL_ANNO_COUNT = unreadCount;
            tv_newMsg.setVisibility(unreadCount <= 0 ? View.GONE : View.VISIBLE);
            if (CoreData.UNREAD_SPECIAL_ANNO_COUNT > 999) {
                tv_newMsg.setText(String.valueOf("999"));
            } else {
                tv_newMsg.setText(String.valueOf(CoreData.UNREAD_SPECIAL_ANNO_COUNT));
            }
            getCardList();
        }
    }

    /**
     * Sends the read request only for unread items (isHasRead() == 0); items already read send
     * nothing.
     */
    public void readMsg(InboxMessageEntity item) {
        if (item != null && item.isHasRead() == 0) {
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/readMessage";
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("itemId", String.valueOf(item.getItemId()));
            mapParams.put("messageType", item.getMessageType());

            ApiClient.getClient().create(ApiInterface.class).POST_READ_MESSAGE(url, mapParams).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * First step of the baggage chain: on status 0 the mapping is saved as JSON in preferences,
     * then getTagList runs if a push token is stored. Any other status, a null body or a failure
     * leaves the stored mapping as it was.
     */
    private void getTagColorMapping() {
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/tagColorCodeMapping";
        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_COLOR_MAPPING(url).enqueue(new Callback<BaggageColorMappingObject>() {
            @Override
            public void onResponse(Call<BaggageColorMappingObject> call, Response<BaggageColorMappingObject> response) {
                try {
                    // The response can arrive after the fragment has left; this check guards the
                    // mContext and view use below.
                    if (notFinish() && isAdded()) {
                        BaggageColorMappingObject baggageColorMappingObject =
                                null;
                        try {
                            baggageColorMappingObject = response.body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (baggageColorMappingObject != null) {
                            if (baggageColorMappingObject.getStatus() == 0) {
                                SharedPreferencesUtils.setBaggageListColorMapping(mContext, new Gson().toJson(baggageColorMappingObject));
                                // getTagList sends this stored value as its token, so it is called
                                // only when the value is non-empty.
                                if (!TextUtils.isEmpty(SharedPreferencesUtils.getBaiduUser(mContext)))
                                    getTagList();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaggageColorMappingObject> call, Throwable t) {
            }
        });
    }
    //update home personal view
    public void getCardList() {
        // Requests the home cards with the device id, stored push token and language, authorized
        // by CoreData.ACCESS_TOKEN; the response syncs the bookmark database and then feeds
        // homePersonalizeVIew.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("device_id", CoreData.INSTALLATION_ID);
        mapParams.put("push_token",SharedPreferencesUtils.getBaiduUser(mContext));
        mapParams.put("lang", LocaleManger.getSparkingLanguage(mContext));
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/homePage/homePageInfo";
        ApiClient.getClient().create(ApiInterface.class).POST_CARD_LIST(url, CoreData.ACCESS_TOKEN, mapParams).enqueue(new Callback<HttpResult<HomeCardEntity>>() {
            @Override
            public void onResponse(Call<HttpResult<HomeCardEntity>> call, Response<HttpResult<HomeCardEntity>> response) {
                // Results are dropped once the fragment is finished or detached, or when the
                // personalized view is absent.
                if (notFinish() && isAdded() && homePersonalizeVIew != null) {
                    if (response.body() != null && response.body().getData() != null) {
                        if (response.body().getData().getFLIGHTS() != null) {
                            // When NEED_TO_UPLOAD_FLIGHT_AGAIN is set, existing bookmarks are kept
                            // and the server flights are added; otherwise they replace all stored
                            // bookmarks.
                            if (!CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN) {
                                FlightBookmarkDB.deleteAllBookmark(mContext);
                            }
                            FlightBookmarkDB.Bookmark(response.body().getData().getFLIGHTS(), mContext);
                        } else {
                            FlightBookmarkDB.deleteAllBookmark(mContext);
                        }
                        homePersonalizeVIew.addCardList(response.body().getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<HomeCardEntity>> call, Throwable t) {


            }
        });


    }

    /**
     * Fetches the baggage tag list with the stored tokens, language, installation id and member
     * id, then updates the baggage flags and card. The outer try covers exceptions thrown while
     * the request is built.
     */
    private void getTagList() {
        try {
            String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
            mapParams.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
            mapParams.put("token_type", "baidu");
            mapParams.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
            mapParams.put("new_device_id", CoreData.INSTALLATION_ID);
            mapParams.put("member_id", CoreData.ACCESS_MagentoId);

            ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(url, mapParams).enqueue(new Callback<BaggageSetupObject>() {
                @Override
                public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                    if (notFinish() && isAdded()) {
                        BaggageSetupObject baggageObject = null;
                        try {
                            baggageObject = response.body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (baggageObject != null) {
                            if (baggageObject.getStatus() == 0) {
                                if (baggageObject.getResult().getTag_info() != null) {
                                    // Only airline tags are passed to the card view. When no
                                    // airline tags exist, an empty list clears the baggage card.
                                    int airconCount = baggageObject.getResult().getTag_info().getAirline().size();
                                    int otherCount = baggageObject.getResult().getTag_info().getOther().size();
                                    if (airconCount > 0) {
                                        SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, true);
                                        if (homePersonalizeVIew != null)
                                            homePersonalizeVIew.addBaggageData(baggageObject.getResult().getTag_info().getAirline());
                                    } else {
                                        SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                                        if (homePersonalizeVIew != null)
                                            homePersonalizeVIew.addBaggageData(new ArrayList<>());
                                    }
                                    // The have-data flag counts both tag kinds: airline 0 and
                                    // other 2 gives IsAirline false, an emptied card and IsHave
                                    // true; 0 and 0 sets both flags false.
                                    if (airconCount > 0 || otherCount > 0) {
                                        SharedPreferencesUtils.setBaggageListDataIsHave(mContext, true);
                                    } else {
                                        SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                                        if (homePersonalizeVIew != null)
                                            homePersonalizeVIew.addBaggageData(new ArrayList<>());
                                    }

                                }
                            } else {
                                // A non-zero status shows a retry dialog; Try again calls
                                // getTagList again while a token is stored, so a repeated bad
                                // status shows the dialog again.
                                CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.msg_network_problem), mContext.getString(R.string.try_again),
                                        mContext.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();
                                                if (!TextUtils.isEmpty(SharedPreferencesUtils.getBaiduUser(mContext)))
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
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows today's temperature in the given unit, or swaps units when unit is blank, based on
     * whether the current text contains ℃. It does nothing while CoreData.currentDate is null, and
     * hides the box when there is no forecast or today entry, when validation rejects the reading,
     * or when either value is "0".
     */
    private void showWeatherUI(String unit) {
        if (CoreData.currentDate != null) {
            if (hkWeatherList == null) {
                ll_weather.setVisibility(View.INVISIBLE);
                iv_weather.setVisibility(View.INVISIBLE);
            } else {
                if (hkWeatherList.getResult() == null || hkWeatherList.getResult().getToday() == null) {
                    ll_weather.setVisibility(View.INVISIBLE);
                    iv_weather.setVisibility(View.INVISIBLE);
                    return;
                }
                try {
                    // Example: cel 28.4 gives validationAndFormat("28.4", "83"), which rounds
                    // Celsius to 28; with unit "℃" the text becomes " / 28℃".
                    WeatherDBObject weatherObj = validationAndFormat(String.valueOf(hkWeatherList.getResult().getToday().getCel()), cTransF(hkWeatherList.getResult().getToday().getCel()));
                    if (weatherObj.getCentigrade() == null || weatherObj.getFahrenheit() == null) {
                        ll_weather.setVisibility(View.INVISIBLE);
                        iv_weather.setVisibility(View.INVISIBLE);
                    } else {
                        // A value of "0" in either unit hides the box; -17.8 ℃ converts to -0.04
                        // ℉, which rounds to "0".
                        if (!weatherObj.getCentigrade().equals("0") && !weatherObj
                                .getFahrenheit().equals("0")) {
                            ll_weather.setVisibility(View.VISIBLE);
                            iv_weather.setVisibility(View.VISIBLE);
                            if (StringUtils.isBlank(unit)) {
                                if (tv_temperature.getText().toString().contains("℃")) {
                                    tv_temperature.setText(" / " + weatherObj.getFahrenheit() + "℉");
                                } else {
                                    tv_temperature.setText(" / " + weatherObj.getCentigrade() + "℃");
                                }
                            } else {
                                if (unit.contains("℃")) {
                                    tv_temperature.setText(" / " + weatherObj.getCentigrade() + unit);
                                } else {
                                    tv_temperature.setText(" / " + weatherObj.getFahrenheit() + unit);
                                }
                            }
                        } else {
                            ll_weather.setVisibility(View.INVISIBLE);
                            iv_weather.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The icon-font text is the first entry from DateUtils.findCodePic for the
                    // weather code, lowercased with spaces removed.
                    String[] codePic = DateUtils.findCodePic(hkWeatherList.getResult().getToday().getCode());
                    if (codePic != null) {
                        iv_weather.setText(codePic[0].toLowerCase().replaceAll(" ", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts Celsius to whole Fahrenheit with F = C × 1.8 + 32, rounded by Math.round to a long
     * and printed with %d: 28.4 gives 83.12, which prints as "83".
     */
    private String cTransF(double c) {
        return String.format(Locale.getDefault(), "%d", Math.round(c * 1.8 + 32));

    }

    /**
     * Checks a new reading against the stored one and returns both units as strings, or both null
     * when rejected. Rounded Celsius outside -10 to 50 is rejected. When compare24Hours returns
     * true for the stored time, a reading more than 10 degrees from the stored value is replaced
     * by the stored values. Any accepted result is written back with the current time.
     */
    private WeatherDBObject validationAndFormat(String end_temp_st, String end1_temp_st) {

        WeatherDBObject weatherObj = new WeatherDBObject();
        String time = DateUtils.getCurrentDate(mContext) + " " + DateUtils.getTime();
        String temp_des0 = null, temp_tem0;
        // parseDouble failures are not caught here; they propagate to showWeatherUI's catch block.
        int end_temp = (int) Math.round(Double.parseDouble(end_temp_st));
        int end1_temp = (int) Math.round(Double.parseDouble(end1_temp_st));
        if (end_temp >= -10 && end_temp <= 50) {

            JSONObject obj = weatherSQLiteHelper.queryTemperature();
            // The stored-reading check runs when the stored row has a time; without one, the new
            // reading is taken as is.
            if (StringUtils.isBlank(obj.toString()) || !StringUtils
                    .isBlank(obj.optString("time"))) {
                try {
                    if (DateUtils.compare24Hours(mContext, obj.optString("time"), obj.optString("timeType"), time)) {
                        temp_tem0 = obj.optString("centigrade");
                        temp_des0 = obj.optString("fahrenheit");
                        // Example: stored 25 gives a window of 15 to 35; a new 30 is accepted,
                        // while a new 37 keeps 25 and its stored Fahrenheit.
                        int tem0_min = Integer.valueOf(temp_tem0) - 10;
                        int tem0_max = Integer.valueOf(temp_tem0) - -10;
                        // only accept the new reading when it is within 10 degrees of the stored one
                        if (end_temp >= tem0_min && end_temp <= tem0_max) {
                            temp_tem0 = String.valueOf(end_temp);
                            temp_des0 = String.valueOf(end1_temp);
                        }

                    } else {

                        temp_tem0 = String.valueOf(end_temp);
                        temp_des0 = String.valueOf(end1_temp);
                    }

                } catch (Exception e) {
                    temp_tem0 = null;
                    temp_des0 = null;
                    e.printStackTrace();
                }
            } else {

                temp_tem0 = String.valueOf(end_temp);
                temp_des0 = String.valueOf(end1_temp);
            }
        } else {
            temp_tem0 = null;
            temp_des0 = null;
        }
        weatherObj.setTime(time);
        weatherObj.setCentigrade(temp_tem0);
        weatherObj.setFahrenheit(temp_des0);

        if (!StringUtils.isBlank(weatherObj.getCentigrade())) {
            // The stored row is rewritten with the current time and language even when the old
            // values were kept, which moves the time that compare24Hours checks next.
            weatherSQLiteHelper.insertTemperature(time, LocaleManger.getCurrentLanguage(mContext, 0), weatherObj.getCentigrade(), weatherObj.getFahrenheit());
        }
        return weatherObj;
    }

    /**
     * Fetches the inbox for this device, adding the member id when one is known, then sets the
     * shared unread count and the badge with the same 999 cap as elsewhere.
     */
    public void getSpecialNote() {
        if (notFinish() && isAdded()) {
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("device_id", CoreData.INSTALLATION_ID);
            if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId))
                mapParams.put("external_userid", CoreData.ACCESS_MagentoId);

            mapParams.put("lang", LocaleManger.getSparkingLanguage(mContext));

            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/getMessages";
            ApiClient.getClient().create(ApiInterface.class).POST_ALL_MESSAGE(url, mapParams).enqueue(new Callback<HttpResult<InboxMessageList>>() {
                @Override
                public void onResponse(Call<HttpResult<InboxMessageList>> call, Response<HttpResult<InboxMessageList>> response) {
                    if (notFinish() && isAdded()) {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        if (response.body() != null && response.body().getData() != null && response.body().getData().getMessages() != null) {
                            CoreData.UNREAD_SPECIAL_ANNO_COUNT = response.body().getData().getUnreadCount();
                            if (CoreData.UNREAD_SPECIAL_ANNO_COUNT > 0) {
                                tv_newMsg.setVisibility(View.VISIBLE);
                                if (CoreData.UNREAD_SPECIAL_ANNO_COUNT > 999) {
                                    tv_newMsg.setText(String.valueOf("999"));
                                } else {
                                    tv_newMsg.setText(String.valueOf(CoreData.UNREAD_SPECIAL_ANNO_COUNT));
                                }
                            } else {
                                tv_newMsg.setVisibility(View.GONE);
                                tv_newMsg.setText("");
                            }
                        } else {
                            CoreData.UNREAD_SPECIAL_ANNO_COUNT = 0;
                            tv_newMsg.setVisibility(View.GONE);
                            tv_newMsg.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResult<InboxMessageList>> call, Throwable t) {
                    if (notFinish() && isAdded()) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handles only message 1, the midnight tick; other message codes are ignored. As an inner
     * class it refers to this fragment, which is why onDestroy removes its messages.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only classic mode reacts to the date change; the mode preference is read
                    // again on every tick.
                    if (SharedPreferencesUtils.getHomePageModeStatus(mContext)
                            .equals(CoreData.mode_classic) && homeClassicView != null) {
                        homeClassicView.dateChanged();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    calendar.add(Calendar.DATE, 1);
                    // Reschedules for the following midnight with the same calculation as
                    // onCreateView, so the chain keeps running for as long as the handler holds
                    // the message.
                    sendEmptyMessageDelayed(1, calendar.getTimeInMillis() - System.currentTimeMillis());
                    break;
            }
        }
    };


    /**
     * Map and notice taps log a mode-specific event and open their screens. Chatbot and scanner
     * taps go through throttleFirst(1 s), which passes only the first tap in each one-second
     * window, so a quick double tap adds one fragment.
     */
    public void setListener() {
        rl_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize)) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_MAP);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_MAP);
                    }

                    ((MainActivity) mContext).callMapFragment();
                }
            }
        });

        rl_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize)) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_NOTICE);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_NOTICE);
                }
                NotificationListFragment fragment = new NotificationListFragment();
                if (mContext != null) {
                    ((MainActivity) mContext).addFragment(fragment);
                }

            }
        });
        RxView.clicks(ll_ask_timmy)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {
                        toAskTimmy();
                    }
                });
        RxView.clicks(rel_scanner)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {
                        OpenCameraFragment();
                    }

                });
    }


    /**
     * Adds ChatBotFragment to the host activity when a context is present.
     */
    public void toAskTimmy() {
        if (mContext != null) {
            ((MainActivity) mContext).addFragment(new ChatBotFragment());
        }
    }


    /**
     * Logs a mode-specific event, clears CoreData.FLIGHT_DETAIL_RECORD_ID, then opens the search
     * list with argument 1 and CoreData.FLIGHT_LAST_POSITION.
     */
    public void toFlightKeywordSearchFragment() {
        if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize)) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_SEARCH_FLIGHT);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_SEARCH_FLIGHT);
        }
        CoreData.FLIGHT_DETAIL_RECORD_ID = "";
        if (mContext != null)
            ((MainActivity) mContext).addFragment(FlightTabSearchListFragment.newInstance(1, CoreData.FLIGHT_LAST_POSITION));
    }

    /**
     * Loads the forecast on an IO thread and handles it on the main thread; it runs on every
     * resume and on every minute tick through updateTime.
     */
    public void getHKWeather() {
        String url = Environment.DOMAIN_API_CMS() + "api/content/WeatherInfo?lang=" + LocaleManger.getCurrentLanguage(getActivity(), 0);
        ApiClient.getClient().create(ApiInterface.class)
                .GET_HK_WEATHER_FORECAST(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HKWeatherList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HKWeatherList hkWeatherList) {
                        if (notFinish() && isAdded()) {
                            HomeFragment.this.hkWeatherList = hkWeatherList;
                            if (hkWeatherList != null) {
                                if (SharedPreferencesUtils.getWeatherShowOrNot(mContext).equals("0")) {
                                    ll_weather.setVisibility(View.GONE);
                                } else {
                                    // The unit chosen is the opposite of the one shown, so every
                                    // fetch flips the display: " / 28℃" becomes " / 83℉".
                                    String unit = tv_temperature.getText().toString().contains("℃") ? "℉" : "℃";
                                    showWeatherUI(unit);
                                }
                                // The current date is updated from the forecast's start time after
                                // every fetch that includes today's entry.
                                if (hkWeatherList.getResult() != null && hkWeatherList.getResult().getToday() != null)
                                    DateUtils.setCurrentDateByEpochTime(hkWeatherList.getResult().getToday().getStarttime());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the previous forecast and display stay in
                        // place.
                        e.printStackTrace();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Runs once a minute from updateTimeRunnale and on resume, so the weather is re-fetched at the
     * clock's pace; the content description keeps screen readers in step with the shown time.
     */
    public void updateTime() {
        getHKWeather();
        tv_time.setText(DateUtils.getSystemClock(getActivity()));
        tv_time.setContentDescription(DateUtils.getSystemClock(getActivity()));

    }

    /**
     * Opens ScannerFragment with an empty argument bundle and this fragment as its target with
     * request code 1, which is how the scanner reaches onScannerHaveResult.
     */
    public void OpenCameraFragment() {
        Bundle bundle = new Bundle();
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(HomeFragment.this, 1);
        if (mContext != null) {
            ((MainActivity) mContext).addFragment(fragment);
        }
    }

    @Override
    public void onScannerHaveResult(String[] resultArray) {
        LogUtils.debug("Tom", "onScannerHaveResult before");
        // Removes the scanner screen first; any error from the host is swallowed so result
        // handling still runs.
        try {
            ((MainActivity) mContext).removeTopFragment();
        } catch (Exception e) {
        }
        // resultArray must hold at least two entries; both must be non-empty to search, otherwise
        // a dialog offers to rescan.
        if (!TextUtils.isEmpty(resultArray[0]) && !TextUtils.isEmpty(resultArray[1])) {
            getScanFlight(new FlightScanSearchRequestObject(mContext, resultArray[0], resultArray[1]));
        } else {
            if (mContext != null) {
                ((MainActivity) mContext).showTwoBtnDialog(
                        mContext.getResources().getString(R.string.scanner_no_result),
                        mContext.getResources().getString(R.string.ok),
                        mContext.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OpenCameraFragment();
                            }
                        });

            }

        }
    }

    /**
     * Sends the scan data encrypted by EncryptionUtils as a text/plain body of the form
     * "params=<value>" through MainActivity's apiInterface, then parses the reply body with Gson.
     * Result code "100" opens the flight detail, and any other code shows the not-found dialog.
     */
    public void getScanFlight(FlightScanSearchRequestObject flightSearchRequestObject) {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
        }
        String paramsQRCodeFlightSearchRequest = "params=" + EncryptionUtils.encryptFlightScan(flightSearchRequestObject);

        RequestBody body = RequestBody.create(
                MediaType.parse("text/plain"), paramsQRCodeFlightSearchRequest);

        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetailScan";
        ((MainActivity) mContext).apiInterface.SCAN_FLIGHT(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                }
                // A null body returns after the loading dialog is closed, with no message shown.
                if (response.body() == null) {
                    return;
                }
                FlightDetailResponseObject flightDetailResponseObject = null;
                try {
                    // An OkHttp response body can be read only once; an IOException here leaves
                    // the object null and nothing is shown.
                    flightDetailResponseObject = new Gson().fromJson(response.body().string(), FlightDetailResponseObject.class);
                } catch (IOException e) {
                }
                if (flightDetailResponseObject != null) {
                    if (flightDetailResponseObject.result.resultCode.equals("100"))
                        toFlightDeatilFragment(flightDetailResponseObject, flightDetailResponseObject.data.arrival);
                    else
                        showTwoButtonDialog();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure closes the loading dialog and shows a one-button network
                // message; errors from the host are swallowed.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Not-found dialog: the positive button only dismisses it, and the negative button dismisses
     * it and reopens the scanner.
     */
    public void showTwoButtonDialog() {
        if (mContext == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(mContext.getString(R.string.flight_scan_result_not_found));
        dialog.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(mContext.getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                OpenCameraFragment();
            }
        });
        dialog.show();
    }

    /**
     * Passes the whole response as JSON under "FlightDetailResponseObject". isArrive is true only
     * for the exact string "true", so "True" or "1" give false; isarrive must not be null.
     */
    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponse, String isarrive) {
        FlightDetailFragment fragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FlightDetailResponseObject", new Gson().toJson(flightDetailResponse));
        if (isarrive.equals("true"))
            bundle.putBoolean("isArrive", true);
        else
            bundle.putBoolean("isArrive", false);
        fragment.setArguments(bundle);
        if (mContext != null) {
            ((MainActivity) mContext).addFragment(fragment);
        }
    }

    /**
     * Reloads the cards only when the personalized view is bound.
     */
    public void updateSmartInfo() {
        if (homePersonalizeVIew != null) {
            getCardList();
        }
    }

    /**
     * Reacts to MainBus Bundles by their "key": rxKey_classicView selects a classic tab,
     * rxKey_personalize reloads the menu list, and rxKey_refreshPersonalizeData refreshes baggage
     * and flight cards. Unknown keys are ignored. The bus must post Bundles, because any other
     * object fails the cast.
     */
    private Observer<Object> classicViewScribe = new Observer<Object>() {
        @Override
        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
            // Kept so onDestroy can dispose the subscription.
            mDisposable = d;
        }

        @Override
        public void onNext(@io.reactivex.annotations.NonNull Object o) {
            Bundle bundle = (Bundle) o;
            if (bundle != null) {
                String key = bundle.getString("key");
                if (!TextUtils.isEmpty(key) && key.equals("rxKey_classicView")) {
                    if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_classic)) {
                        // getInt returns 0 when "value" is absent; -1 is mapped to tab 1.
                        int idx = bundle.getInt("value");
                        if (idx == -1) {
                            idx = 1;
                        }
                        homeClassicView.onTabIdxClick(idx);
                    }
                } else if (!TextUtils.isEmpty(key) && key.equals("rxKey_personalize")) {
                    homePersonalizeVIew.setMenuList(SharedPreferencesUtils.getCustomizeMenuListNew(mContext));
                } else if (!TextUtils.isEmpty(key) && key.equals("rxKey_refreshPersonalizeData")) {
                    if (SharedPreferencesUtils.getBaggageShowOrNot(mContext).equals("1")) {
                        getTagColorMapping();
                    }

                    // Builds a one-flight card from the stored current bookmark so the
                    // personalized view shows it at once, then asks the server for the full card
                    // list.
                    String flightDetail = SharedPreferencesUtils.getCurrentBookmarkFlight(mContext);
                    if (!StringUtils.isEmpty(flightDetail)) {
                        FlightDetailResponseObject flightDetailResponseObject = new Gson().fromJson(SharedPreferencesUtils.getCurrentBookmarkFlight(mContext), new TypeToken<FlightDetailResponseObject>() {
                        }.getType());
                        if (flightDetailResponseObject != null) {
                            HomeCardEntity homeCardEntity = new HomeCardEntity();
                            List<FlightCardEntity> flightCardEntities = new ArrayList<>();
                            FlightCardEntity flightCardEntity = new FlightCardEntity();
                            flightCardEntity.arrival = flightDetailResponseObject.data.arrival;
                            flightCardEntity.date = flightDetailResponseObject.data.date;
                            flightCardEntity.largeLogoUrl = flightDetailResponseObject.data.largeLogoUrl;
                            flightCardEntity.mainAirport = flightDetailResponseObject.data.mainAirport;
                            flightCardEntity.mainFlightNum = flightDetailResponseObject.data.mainFlightNum;
                            FlightCardEntity.ScheduledInfo scheduledInfo = new FlightCardEntity.ScheduledInfo();
                            // Only the listed schedule and status fields are copied into the card
                            // entity; other fields of the detail response are not carried over.
                            scheduledInfo.flightParts = flightDetailResponseObject.data.scheduledInfo.flightParts;
                            scheduledInfo.recordId = flightDetailResponseObject.data.scheduledInfo.recordId;
                            scheduledInfo.time = flightDetailResponseObject.data.scheduledInfo.time;
                            flightCardEntity.scheduledInfo = scheduledInfo;
                            FlightCardEntity.StatusAndLocation statusAndLocation = new FlightCardEntity.StatusAndLocation();
                            statusAndLocation.status = flightDetailResponseObject.data.statusAndLocation.status;
                            statusAndLocation.reclaimBelt = flightDetailResponseObject.data.statusAndLocation.reclaimBelt;
                            statusAndLocation.hall = flightDetailResponseObject.data.statusAndLocation.hall;
                            statusAndLocation.baggageStatusCode = flightDetailResponseObject.data.statusAndLocation.baggageStatusCode;
                            statusAndLocation.checkIn = flightDetailResponseObject.data.statusAndLocation.checkIn;
                            statusAndLocation.gate = flightDetailResponseObject.data.statusAndLocation.gate;
                            statusAndLocation.lastGate = flightDetailResponseObject.data.statusAndLocation.lastGate;
                            statusAndLocation.terminal = flightDetailResponseObject.data.statusAndLocation.terminal;
                            flightCardEntity.statusAndLocation = statusAndLocation;
                            flightCardEntities.add(flightCardEntity);
                            homeCardEntity.setFLIGHTS(flightCardEntities);
                            homePersonalizeVIew.addFlightCard(homeCardEntity);
                        }
                    }
                    getCardList();
                }
            }
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    @Override
    protected int setShowBottomBarIndex() {
        // Reports bottom bar index 0 for the home screen.
        return 0;
    }
}
