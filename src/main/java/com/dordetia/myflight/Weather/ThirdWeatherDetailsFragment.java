/*
 * Shows a four-day weather forecast for one place: a row of day tabs, a header with conditions for
 * a chosen part of the day, and a list row with that moment's range and icon. initView reads the
 * name and weather URL kept from the arguments, builds the day tabs and calls loadData, which
 * fetches the forecast off the main thread and fills the per-date Info cache mWeather on the main
 * thread. The selected tab index mCurPosition and the selected moment momentKey are shared state;
 * clicks on tabs and moment buttons update them, then rebuild the header and list. After each
 * successful load, a Handler message is scheduled for the next midnight that rebuilds the tabs and
 * reloads; onDestroy drops any pending message.
 */
package com.dordetia.myflight.Weather;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.WeatherForecast;
import com.dordetia.myflight.Utils.object.WeatherForecast.Forecastday;
import com.dordetia.myflight.Utils.object.WeatherForecast.HourlyForecast;
import com.dordetia.myflight.Utils.object.WeatherForecast.Info;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ThirdWeatherDetailsFragment extends _NewAbstractFragment {

    private LinearLayout mContainer;
    private LinearLayout mWeekdayContainer;

    Context mContext;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private View mHeaderView;
    private Handler handler;

    /**
     * When set, the next inflaterLayout clears it and skips reading arguments, so the name, URL
     * and location already held on this instance are kept and a different analytics event is
     * logged.
     */
    public static boolean isSearchFragmentBack = false;

    /**
     * Packs the display name, the weather URL passed to the API and the location label into the
     * arguments under the keys that inflaterLayout reads back.
     */
    public static ThirdWeatherDetailsFragment newInstance(String name, String url, String location) {
        ThirdWeatherDetailsFragment fragment = new ThirdWeatherDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("weatherName", name);
        bundle.putString("weatherUrl", url);
        bundle.putString("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    public String mWeatherName;
    public String mWeatherUrl;
    public String mLocation;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_WEATHER;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mContext = getActivity();
        Bundle bundle=getArguments();
        // The flag is consumed here, so only the first inflation after it is set takes this
        // branch.
        if (isSearchFragmentBack){
            isSearchFragmentBack=false;
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_OTHER);
        }else if (bundle!=null){
            mWeatherName = bundle.getString("weatherName");
            mWeatherUrl = bundle.getString("weatherUrl");
            mLocation=bundle.getString("location");
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_HONGKONG);
        }

        return inflater.inflate(R.layout.fragment_weather_forecast, container, false);
    }

    @Override
    protected void initView(View rootView) {
        // The name keys the forecast map and the URL is sent to the API, so both must have been
        // read from the arguments in inflaterLayout before this point.
        if (mWeatherName == null || mWeatherUrl == null) {
            throw new IllegalArgumentException("Weather name not is null.");
        }
        mContainer = (LinearLayout) rootView.findViewById(R.id.container);
        mWeekdayContainer = (LinearLayout) rootView.findViewById(R.id.weekday_contaienr);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        llWeekMoment = (LinearLayout) rootView.findViewById(R.id.ll_week_moment);
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.view_weather_forecast_header, mListView, false);
        // rebuilds the day tabs and reloads the forecast when the date changes
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (notFinish() && isAdded()) {
                    createWeatherOptions();
                    loadData();
                }
            }
        };

        // Tabs must be built before loadData because the response handler iterates mWeatherDate,
        // which createWeatherOptions fills.
        createWeatherOptions();
        loadData();
    }


    private void loadData() {
        // An empty or null URL means nothing is requested and the progress bar stays visible.
        if (!TextUtils.isEmpty(mWeatherUrl)) {
            List<Observable<?>> list = new LinkedList<>();

            // The language code and the stored weather URL are joined into the query as they are,
            // with no URL encoding.
            String url=Environment.DOMAIN_API_CMS()+"api/getWeatherInfo?"+"lang="+LocaleManger.getCurrentLanguage(mContext, 0)+"&weather_url="+mWeatherUrl;
            // Network work runs on a new thread and results are delivered on the Android main
            // thread, which the observer needs because it updates views.
            Observable<?> observable = ApiClient.getClient().create(ApiInterface.class).GET_WEATHER_FORECAST(url)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            list.add(observable);

            // With one source in the list, combineLatest emits once for each emission of that
            // source; every WeatherForecast found is stored under mWeatherName, so the map holds
            // at most one entry.
            Observable.combineLatest(list, new Function<Object[], LinkedHashMap<String, WeatherForecast>>() {
                @Override
                public LinkedHashMap<String, WeatherForecast> apply(Object[] objects) {
                    LinkedHashMap<String, WeatherForecast> map = new LinkedHashMap<>();
                    for (Object object : objects) {
                        if (object != null && object instanceof WeatherForecast) {
                            WeatherForecast forecast = (WeatherForecast) object;
                            map.put(mWeatherName, forecast);
                        }
                    }
                    return map;
                }
            }).subscribe(new Observer<LinkedHashMap<String, WeatherForecast>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(LinkedHashMap<String, WeatherForecast> map) {
                    try {
                        // Guarding on notFinish and isAdded keeps a late response from touching
                        // views of a fragment that has left its activity.
                        if (map != null && map.size() > 0 && notFinish() && isAdded()) {
                            // Builds one Info per tab date, keyed by the same dd/MM/yyyy string
                            // that createWeatherOptions stored, so tab index i maps to
                            // mWeather.get(mWeatherDate.get(i)).
                            for (String date : mWeatherDate) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                String day = null;
                                String mon = null;
                                try {
                                    // Reformatting through d and M drops leading zeros, e.g. day
                                    // 05 and month 03 become "5" and "3", matching the unpadded
                                    // day and month strings that filterForecast and filterHourly
                                    // compare against; if parsing fails both stay null and no
                                    // forecast entry matches.
                                    day = new SimpleDateFormat("d", Locale.getDefault()).format(sdf.parse(date));
                                    mon = new SimpleDateFormat("M", Locale.getDefault()).format(sdf.parse(date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                int i = 0;
                                Info info = new Info();
                                for (Map.Entry<String, WeatherForecast> entry : map.entrySet()) {
                                    WeatherForecast forecast = map.get(entry.getKey());
                                    ((LinkedHashMap<String, Forecastday>) info.forecastList).put(entry.getKey(), filterForecast(forecast.forecast.simpleforecast.forecastday, day, mon));
                                    ((LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>) info.hourlyList).put(entry.getKey(), filterHourly(forecast.location.city, forecast.hourly_forecast, day, mon));
                                    // Only the first map entry supplies the current temperature;
                                    // the string is parsed as a double and rounded, e.g. "27.6"
                                    // becomes "28".
                                    if (i == 0) {
                                        //now temperature
                                        info.currentTempC = Math.round(Double.parseDouble(forecast.current_observation.temp_c)) + "";
                                    }
                                    i++;
                                }

                                // Each date's Info is stored, replacing any earlier entry for that
                                // date.
                                mWeather.put(date, info);
                            }

                            // Removing the header first keeps a single copy of mHeaderView in the
                            // list when loadData runs again at midnight.
                            if (mListView.getHeaderViewsCount() > 0) {
                                mListView.removeHeaderView(mHeaderView);
                            }
                            mListView.addHeaderView(mHeaderView, null, false);
                            // setWeatherHeader must run before setWeatherItemList because it sets
                            // momentKey to the first moment of the day, which the list filter then
                            // uses.
                            setWeatherHeader(mWeather.get(mWeatherDate.get(mCurPosition)).hourlyList.get(mWeatherName), mCurPosition == 0);

                            setWeatherItemList();
                            weatherAdapter = new WeatherAdapter(mContext, weatherItemList);
                            mListView.setAdapter(weatherAdapter);

                            mProgressBar.setVisibility(View.GONE);
                            mContainer.setVisibility(View.VISIBLE);

                            // schedule a reload at the next midnight
                            if(handler !=null) {
                                // Computes the delay until 00:00:00 tomorrow; milliseconds are not
                                // reset, so the delay can run up to one second past midnight, e.g.
                                // at 23:00:00 it is about 3,600,000 ms.
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.DAY_OF_MONTH, 1);
                                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                                Date date = new Date();

                                long offer = cal.getTimeInMillis() - date.getTime();
                                // Each reload schedules the next one, so the screen keeps rolling
                                // over to the new day while the fragment lives.
                                handler.sendEmptyMessageDelayed(0, offer);
                            }
                        }
                    } catch(Exception e ) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (notFinish() && isAdded()) {
                        // The dialog's button cancels it and sends a back press to the host, which
                        // must be a MainActivity for the cast to succeed.
                        CommonHKIA.showAlertDialog(mContext, getString(R.string.msg_network_problem), getResources().getString(R.string.confrim),
                                "", false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        ((MainActivity) mContext).onBackPressed();
                                    }
                                }, null, true);

                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message, so the midnight reload cannot fire after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * Backs the ListView under the header; each row shows the place name, an icon-font glyph and a
     * low to high temperature range.
     */
    private class WeatherAdapter extends BaseAdapter {
        public Context mContext;
        public ArrayList<WeatherItem> weatherItemList;
        public HashMap<String, String> mIconData = new HashMap<>();

        public WeatherAdapter(Context context, ArrayList<WeatherItem> weatherItems) {

            this.mContext = context;
            this.weatherItemList = weatherItems;

            // The glyph table is rebuilt each time an adapter is created, which happens on every
            // tab or moment change.
            mIconData = getWeatherIconFormName();
        }

        @Override
        public int getCount() {
            return weatherItemList != null ? weatherItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return weatherItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            WeatherItem weatherItem = weatherItemList.get(position);
            if (convertView == null) {
                // Recycled rows are reused as they are, and their views are looked up again for
                // each bind.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_weather_country, null);
            }

            CustomTextView name = (CustomTextView) convertView.findViewById(R.id.name);

            IconFontTextView icon = (IconFontTextView) convertView.findViewById(R.id.icon);
            CustomTextView temp = (CustomTextView) convertView.findViewById(R.id.temp_range);

            name.setText(weatherItem.getName());

            String img = weatherItem.getIcon();
            LogUtils.debug("Weather", "weather icon is before " + img);
            // Reduces an icon URL to a table key: the last path segment loses ".gif", the slash
            // and a "nt_" prefix, e.g. ".../nt_clear.gif" becomes "clear"; a value with no slash
            // is used unchanged, and a key missing from the table sets null text.
            int index = img.lastIndexOf("/");
            if(index != -1) {
                img=img.substring(index);
                img=img.replace(".gif", "");
                img=img.replace("/","");
                img=img.replace("nt_","");
            }
            LogUtils.debug("Weather", "weather icon is " + img);
            icon.setText(mIconData.get(img));

            // Low value first, then high, each followed by a Celsius sign.
            temp.setText(String.format("%s℃~ %s℃", weatherItem.getLowTemp(), weatherItem.getHightTemp()));

            return convertView;
        }
    }

    /**
     * Rebuilds the list rows for the selected tab and moment; with no cached weather it returns
     * and leaves the previous list in place.
     */
    private void setWeatherItemList() {
        if (mWeather == null || mWeather.isEmpty()) {
            return;
        }

        weatherItemList = new ArrayList<WeatherItem>();

        // Takes the selected tab's hourly map for mWeatherName, whose keys are moment names
        // produced by filterHourly.
        LinkedHashMap<String, LinkedHashMap<String, String>> hourlyMap = mWeather.get(mWeatherDate.get(mCurPosition)).hourlyList.get(mWeatherName);

        for (String timezone : hourlyMap.keySet()) {
            LinkedHashMap<String, String> items = hourlyMap.get(timezone);
            // Moment keys are unique, so at most one row is produced, the one matching the moment
            // chosen in the header.
            if (timezone.equalsIgnoreCase(momentKey)) {
                WeatherItem weatherItem = new WeatherItem();
                weatherItem.setName(mWeatherName);
                // Both values are taken as the text after the first colon of the stored string, so
                // each must contain a colon or split(":")[1] throws.
                weatherItem.setLowTemp(items.get("dewpoint").split(":")[1]);
                weatherItem.setHightTemp(items.get("temp").split(":")[1]);
                weatherItem.setIcon(items.get("icon_url"));
                weatherItemList.add(weatherItem);
            }

        }
    }


    /**
     * The four dd/MM/yyyy date keys in tab order; list index equals the tab's tag and
     * mCurPosition.
     */
    private List<String> mWeatherDate = new ArrayList<>();

    /**
     * Per-date Info filled by loadData; it is never cleared, so dates from earlier loads remain in
     * it.
     */
    private HashMap<String, Info> mWeather = new HashMap<>();
    private WeatherAdapter weatherAdapter;
    private ArrayList<WeatherItem> weatherItemList = new ArrayList<>();
    /**
     * Selected tab, 0 for today to 3; it is kept across the midnight rebuild, so the same index
     * then points at the shifted day.
     */
    private int mCurPosition = 0;

    /**
     * Returns the first forecast day whose day and month strings equal the given ones, ignoring
     * case, or null when none match.
     */
    private Forecastday filterForecast(List<Forecastday> forecastList, String day, String mon) {
        for (Forecastday forecast : forecastList) {
            if (forecast.date.day.equalsIgnoreCase(day) && forecast.date.month.equalsIgnoreCase(mon)) {
                return forecast;
            }
        }
        return null;
    }

    // keeps the first hourly entry of the given day for each moment of the day
    private LinkedHashMap<String, LinkedHashMap<String, String>> filterHourly(String city, List<HourlyForecast> hourlyForecastList, String day, String mon) {
        LinkedHashMap<String, LinkedHashMap<String, String>> hourly = new LinkedHashMap<>();
        for (HourlyForecast forecast : hourlyForecastList) {
            if (forecast.FCTTIME.mday.equalsIgnoreCase(day)
                    && forecast.FCTTIME.mon.equalsIgnoreCase(mon)) {
                LinkedHashMap<String, String> itemMap = new LinkedHashMap<>();
                itemMap.put("city", city);
                // Temperature and dewpoint are stored through toString, and later readers split
                // these strings on a colon.
                itemMap.put("temp", forecast.temp.toString());
                itemMap.put("dewpoint", forecast.dewpoint.toString());
                itemMap.put("humidity", forecast.humidity);
                itemMap.put("condition", forecast.condition);
                itemMap.put("fctcode", forecast.fctcode);
                itemMap.put("icon", forecast.icon);
                itemMap.put("icon_url", forecast.icon_url);
                if (forecast.FCTTIME.hour >= 5 && forecast.FCTTIME.hour < 12) {
                    if (hourly.get("Morning") == null) {
                        hourly.put("Morning", itemMap);
                    }
                } else if (forecast.FCTTIME.hour >= 12 && forecast.FCTTIME.hour < 19) {
                    if (hourly.get("Afternoon") == null) {
                        hourly.put("Afternoon", itemMap);
                    }
                } else if (forecast.FCTTIME.hour >= 19 && forecast.FCTTIME.hour < 20) {
                    if (hourly.get("Evening") == null) {
                        hourly.put("Evening", itemMap);
                    }
                } else if (forecast.FCTTIME.hour >= 20) {
                    if (hourly.get("Night") == null) {
                        hourly.put("Night", itemMap);
                    }
                }
            }
        }
        return hourly;
    }


    /**
     * Rebuilds four day tabs for today and the next three days and resets mWeatherDate to their
     * dates in the same order.
     */
    private void createWeatherOptions() {
        mWeatherDate = new ArrayList<>();
        mWeekdayContainer.removeAllViews();
        Calendar cal;
        Date date;
        String day;
        for (int i = 0; i < 4; i++) {
            cal = Calendar.getInstance();
            if (i > 0) {
                // Each pass starts from a fresh Calendar, so adding i days gives offsets 0 to 3
                // from now without accumulating.
                cal.add(Calendar.DAY_OF_YEAR, i);
            }
            date = cal.getTime();
            final String _date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);     // for api use
            day = new SimpleDateFormat("dd", Locale.getDefault()).format(date);
            // The first element of this pair is shown uppercased as the month label; today's tab
            // also appends the localized today word.
            String[] time = DateUtils.getMonthAndDay(i, mContext);

            final String mon = i == 0 ? time[0].toUpperCase() + " " + mContext.getResources().getString(R.string.today_word): time[0].toUpperCase();

            View view = LayoutInflater.from(mContext).inflate(R.layout.view_weather_forecast_day_item, null);
            CustomTextView dayTextView = (CustomTextView) view.findViewById(R.id.day);
            CustomTextView monTextView = (CustomTextView) view.findViewById(R.id.month);
            dayTextView.setText(day);
            monTextView.setText(mon);
            // The tag holds the tab index that the click handler reads back into mCurPosition.
            view.setTag(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_TABDATE);
                        mCurPosition = (int) v.getTag();

                        dayTabSelected(mCurPosition);
                        // The header is refreshed only when data for that date has loaded; the
                        // list is rebuilt in any case, and setWeatherItemList returns early while
                        // nothing is cached.
                        if (mWeather != null && mWeather.get(mWeatherDate.get(mCurPosition)) != null) {
                            Info info = mWeather.get(mWeatherDate.get(mCurPosition));
                            boolean isToday = mCurPosition == 0;
                            setWeatherHeader(info.hourlyList.get(mWeatherName), isToday);
                        }
                        setWeatherItemList();
                        weatherAdapter = new WeatherAdapter(mContext, weatherItemList);
                        mListView.setAdapter(weatherAdapter);
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 on every tab with equal params splits the row into four equal widths.
            params.weight = 1;
            mWeekdayContainer.addView(view, params);

            mWeatherDate.add(_date);
        }
        // Reapplies the highlight for mCurPosition, which survives a rebuild.
        dayTabSelected(mCurPosition);
    }

    /**
     * Marks only the tab at the given index as selected, setting the state on the tab and on both
     * its labels so selectors can style each.
     */
    private void dayTabSelected(int position) {
        if (mWeekdayContainer == null) {
            return;
        }
        View child;
        CustomTextView dayTv, monthTv;
        for (int i = 0; i < mWeekdayContainer.getChildCount(); i++) {
            child = mWeekdayContainer.getChildAt(i);
            if(child != null) {
                dayTv = (CustomTextView) child.findViewById(R.id.day);     //for tab selected
                monthTv = (CustomTextView) child.findViewById(R.id.month);

                child.setSelected(position == i);
                dayTv.setSelected(position == i);
                monthTv.setSelected(position == i);
            }
        }
    }

    /**
     * Fills the header from one day's moments and rebuilds the moment buttons; the first moment
     * drives the title, moment label, temperature, humidity and icon and becomes momentKey. A null
     * map clears the moment row but leaves the header texts as they were.
     */
    private void setWeatherHeader(LinkedHashMap<String, LinkedHashMap<String, String>> hourly, boolean isToday) {
        title = (CustomTextView) mHeaderView.findViewById(R.id.weather_title);
        tvMoment = (CustomTextView) mHeaderView.findViewById(R.id.weather_moment);
        icon = (ImageView) mHeaderView.findViewById(R.id.weather_icon);
        tempText = (CustomTextView) mHeaderView.findViewById(R.id.weather_temp_text);
        wsText = (CustomTextView) mHeaderView.findViewById(R.id.weather_ws_text);
        LinearLayout temp = (LinearLayout) mHeaderView.findViewById(R.id.weather_temp_list);
        // Empties the inner rows of the temperature strip, the rows that addWeatherHorizontalList
        // fills.
        for (int i = 0; i < temp.getChildCount(); i++) {
            if (temp.getChildAt(i) instanceof LinearLayout) {
                ((LinearLayout) temp.getChildAt(i)).removeAllViews();
            }
        }

        // The button list is recreated so its indexes match the tags of the buttons added below.
        weatherMomentTvList = new ArrayList<>();
        llWeekMoment.removeAllViews();

        if (hourly != null) {
            if (hourly.size() > 0) {
                int i = 0;
                Set<String> set = hourly.keySet();
                // Info for the selected tab is looked up here to pass today's current temperature
                // to each moment button.
                Info info = mWeather.get(mWeatherDate.get(mCurPosition));
                for (String str : set) {
                    LinkedHashMap<String, String> items = hourly.get(str);
                    addWeatherMomentList(items, i, str, info.currentTempC);

                    if (i == 0) {
                        if(!StringUtils.isBlank(mLocation)) {
                            String hk = getContext().getString(R.string.flight_hong_kong);
                            // When the city value equals "Hong Kong", the localized Hong Kong
                            // string replaces mLocation in the title.
                            if((items.get("city")).equals("Hong Kong")){
                                title.setText(String.format("%s | %s", hk, items.get("condition")));
                            }
                            else{
                                title.setText(String.format("%s | %s", mLocation, items.get("condition")));
                            }
                        }
                        else{
                            title.setText("--- | ---");
                        }

                        tvMoment.setText(getStringFromKey(str));

                        // only today
                        if (isToday) {
                            tempText.setText(info.currentTempC);
                        } else {
                            tempText.setText(items.get("temp").split(":")[1]);
                        }

                        wsText.setText(items.get("humidity") + "%");
                        // A null drawable means no resource matched the icon name, and the
                        // previous image stays.
                        Drawable drawableIcon = getDrawable(items.get("icon"));
                        if(drawableIcon != null) {
                            icon.setImageDrawable(drawableIcon);
                        }
                        // Setting momentKey here is what makes the following setWeatherItemList
                        // show the first moment.
                        momentKey = str;
                    }
                    i++;
                }

                // pad the moment row up to four slots
                for (int j = 0; j < 4-i; j++) {

                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_weather_monent, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    llWeekMoment.addView(view, params);
                }

            } else {
                // An empty moment map still shows the location when known, with dashes for every
                // value.
                if(!StringUtils.isBlank(mLocation)) {
                    title.setText(String.format("%s | %s", mLocation, "---"));
                }
                else{
                    title.setText("--- | ---");
                }

                tvMoment.setText("---");
                tempText.setText("--");
                wsText.setText("--");
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * Looks up a drawable by field name on R.drawable through reflection; an unknown or null name
     * throws inside the try, so the result is null.
     */
    public Drawable getDrawable(String resName) {
        Drawable result = null;
        try {
            Class cls = R.drawable.class;
            Field field = cls.getField(resName);
            int resourceId = field.getInt(null);
            result = getResources().getDrawable(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private CustomTextView title;
    private CustomTextView tvMoment;
    private ImageView icon;
    private CustomTextView tempText;
    private CustomTextView wsText;

    /**
     * Moment labels in row order; a button's tag is its index here, used to select one label and
     * clear the rest.
     */
    private ArrayList<TextView> weatherMomentTvList = new ArrayList<>();

    /**
     * Adds one moment button to llWeekMoment; its click listener captures that moment's values and
     * today's temperature so the header can switch to it later.
     */
    private void addWeatherMomentList(final LinkedHashMap<String, String> items, final int i, final String str, final String currentTempC) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_weather_monent, null);
        View rlWeatherMoment = view.findViewById(R.id.rl_weather_moment);
        rlWeatherMoment.setTag(i);
        TextView tvWeatherMoment = (TextView) view.findViewById(R.id.tv_weather_moment);
        tvWeatherMoment.setText(getStringFromKey(str));
        weatherMomentTvList.add(tvWeatherMoment);
        if (i == 0) {
            // The first moment starts selected, matching the header that setWeatherHeader fills
            // from it.
            tvWeatherMoment.setSelected(true);
        }

        rlWeatherMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                for (int j = 0; j < weatherMomentTvList.size(); j++) {
                    if (j == index) {
                        weatherMomentTvList.get(j).setSelected(true);
                    } else {
                        weatherMomentTvList.get(j).setSelected(false);
                    }
                }

                tvMoment.setText(getStringFromKey(str));
                // only today
                if (mCurPosition == 0 && index == 0) {
                    tempText.setText(currentTempC);
                } else {
                    tempText.setText(items.get("temp").split(":")[1]);
                }

                if(!StringUtils.isBlank(mLocation)) {
                    String hk = getContext().getString(R.string.flight_hong_kong);
                    if((items.get("city")).equals("Hong Kong")){
                        title.setText(String.format("%s | %s", hk, items.get("condition")));
                    }
                    else{
                        title.setText(String.format("%s | %s", mLocation, items.get("condition")));
                    }
                }
                else{
                    title.setText("--- | ---");
                }
                wsText.setText(items.get("humidity") + "%");
                Drawable lc = getDrawable(items.get("icon"));
                if(lc != null) {
                    icon.setImageDrawable(lc);
                }
                // Updating momentKey before rebuilding the list makes the list row follow the
                // chosen moment.
                momentKey = str;

                setWeatherItemList();
                weatherAdapter = new WeatherAdapter(mContext, weatherItemList);
                mListView.setAdapter(weatherAdapter);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        llWeekMoment.addView(view, params);
    }

    private LinearLayout llWeekMoment;

    /**
     * Name of the moment shown in the header, set by setWeatherHeader and the moment buttons, and
     * read by setWeatherItemList to choose the row.
     */
    private String momentKey = "";

    /**
     * Maps the four moment keys produced by filterHourly to localized labels, ignoring case; any
     * other key gives an empty string.
     */
    private String getStringFromKey(String key) {
        String result = "";
        if (key.equalsIgnoreCase("Morning")) {
            result = getString(R.string.weather_morning);
        } else if (key.equalsIgnoreCase("Afternoon")) {
            result = getString(R.string.weather_afternoon);
        } else if (key.equalsIgnoreCase("Evening")) {
            result = getString(R.string.weather_evening);
        } else if (key.equalsIgnoreCase("Night")) {
            result = getString(R.string.weather_night);
        }

        return result;
    }

    /**
     * Builds a small tile for one moment with a glyph chosen by fctcode and places it in the
     * parent's child at index - 1, so index counts from 1; if no such child exists, the tile is
     * dropped.
     */
    private void addWeatherHorizontalList(LinearLayout parent, LinkedHashMap<String, String> items, int index, String str) {
        HashMap<String, String> icons = getWeatherIconFormIndex();
        View item = LayoutInflater.from(mContext).inflate(R.layout.view_weather_forecast_temp_item, null);
        IconFontTextView icon = (IconFontTextView) item.findViewById(R.id.icon);
        CustomTextView moment = (CustomTextView) item.findViewById(R.id.moment);
        CustomTextView temp_text = (CustomTextView) item.findViewById(R.id.temp_text);
        CustomTextView ws_text = (CustomTextView) item.findViewById(R.id.ws_text);

        // Concatenating with an empty string turns a missing code into "null", which has no glyph.
        String key = "" + items.get("fctcode");
        icon.setText(icons.get(key));
        moment.setText(str);                              // Morning, Afternoon, Evening, Night
        temp_text.setText(items.get("temp").split(":")[1]);
        ws_text.setText(items.get("humidity") + "%");

        LinearLayout linearLayout = (LinearLayout) parent.getChildAt(index - 1);
        if(linearLayout != null) {
            linearLayout.addView(item);
        }
    }

    /**
     * Builds a new map from icon names, as produced by the adapter's URL trimming, to icon-font
     * glyph strings; several names share one glyph.
     */
    public static HashMap<String, String> getWeatherIconFormName() {
        HashMap<String, String> icons = new HashMap<>();
        icons.put("chanceflurries", "\ue85d");
        icons.put("chancerain", "\ue866");
        icons.put("chancesleet", "\ue868");
        icons.put("chancesnow", "\ue86a");
        icons.put("chancetstorms", "\ue86c");
        icons.put("clear", "\ue85a");
        icons.put("cloudy", "\ue85b");
        icons.put("cloud", "\ue85b");
        icons.put("scatteredclouds", "\ue85f");
        icons.put("scatteredclouds", "\ue85f");
        icons.put("fog", "\ue85e");
        icons.put("hazy", "\ue85f");
        icons.put("haze", "\ue85f");

        icons.put("mostlycloudy", "\ue863");
        icons.put("mostlysunny", "\ue863");
        icons.put("partlycloudy", "\ue865");
        icons.put("partlysunny", "\ue865");
        icons.put("sleet", "\ue869");
        icons.put("rain", "\ue867");
        icons.put("lightrain", "\ue867");
        icons.put("snow", "\ue86d");
        icons.put("sunny", "\ue85a");
        icons.put("tstorms", "\ue86d");
        icons.put("unknown", "\ue864");

        return icons;
    }

    /**
     * Keys are numeric strings because fctcode is stored and looked up as a string; codes outside
     * 1 to 24 give no glyph.
     */
    private HashMap<String, String> getWeatherIconFormIndex() {
        HashMap<String, String> icons = new HashMap<>();
        icons.put("1", "\ue85a");
        icons.put("2", "\ue865");
        icons.put("3", "\ue863");
        icons.put("4", "\ue85b");
        icons.put("5", "\ue85f");
        icons.put("6", "\ue85e");
        icons.put("7", "\ue860");
        icons.put("8", "\ue85c");
        icons.put("9", "\ue859");
        icons.put("10", "\ue868");
        icons.put("11", "\ue869");
        icons.put("12", "\ue866");
        icons.put("13", "\ue867");
        icons.put("14", "\ue86c");
        icons.put("15", "\ue86d");
        icons.put("16", "\ue85d");
        icons.put("17", "\ue864");
        icons.put("18", "\ue86a");
        icons.put("19", "\ue86b");
        icons.put("20", "\ue86a");
        icons.put("21", "\ue861");
        icons.put("22", "\ue86a");
        icons.put("23", "\ue861");
        icons.put("24", "\ue86a");
        return icons;
    }

}
