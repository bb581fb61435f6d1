/*
 * Shows a four-day weather forecast for one city as day tabs plus a row of day parts (night,
 * morning, afternoon, evening), and a selected day part fills a detail panel. Coordinates come
 * either from the fragment arguments or, when the iata factory was used, from searchCity, which
 * turns the English city name into latitude and longitude before it calls loadData. loadData
 * fetches the forecast into mWeather, then initDate builds the day tabs and initMoment builds the
 * day-part row, and each selection ends in setWeather, which writes the title, temperature,
 * humidity and icon. After each successful load a Handler message is scheduled for the next local
 * midnight to reload, and onDestroy drops any pending reload.
 */
package com.dordetia.myflight.Weather;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.WeatherUtils;
import com.dordetia.myflight.Utils.object.ThirdWeatherListEntity;
import com.dordetia.myflight.Utils.object.WeatherCityListEntity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThirdWeatherDetailsFragmentNew extends _NewAbstractFragment {
    /**
     * llDate holds the four day tabs and llMoment the day-part items for the selected day;
     * llWeather is made visible once a forecast response with a result arrives.
     */
    private LinearLayout llDate, llMoment, llWeather;
    private CustomTextView title, tvMoment, tempText, wsText;

    private ImageView icon;


    /**
     * mCity is the display name used in the title; mCityEn is the name sent to the location
     * lookup.
     */
    public String mCity;
    public String mCityEn;
    /**
     * Compared with the iata returned by the location lookup; the lookup result is used only when
     * they match or when the server returns none.
     */
    public String iata;
    /**
     * Both start from the arguments and are overwritten by a successful searchCity; loadData sends
     * them as the query coordinates. They are 0.0 when the iata factory was used, because
     * Bundle.getDouble defaults to 0.
     */
    public double mLat;
    public double mLon;

    /**
     * Index 0 to 3 of the selected day tab, where 0 is today; nothing in loadData or initDate
     * resets it, so a midnight refresh keeps the same tab index selected.
     */
    private int mCurDate = 0;

    /**
     * Index of the day-part item selected when initMoment builds the row; every assignment in this
     * class sets it to 0, so the first item is always the one selected.
     */
    private int mCurMoment = 0;


    /**
     * Builds a fragment with known coordinates; needSearch is not stored, so inflaterLayout reads
     * it as false and initView calls loadData directly with these lat/lon values.
     */
    public static ThirdWeatherDetailsFragmentNew newInstance(String city, String cityEn, double lat, double lon) {
        ThirdWeatherDetailsFragmentNew fragment = new ThirdWeatherDetailsFragmentNew();
        Bundle args = new Bundle();
        args.putString("dispCityName", city);
        args.putString("city", cityEn);
        args.putDouble("lat", lat);
        args.putDouble("lon", lon);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment without coordinates; needSearch is true, so initView first resolves cityEn
     * to a location through searchCity and loads the forecast only when that lookup succeeds.
     */
    public static ThirdWeatherDetailsFragmentNew newInstance(String city, String cityEn, String iata) {
        ThirdWeatherDetailsFragmentNew fragment = new ThirdWeatherDetailsFragmentNew();
        Bundle args = new Bundle();
        args.putString("dispCityName", city);
        args.putString("city", cityEn);
        args.putString("iata", iata);
        args.putBoolean("needSearch", true);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Created in initView on the thread running it; any message it receives triggers loadData, and
     * that is how the midnight refresh happens.
     */
    private Handler mHandler;

    /**
     * Latest forecast result, read by initMoment and the day-tab click handler; initMoment
     * dereferences it without a check, so it must not run before loadData has set it.
     */
    private ThirdWeatherListEntity.WeatherResult mWeather;

    /**
     * The currently selected day-part view; setWeather copies its text into tvMoment, so it must
     * be assigned before setWeather is called, as both callers here do.
     */
    private IconFontTextView tvMomemtTmp;

    /**
     * Read from the "needSearch" argument, which defaults to false when missing.
     */
    private boolean mNeedSearch;

    /**
     * Does nothing when cityEn is null or empty, which leaves the screen without data and without
     * a loading dialog.
     */
    public void searchCity(String cityEn, String iata) {
        if (!TextUtils.isEmpty(cityEn)) {
            ((MainActivity) mContext).showLoadingDialog();
            // The lookup endpoint is built from the CMS domain; the query carries the current
            // language and the English city name.
            String locationUrl = Environment.DOMAIN_API_CMS() + "api/weather/GetLocationByCity";
            Map<String, String> locationParams = new HashMap<>();
            locationParams.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
            locationParams.put("city", cityEn);
            ApiInterface locationApi = ApiClient.getClient().create(ApiInterface.class);
            Call call = locationApi.GET_SELECT_CITY_LOCATION(locationUrl, locationParams);
            call.enqueue(new Callback<WeatherCityListEntity>() {
                @Override
                public void onResponse(Call<WeatherCityListEntity> call, Response<WeatherCityListEntity> response) {
                    // The fragment may be gone when the response arrives, so the callback returns
                    // early, before touching the dialog or fields, unless notFinish() and
                    // isAdded() both hold.
                    if (!notFinish() || !isAdded()) {
                        return;
                    }
                    ((MainActivity) mContext).closeLoadingDialog();
                    if (response != null && response.body() != null && response.body().getResult() != null) {
                        // A zero latitude or longitude counts as no result, so coordinates are
                        // stored only when both are non-zero; otherwise no forecast is loaded.
                        if (response.body().getResult().getLatitude() != 0 && response.body().getResult().getLongitude() != 0) {
                            mLat = response.body().getResult().getLatitude();
                            mLon = response.body().getResult().getLongitude();
                            // When the server reports an iata, the forecast loads only if it
                            // equals the requested one (TextUtils.equals also treats two nulls as
                            // equal); with no iata from the server, the coordinates are accepted
                            // as they are. For example, requesting "ABC" and receiving "XYZ"
                            // stores the new coordinates but never calls loadData.
                            if (!TextUtils.isEmpty(response.body().getResult().getIata())) {
                                if (TextUtils.equals(iata, response.body().getResult().getIata())) {
                                    loadData();
                                }
                            } else {
                                loadData();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<WeatherCityListEntity> call, Throwable t) {
                    // On failure only the dialog is closed; no retry is scheduled.
                    if (!notFinish() || !isAdded()) {
                        return;
                    }
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            });
        }
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_WEATHER;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set here before initView runs, and the network callbacks later cast it to
        // MainActivity.
        mContext = getActivity();
        Bundle args = getArguments();
        // Without arguments every field keeps its default, so mNeedSearch is false and loadData
        // queries with 0.0, 0.0.
        if (args != null) {
            mNeedSearch = args.getBoolean("needSearch");
            iata = args.getString("iata");
            mCity = args.getString("dispCityName");
            mCityEn = args.getString("city");
            mLat = args.getDouble("lat");
            mLon = args.getDouble("lon");
            // Calls FlurryHelper with FLURRY_WEATHER_HONGKONG each time the view is inflated with
            // arguments.
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_HONGKONG);
        }
        return inflater.inflate(R.layout.fragment_third_weather_forecast, container, false);
    }

    @Override
    protected void initView(View rootView) {
        llDate = (LinearLayout) rootView.findViewById(R.id.weekday_contaienr);
        llMoment = (LinearLayout) rootView.findViewById(R.id.ll_week_moment);

        llWeather = (LinearLayout) rootView.findViewById(R.id.ll_weather);

        title = (CustomTextView) rootView.findViewById(R.id.weather_title);
        tvMoment = (CustomTextView) rootView.findViewById(R.id.weather_moment);
        icon = (ImageView) rootView.findViewById(R.id.weather_icon);
        tempText = (CustomTextView) rootView.findViewById(R.id.weather_temp_text);
        wsText = (CustomTextView) rootView.findViewById(R.id.weather_ws_text);
        // handleMessage ignores the message content; any message simply reruns loadData, which
        // schedules the next one on success.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadData();
            }
        };
        // The factory used decides the start path: with needSearch the coordinates are fetched
        // first, otherwise the forecast is requested with the argument coordinates.
        if (mNeedSearch) {
            searchCity(mCityEn, iata);
        } else {
            loadData();
        }
    }


    /**
     * Rebuilds the day tabs from scratch, so it can run again after each reload without
     * duplicating views.
     */
    private void initDate() {
        if (null == llDate) {
            return;
        }
        llDate.removeAllViews();

        // Four tabs, today plus the next three days, which the click handler pairs with the day1
        // to day4 entries of the forecast.
        for (int i = 0; i < 4; i++) {
            Calendar today = Calendar.getInstance();
            if (i > 0) {
                // Adds i days to now, so i = 2 on the 30th of a 31-day month gives the 1st of the
                // next month, because Calendar rolls the month over.
                today.add(Calendar.DAY_OF_YEAR, i);
            }
            Date date = today.getTime();
            SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
            String day = dayFormat.format(date);
            // The month label comes from DateUtils.getMonthAndDay for offset i and is upper-cased;
            // only the first element of its result is used.
            final String[] monthAnyDay = DateUtils.getMonthAndDay(i, mContext);
            String month = monthAnyDay[0].toUpperCase();
            // Today's tab appends the localized today_word to its month label.
            if (i == 0) {
                month = month + " " + mContext.getResources().getString(R.string.today_word);
            }
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_weather_forecast_day_item, null);
            CustomTextView dayText = (CustomTextView) itemView.findViewById(R.id.day);
            CustomTextView monthText = (CustomTextView) itemView.findViewById(R.id.month);
            dayText.setText(day);
            monthText.setText(month);
            // The tab index is stored as the tag so the shared click handler knows which day was
            // tapped.
            itemView.setTag(i);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_TABDATE);
                    int index = (int) v.getTag();
                    // Tapping the tab that is already selected does nothing.
                    if (mCurDate != index) {
                        mCurDate = index;
                        dayTabSelected(mCurDate);
                        // Day-part selection returns to the first item whenever the day changes.
                        mCurMoment = 0;
                        dayTabSelected(mCurDate);

                        // part only decides whether the chosen day has any day part; if it has
                        // none, or mWeather is null, the tab highlight moves but the old day-part
                        // row stays on screen.
                        ThirdWeatherListEntity.WeatherDayPart part = null;
                        if (mWeather != null) {
                            switch (mCurDate) {
                                case 0:
                                    if (mWeather.getDay1() != null && mWeather.getDay1().getDaypart() != null) {
                                        part = getCurDayPart(mWeather.getDay1().getDaypart());
                                    }
                                    break;

                                case 1:
                                    if (mWeather.getDay2() != null && mWeather.getDay2().getDaypart() != null) {
                                        part = getCurDayPart(mWeather.getDay2().getDaypart());
                                    }
                                    break;
                                case 2:
                                    if (mWeather.getDay3() != null && mWeather.getDay3().getDaypart() != null) {
                                        part = getCurDayPart(mWeather.getDay3().getDaypart());
                                    }
                                    break;
                                case 3:
                                    if (mWeather.getDay4() != null && mWeather.getDay4().getDaypart() != null) {
                                        part = getCurDayPart(mWeather.getDay4().getDaypart());
                                    }
                                    break;
                            }

                            if (part != null) {
                                mCurMoment = 0;
                                initMoment();
                            }
                        }
                    }
                }
            });
            // Every tab gets weight 1 so the four tabs share the row's space evenly.
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabParams.weight = 1;
            llDate.addView(itemView, tabParams);
        }

        // initMoment reads mWeather, so initDate is only called from loadData after mWeather has
        // been stored.
        dayTabSelected(mCurDate);
        initMoment();
    }

    /**
     * Builds the day-part items for the tab at mCurDate and shows the first available part in the
     * detail panel.
     */
    private void initMoment() {

        ThirdWeatherListEntity.WeatherDayPart part = null;
        // For later days all four parts are listed even when some are null, and those items then
        // carry a null tag and ignore clicks; for today only the non-null parts are listed.
        int momentCount = 0;
        ThirdWeatherListEntity.WeatherAllDay allDay = null;
        // Expects mWeather to be non-null. A missing day entry leaves the moment row empty.
        if (mCurDate == 0) {
            // today only lists the parts of the day still available
            allDay = mWeather.getDay1() != null ? mWeather.getDay1().getDaypart() : null;
            // momentCount for today is the number of non-null parts, 0 to 4; for example, night
            // missing and the rest present gives 3.
            if (allDay != null) {
                ThirdWeatherListEntity.WeatherDayPart night = allDay.getNight();
                if (night != null) {
                    momentCount = momentCount + 1;
                }
                ThirdWeatherListEntity.WeatherDayPart morning = allDay.getMorning();
                if (morning != null) {
                    momentCount = momentCount + 1;
                }
                ThirdWeatherListEntity.WeatherDayPart afternoon = allDay.getAfternoon();
                if (afternoon != null) {
                    momentCount = momentCount + 1;
                }
                ThirdWeatherListEntity.WeatherDayPart evening = allDay.getEvening();
                if (evening != null) {
                    momentCount = momentCount + 1;
                }
            }
        } else if (mCurDate == 1) {
            allDay = mWeather.getDay2() != null ? mWeather.getDay2().getDaypart() : null;
            momentCount = 4;
        } else if (mCurDate == 2) {
            allDay = mWeather.getDay3() != null ? mWeather.getDay3().getDaypart() : null;
            momentCount = 4;
        } else {
            allDay = mWeather.getDay4() != null ? mWeather.getDay4().getDaypart() : null;
            momentCount = 4;
        }

        // The part shown first is the first non-null one of night, morning, afternoon and evening.
        part = getCurDayPart(allDay);

        // Old items are removed before the null check, so a day with no data ends with an empty
        // row instead of the previous day's items.
        llMoment.removeAllViews();
        if (allDay == null) {
            return;
        }

        for (int i = 0; i < momentCount; i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_weather_monent, null);
            IconFontTextView momentText = (IconFontTextView) itemView.findViewById(R.id.tv_weather_moment);
            // Width 0 with weight 1 splits the row width equally among the items.
            LinearLayout.LayoutParams momentParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            momentParams.weight = 1;

            // Today with all four parts falls through to the full four-item layout; with fewer,
            // the row keeps the latest parts of the day. momentCount 3 gives morning, afternoon,
            // evening; 2 gives afternoon and evening; 1 gives evening alone.
            if (mCurDate == 0 && momentCount < 4) {
                if (momentCount == 3) {
                    if (i == 0) {
                        momentText.setTag(allDay.getMorning());
                        momentText.setText(getStringFromKey("morning"));
                    } else if (i == 1) {
                        momentText.setTag(allDay.getAfternoon());
                        momentText.setText(getStringFromKey("afternoon"));
                    } else {
                        momentText.setTag(allDay.getEvening());
                        momentText.setText(getStringFromKey("evening"));
                    }
                } else if (momentCount == 2) {
                    if (i == 0) {
                        momentText.setTag(allDay.getAfternoon());
                        momentText.setText(getStringFromKey("afternoon"));
                    } else {
                        momentText.setTag(allDay.getEvening());
                        momentText.setText(getStringFromKey("evening"));
                    }
                } else if (momentCount == 1) {
                    momentText.setTag(allDay.getEvening());
                    momentText.setText(getStringFromKey("evening"));
                }
            } else {
                if (i == 0) {
                    momentText.setText(getStringFromKey("night"));
                    momentText.setTag(allDay.getNight());
                } else if (i == 1) {
                    momentText.setText(getStringFromKey("morning"));
                    momentText.setTag(allDay.getMorning());
                } else if (i == 2) {
                    momentText.setText(getStringFromKey("afternoon"));
                    momentText.setTag(allDay.getAfternoon());
                } else {
                    momentText.setText(getStringFromKey("evening"));
                    momentText.setTag(allDay.getEvening());
                }
            }
            // An item whose tag is not a WeatherDayPart, such as a missing part on a later day,
            // ignores clicks; otherwise the previous selection is cleared, and the tapped item
            // becomes tvMomemtTmp and fills the panel.
            momentText.setOnClickListener(view -> {
                if (view.getTag() == null || !(view.getTag() instanceof ThirdWeatherListEntity.WeatherDayPart)) {
                    return;
                }
                if (null != tvMomemtTmp) {
                    tvMomemtTmp.setSelected(false);
                }
                tvMomemtTmp = (IconFontTextView) view;
                tvMomemtTmp.setSelected(true);
                ThirdWeatherListEntity.WeatherDayPart dayPart = (ThirdWeatherListEntity.WeatherDayPart) view.getTag();
                if (dayPart != null) {
                    setWeather(dayPart);
                }
            });
            // tvMomemtTmp is assigned before setWeather, which reads its text for the moment
            // label. With night missing today, item 0 is morning and part is also morning, so the
            // label and the data agree.
            if (i == mCurMoment) {
                tvMomemtTmp = momentText;
                momentText.setSelected(true);
                if (part != null) {
                    setWeather(part);
                }
            } else {
                momentText.setSelected(false);
            }
            llMoment.addView(itemView, momentParams);
        }

    }

    /**
     * Requires a non-null part and needs tvMomemtTmp and the panel views to be set already; empty
     * fields are shown as blank text, so values from the previous selection are not left behind.
     */
    private void setWeather(ThirdWeatherListEntity.WeatherDayPart part) {

        // The title is the display city, a bar, then the description: city "Paris" with
        // description "Cloudy" gives "Paris | Cloudy", and an empty description leaves "Paris | ".
        String leadText = mCity + " | ";
        String mainDes;
        if (TextUtils.isEmpty(part.getDescription())) {
            mainDes = "";
        } else {
            mainDes = part.getDescription();
        }

        title.setText(leadText + mainDes);

        tvMoment.setText(tvMomemtTmp.getText().toString());


        if (!TextUtils.isEmpty(part.getTemperature())) {
            tempText.setText(part.getTemperature());
        } else {
            tempText.setText("");
        }

        if (!TextUtils.isEmpty(part.getHumidity())) {
            // Humidity is shown with a percent sign appended, so "65" becomes "65%".
            wsText.setText(part.getHumidity() + "%");
        } else {
            wsText.setText("");
        }

        // WeatherUtils maps the icon code to a drawable resource id; 0 means no match, and the
        // icon is then cleared instead of keeping the previous image.
        int weatherIcon = WeatherUtils.getCurrentWeatherDrawable(part.getIcon_Code());
        if (weatherIcon != 0) {
            icon.setImageResource(weatherIcon);
        } else {
            try {
                icon.setImageDrawable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Looks up a drawable id by field name on R.drawable through reflection; an unknown name or
     * any other error is printed and null is returned.
     */
    public Drawable getDrawable(String name) {
        Drawable drawable = null;
        try {
            Field field = R.drawable.class.getField(name);
            int drawableid = field.getInt(null);
            drawable = getResources().getDrawable(drawableid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }


    /**
     * Marks the tab at index date, with its day and month labels, as selected and every other tab
     * as not selected; an index outside 0 to 3 clears all tabs.
     */
    private void dayTabSelected(int date) {
        if (null == llDate) {
            return;
        }
        for (int i = 0; i < llDate.getChildCount(); i++) {
            View child = llDate.getChildAt(i);
            if (child != null) {
                CustomTextView title = (CustomTextView) child.findViewById(R.id.day);
                CustomTextView subTitle = (CustomTextView) child.findViewById(R.id.month);
                child.setSelected(date == i);
                title.setSelected(date == i);
                subTitle.setSelected(date == i);
            }
        }
    }

    /**
     * Skips the request when the fragment is gone, because it can also be reached from the
     * Handler.
     */
    private void loadData() {
        if (!notFinish() || !isAdded()) {
            return;
        }
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("latitude", String.valueOf(mLat));
        params.put("longitude", String.valueOf(mLon));
        params.put("isShowDaypart", String.valueOf(true));

        String url = Environment.DOMAIN_API_CMS() + "api/weather/GetDataByLocation";
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call call = api.GET_SELECT_CITY_WEATHER(url, params);
        call.enqueue(new Callback<ThirdWeatherListEntity>() {
            @Override
            public void onResponse(Call<ThirdWeatherListEntity> call, Response<ThirdWeatherListEntity> response) {
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) mContext).closeLoadingDialog();
                // Only a body with a non-null result replaces mWeather; otherwise the previous
                // forecast and tabs stay as they were and no refresh is scheduled.
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    mWeather = response.body().getResult();
                    llWeather.setVisibility(View.VISIBLE);

                    initDate();

                    //设置刷新
                    Calendar mTomorrow = Calendar.getInstance();
                    // Targets 00:00:00 of the next day: tomorrow's date is kept and the hour,
                    // minute and second are zeroed, so a response at 22:30 gives a delay of about
                    // 1.5 hours, 5,400,000 ms.
                    mTomorrow.add(Calendar.DATE, 1);
                    mTomorrow.set(mTomorrow.get(Calendar.YEAR), mTomorrow.get(Calendar.MONTH), mTomorrow.get(Calendar.DATE), 0, 0, 0);

                    Date curDate = new Date();
                    if (mHandler != null) {
                        // The delay is measured from this response, so each successful load,
                        // including the one triggered at midnight, schedules the following
                        // midnight.
                        mHandler.sendEmptyMessageDelayed(0, mTomorrow.getTimeInMillis() - curDate.getTime());
                    }
                }
            }

            @Override
            public void onFailure(Call<ThirdWeatherListEntity> call, Throwable t) {
                // On failure only the dialog is closed; any earlier forecast stays on screen and
                // no refresh is scheduled.
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) mContext).closeLoadingDialog();
            }
        });
    }

    /**
     * Returns the first non-null part in the order night, morning, afternoon, evening, or null
     * when allDay is null or all four parts are null.
     */
    private ThirdWeatherListEntity.WeatherDayPart getCurDayPart(ThirdWeatherListEntity.WeatherAllDay allDay) {
        ThirdWeatherListEntity.WeatherDayPart part = null;
        if (allDay != null) {
            ThirdWeatherListEntity.WeatherDayPart night = allDay.getNight();
            if (night != null) {
                part = night;
            } else {
                ThirdWeatherListEntity.WeatherDayPart morning = allDay.getMorning();
                if (morning != null) {
                    part = morning;
                } else {
                    ThirdWeatherListEntity.WeatherDayPart afternoon = allDay.getAfternoon();
                    if (afternoon != null) {
                        part = afternoon;
                    } else {
                        ThirdWeatherListEntity.WeatherDayPart evening = allDay.getEvening();
                        if (evening != null) {
                            part = evening;
                        }
                    }
                }
            }
        }
        return part;
    }


    /**
     * Matches the key case-insensitively to a localized label; "night" maps to weather_over_night,
     * and an unknown key yields an empty string.
     */
    private String getStringFromKey(String str) {
        String str_in_language = "";
        if (str.equalsIgnoreCase("morning")) {
            str_in_language = getString(R.string.weather_morning);
        } else if (str.equalsIgnoreCase("afternoon")) {
            str_in_language = getString(R.string.weather_afternoon);
        } else if (str.equalsIgnoreCase("evening")) {
            str_in_language = getString(R.string.weather_evening);
        } else if (str.equalsIgnoreCase("night")) {
            str_in_language = getString(R.string.weather_over_night);
        }
        return str_in_language;

    }


    /**
     * Builds a new map on each call from lower-case condition names to icon-font glyph strings;
     * several names share one glyph, such as "cloudy" and "cloud", or "hazy" and "haze".
     */
    public static HashMap<String, String> getWeatherIconFormName() {
        HashMap<String, String> mapWeatherIcon = new HashMap<>();
        mapWeatherIcon.put("chanceflurries", "\uE85D");
        mapWeatherIcon.put("chancerain", "\uE866");
        mapWeatherIcon.put("chancesleet", "\uE868");
        mapWeatherIcon.put("chancesnow", "\uE86A");
        mapWeatherIcon.put("chancetstorms", "\uE86C");
        mapWeatherIcon.put("clear", "\uE85A");
        mapWeatherIcon.put("cloudy", "\uE85B");
        mapWeatherIcon.put("cloud", "\uE85B");
        mapWeatherIcon.put("scatteredclouds", "\uE85F");
        mapWeatherIcon.put("scatteredclouds", "\uE85F");
        mapWeatherIcon.put("fog", "\uE85E");
        mapWeatherIcon.put("hazy", "\uE85F");
        mapWeatherIcon.put("haze", "\uE85F");
        mapWeatherIcon.put("mostlycloudy", "\uE863");
        mapWeatherIcon.put("mostlysunny", "\uE863");
        mapWeatherIcon.put("partlycloudy", "\uE865");
        mapWeatherIcon.put("partlysunny", "\uE865");
        mapWeatherIcon.put("sleet", "\uE869");
        mapWeatherIcon.put("rain", "\uE867");
        mapWeatherIcon.put("lightrain", "\uE867");
        mapWeatherIcon.put("snow", "\uE86D");
        mapWeatherIcon.put("sunny", "\uE85A");
        mapWeatherIcon.put("tstorms", "\uE86D");
        mapWeatherIcon.put("unknown", "\uE864");
        return mapWeatherIcon;
    }

    /**
     * Builds a new map on each call from numeric codes given as strings, "1" to "24", to glyph
     * strings; several codes share a glyph, for example "18", "20", "22" and "24".
     */
    private HashMap<String, String> getWeatherIconFormIndex() {
        HashMap<String, String> mapWeatherIcon = new HashMap<>();
        mapWeatherIcon.put("1", "\uE85A");
        mapWeatherIcon.put("2", "\uE865");
        mapWeatherIcon.put("3", "\uE863");
        mapWeatherIcon.put("4", "\uE85B");
        mapWeatherIcon.put("5", "\uE85F");
        mapWeatherIcon.put("6", "\uE85E");
        mapWeatherIcon.put("7", "\uE860");
        mapWeatherIcon.put("8", "\uE85C");
        mapWeatherIcon.put("9", "\uE859");
        mapWeatherIcon.put("10", "\uE868");
        mapWeatherIcon.put("11", "\uE869");
        mapWeatherIcon.put("12", "\uE866");
        mapWeatherIcon.put("13", "\uE867");
        mapWeatherIcon.put("14", "\uE86C");
        mapWeatherIcon.put("15", "\uE86D");
        mapWeatherIcon.put("16", "\uE85D");
        mapWeatherIcon.put("17", "\uE864");
        mapWeatherIcon.put("18", "\uE86A");
        mapWeatherIcon.put("19", "\uE86B");
        mapWeatherIcon.put("20", "\uE86A");
        mapWeatherIcon.put("21", "\uE861");
        mapWeatherIcon.put("22", "\uE86A");
        mapWeatherIcon.put("23", "\uE861");
        mapWeatherIcon.put("24", "\uE86A");
        return mapWeatherIcon;
    }


    /**
     * Removes every pending message and callback so no midnight reload runs after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }

}
