/*
 * Shows a weather forecast screen with four day tabs: today and the next three days. Each
 * configured location's forecast is fetched in parallel. The Hong Kong result fills a list header
 * and every other location becomes a list row. Callers pass parallel arrays of names and URLs as
 * arguments. loadData sends one request per URL, and combineLatest pairs each result with the name
 * at the same index. onNext then fills mHKWeather, mWeather and mWeatherKey and rebuilds the
 * adapter. mCurPosition, the selected tab index, is shared by the tab clicks, the header and the
 * adapter. A Handler reruns tab building and loading at the next midnight, and onDestroy clears
 * its pending messages.
 */
package com.dordetia.myflight.Weather;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.WeatherUtils;
import com.dordetia.myflight.Utils.object.HKWeatherList;
import com.dordetia.myflight.Utils.object.ThirdWeatherListEntity;
import com.dordetia.myflight.Utils.object.WeatherForecast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherForecastFragment extends _NewAbstractFragment {
  Context mContext;
  /**
   * This flag is static, so it is shared by all instances. An instance that already holds its name
   * array clears the flag in inflaterLayout and keeps its arrays instead of rereading its
   * arguments.
   */
  public static boolean isSearchFragmentBack;
  private ListView mListView;
  private View mHeaderView;
  private ProgressBar mProgressBar;
  private LinearLayout mContainer;
  /**
   * Set only when a response is an HKWeatherList. Tab clicks do nothing while it is null.
   */
  private HKWeatherList.HKWeatherResult mHKWeather;
  /**
   * Rebuilt with four entries by createWeatherOptions. Index i matches the tag of tab i.
   */
  private List<String> mWeatherDate = new ArrayList<>(); // dd/MM/yyyy
  /**
   * Keyed by the name taken from mWeatherNames at the response's index.
   */
  private HashMap<String, ThirdWeatherListEntity> mWeather = new HashMap<>();
  /**
   * Selected tab, from 0 for today to 3. It picks both the header's data and the adapter's day
   * column.
   */
  private int mCurPosition = 0;
  /**
   * Row order for the adapter. onNext appends keys here in response order, and adapter position n
   * shows the key at index n.
   */
  private ArrayList<String> mWeatherKey = new ArrayList<>();
  /**
   * Parallel to mWeatherUrls: the result of the URL at index i is labelled with the name at index
   * i.
   */
  private String[] mWeatherNames;
  private String[] mWeatherUrls;
  private WeatherAdapter weatherAdapter;
  /**
   * Created in initView. It receives the delayed message that triggers the midnight reload.
   */
  private Handler handler;

  // Today weather
  private LinearLayout mWeekdayContainer;
  private AppCompatImageView icon;
  private CustomTextView tvPercent;
  private AppCompatTextView tvWetMin;
  private AppCompatTextView tvWetMax;
  private AppCompatTextView tempText;
  private AppCompatTextView tvCityName;
  private AppCompatTextView tvWeatherDescription;
  private LinearLayout llSecWetPart;

  @Override
  protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContext = getActivity();
    Bundle bundle = getArguments();
    // The flag is consumed once, by an instance that already holds its name and URL arrays: they
    // are kept and the arguments are not read again. A new instance always reads its arguments.
    if (isSearchFragmentBack && mWeatherNames != null) {
      isSearchFragmentBack = false;
      FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_OTHER);
    } else if (bundle != null) {
      // getStringArray returns null when the key is absent. loadData then sends nothing and the
      // progress bar stays shown.
      mWeatherNames = bundle.getStringArray("weatherNames");
      mWeatherUrls = bundle.getStringArray("weatherUrls");
      FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_HONGKONG);
    }
    return inflater.inflate(R.layout.fragment_weather_forecast, container, false);
  }

  @Override
  protected void initView(final View pView) {
    mContainer = (LinearLayout) pView.findViewById(R.id.container);
    mWeekdayContainer = (LinearLayout) pView.findViewById(R.id.weekday_contaienr);
    mProgressBar = (ProgressBar) pView.findViewById(R.id.progressbar);
    mListView = (ListView) pView.findViewById(R.id.listview);
    View llMoment = pView.findViewById(R.id.ll_week_moment);
    llMoment.setVisibility(View.GONE);

    // Inflated with the list as parent only so its layout params fit a ListView. It is attached
    // later, in onNext.
    mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_weather_forecast_header_hk, mListView, false);

    icon = mHeaderView.findViewById(R.id.weather_icon);
    tvCityName = mHeaderView.findViewById(R.id.tv_city_name);
    tvWeatherDescription = mHeaderView.findViewById(R.id.tv_weather_description);
    tempText = mHeaderView.findViewById(R.id.weather_temp_text);
    tvWetMin = mHeaderView.findViewById(R.id.tv_wet_min);
    tvWetMax = mHeaderView.findViewById(R.id.tv_wet_max);
    llSecWetPart = mHeaderView.findViewById(R.id.ll_sec_web_part);

    tvPercent = mHeaderView.findViewById(R.id.tv_wet_percent);
    createWeatherOptions();
    loadData();
    // Assigned after loadData, but responses are observed on the main thread's queue. onNext
    // therefore runs after this assignment and finds the handler set.
    handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        // A delayed message may arrive after the fragment is detached. In that case the reload is
        // skipped.
        if (isAdded() && notFinish()) {
          createWeatherOptions();
          loadData();
        }
      }
    };
  }

  /**
   * The argument keys must match those read in inflaterLayout. Both arrays must be in the same
   * order, because results are paired with names by index.
   */
  public static WeatherForecastFragment newInstance(String[] weatherNames, String[] weatherUrls) {
    WeatherForecastFragment fragment = new WeatherForecastFragment();
    Bundle bundle = new Bundle();
    bundle.putStringArray("weatherNames", weatherNames);
    bundle.putStringArray("weatherUrls", weatherUrls);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected int setTopToolBar() {
    return CoreData.TOPBAR_WEATHER;
  }

  @Override
  protected int setShowBottomBarIndex() {
    return 0;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void loadData() {
    if (mWeatherUrls != null && mWeatherUrls.length > 0) {
      List<Observable<?>> requests = new LinkedList<>();
      for (int i = 0; i < mWeatherUrls.length; i++) {
        // A URL containing this path is not requested itself. It is replaced by the CMS
        // WeatherInfo call in the current language, whose result onNext handles as the Hong Kong
        // forecast.
        if (mWeatherUrls[i].contains("/q/zmw:00000.21.45005.json")) {
          String url = Environment.DOMAIN_API_CMS() + "api/content/WeatherInfo?lang=" + LocaleManger.getCurrentLanguage(getActivity(), 0);
          ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
          requests.add(apiService.GET_HK_WEATHER_FORECAST(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        } else {
          Map<String, String> querys = new HashMap<>();
          String url = Environment.DOMAIN_API_CMS() + "api/weather/GetDataByLocation";

          // Coordinates depend only on the index. Indexes 1 and 2 have their own pairs, and any
          // other index, including 0 or 3, gets the last pair. Reordering the arrays changes which
          // place is queried.
          if (i == 1) {
            querys.put("latitude", String.valueOf(22.48));
            querys.put("longitude", String.valueOf(113.92));
          } else if (i == 2) {
            querys.put("latitude", String.valueOf(22.64102936));
            querys.put("longitude", String.valueOf(113.80256653));
          } else {
            querys.put("latitude", String.valueOf(22.15999985));
            querys.put("longitude", String.valueOf(113.56500244));
          }

          querys.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
          // Sent as the string "false".
          querys.put("isShowDaypart", String.valueOf(false));
          ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
          requests.add(apiService.GET_SELECT_CITY_WEATHER_FOR_AROUND_HK(url, querys).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        }
      }
      // combineLatest emits only after every request has produced a value. The objects array keeps
      // the order of the requests list, which is the order of mWeatherUrls.
      Observable.combineLatest(requests, new Function<Object[], LinkedHashMap<String, Object>>() {
        @Override
        public LinkedHashMap<String, Object> apply(@NonNull Object[] objects) {
          LinkedHashMap<String, Object> map = new LinkedHashMap<>();
          int i = 0;
          for (Object o : objects) {
            // mWeatherNames must be at least as long as mWeatherUrls, or this index goes out of
            // bounds. A duplicate name replaces the earlier result but keeps its first position in
            // the map.
            map.put(mWeatherNames[i], o);
            i++;
          }
          return map;
        }
      }).subscribe(new Observer<LinkedHashMap<String, Object>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(LinkedHashMap<String, Object> map) {
          // Views are touched only while the fragment is still attached.
          if (notFinish() && isAdded()) {
            if (map != null && map.size() > 0) {
              for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object o = map.get(entry.getKey());
                // The result's type decides its role. ThirdWeatherListEntity values become list
                // rows, HKWeatherList fills the header, and other types are ignored.
                if (o instanceof ThirdWeatherListEntity) {
                  ThirdWeatherListEntity weather = (ThirdWeatherListEntity) o;
                  mWeatherKey.add(entry.getKey());
                  mWeather.put(entry.getKey(), weather);
                } else if (o instanceof HKWeatherList) {
                  mHKWeather = ((HKWeatherList) o).getResult();
                  // Tab 0 uses getToday, so future tabs index getDay4 one lower. For example, tab
                  // 2 reads getDay4().get(1).
                  if (mCurPosition > 0 && mHKWeather.getDay4() != null && !mHKWeather.getDay4().isEmpty()) {
                    setHKWeather((HKWeatherList.HKWeather) mHKWeather.getDay4().get(mCurPosition - 1), getString(R.string.flight_hong_kong));
                  } else {
                    setHKWeather(mHKWeather.getToday(), getString(R.string.flight_hong_kong));
                  }
                }
              }
              // Removing the header first stops a midnight reload from adding a second copy.
              // Passing false as the last argument makes the header unselectable.
              if (mListView.getHeaderViewsCount() > 0) {
                mListView.removeHeaderView(mHeaderView);
              }
              mListView.addHeaderView(mHeaderView, null, false);
              setWeatherItemList();
              // A new adapter is built on each load instead of notifying the old one, so it picks
              // up the current mCurPosition.
              weatherAdapter = new WeatherAdapter(mContext, mWeather, mWeatherKey);
              weatherAdapter.setCurDate(mCurPosition);
              mListView.setAdapter(weatherAdapter);
              mProgressBar.setVisibility(View.GONE);
              mContainer.setVisibility(View.VISIBLE);

              // Reload at the next midnight
              Calendar calendar = Calendar.getInstance();
              calendar.add(Calendar.DAY_OF_MONTH, 1);
              // This keeps the next day's date and zeroes the hour, minute and second. For
              // example, at 22:30 on the 5th the target is 00:00:00 on the 6th, a delay of about
              // 1.5 hours. MILLISECOND is not reset, so the current millisecond fraction carries
              // over.
              calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
              Date now = new Date();
              if (handler != null) {
                // The message's what value is 0. handleMessage ignores it and always reloads.
                handler.sendEmptyMessageDelayed(0, calendar.getTimeInMillis() - now.getTime());
              }
            }
          }
        }

        @Override
        public void onError(Throwable e) {
          e.printStackTrace();
          if (notFinish() && isAdded()) {
            CommonHKIA.showAlertDialog(
                    mContext, getString(R.string.msg_network_problem)
                    , getResources().getString(R.string.confrim), "", false
                    , new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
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
      // Passing null drops every pending message. Without this, the midnight reload could fire on
      // a destroyed fragment.
      handler.removeCallbacksAndMessages(null);
    }
    super.onDestroy();
  }

  private void setWeatherItemList(){
    for (String name : mWeatherNames) {
      if (name.equals(getString(R.string.flight_hong_kong))) {
      }
    }
  }

  /**
   * Returns the first entry whose day and month strings both match, ignoring case, or null if
   * there is none.
   */
  private WeatherForecast.Forecastday filterForecast(List<WeatherForecast.Forecastday> src, String day, String month) {
    for (Iterator<WeatherForecast.Forecastday> it = src.iterator(); it.hasNext();) {
      WeatherForecast.Forecastday fd = it.next();
      if (fd.date.day.equalsIgnoreCase(day) && fd.date.month.equalsIgnoreCase(month)) {
        return fd;
      }
    }
    return null;
  }

  /**
   * Takes hourly entries for the given mday and mon and buckets them by hour: 5–11 Morning, 12–18
   * Afternoon, 19 Evening, 20 and later Night. Hours 0–4 are dropped. Only the first entry per
   * bucket is kept. For example, entries at 9, 10 and 19 give Morning from 9 and Evening from 19.
   * Bucket order in the result follows the order in which they first appear in src.
   */
  private LinkedHashMap<String, LinkedHashMap<String, String>> filterHourly(
          String city,
          List<WeatherForecast.HourlyForecast> src, String mday, String mon
  ) {
    LinkedHashMap<String, LinkedHashMap<String, String>> result = new LinkedHashMap<>();
    for (Iterator<WeatherForecast.HourlyForecast> it = src.iterator(); it.hasNext();) {
      WeatherForecast.HourlyForecast hf = it.next();
      if (hf.FCTTIME.mday.equalsIgnoreCase(mday) && hf.FCTTIME.mon.equalsIgnoreCase(mon)) {
        LinkedHashMap<String, String> part = new LinkedHashMap<>();
        part.put("city", city);
        part.put("temp", hf.temp.toString());
        part.put("dewpoint", hf.dewpoint.toString());
        part.put("humidity", hf.humidity);
        part.put("condition", hf.condition);
        part.put("fctcode", hf.fctcode);
        part.put("icon", hf.icon);
        part.put("icon_url", hf.icon_url);

        if (hf.FCTTIME.hour >= 5 && hf.FCTTIME.hour < 12) {
          if (result.get("Morning") == null) {
            result.put("Morning", part);
          }
        } else if (hf.FCTTIME.hour >= 12 && hf.FCTTIME.hour < 19) {
          if (result.get("Afternoon") == null) {
            result.put("Afternoon", part);
          }
        } else if (hf.FCTTIME.hour >= 19 && hf.FCTTIME.hour < 20) {
          if (result.get("Evening") == null) {
            result.put("Evening", part);
          }
        } else if (hf.FCTTIME.hour >= 20) {
          if (result.get("Night") == null) {
            result.put("Night", part);
          }
        }
      }
    }
    return result;
  }

  private void createWeatherOptions() {
    // A new list replaces the old one, so a reload never adds a second set of four dates.
    mWeatherDate = new ArrayList<>();
    mWeekdayContainer.removeAllViews();

    for (int i = 0; i < 4; i++) {
      final Calendar calendar = Calendar.getInstance();
      if (i > 0) {
        // Calendar.add carries into the month and year. For example, 31 Dec plus 1 gives 1 Jan of
        // the next year.
        calendar.add(Calendar.DAY_OF_YEAR, i);
      }
      final Date date = calendar.getTime();
      DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
      String today = new SimpleDateFormat("dd", Locale.getDefault()).format(date);
      // The first element of this array, upper-cased, is the visible label under the day number.
      final String[] week = DateUtils.getMonthAndDay(i, mContext);
      // 当天为 TODAY
      String curWeek = "";
      String calendarWord = "";
      if (i == 0) {
        // Only the today tab gets the today word. The spoken description on the day number
        // combines label, day and today word into one phrase.
        curWeek = week[0].toUpperCase() + " " + mContext.getResources().getString(R.string.today_word);
        calendarWord = week[0].toUpperCase() + " " + today + " " + mContext.getResources().getString(R.string.today_word);
      } else {
        curWeek = week[0].toUpperCase();
        calendarWord = week[0].toUpperCase() + " " + today;
      }
      final View titleView = LayoutInflater.from(mContext).inflate(R.layout.view_weather_forecast_day_item, null);
      CustomTextView dayText = (CustomTextView) titleView.findViewById(R.id.day);
      CustomTextView monthText = (CustomTextView) titleView.findViewById(R.id.month);
      dayText.setText(today);
      monthText.setText(curWeek);
      monthText.setCanRead(false);
      dayText.setContentDescription(calendarWord);
      // The tag stores the tab's index, which the click listener reads back into mCurPosition.
      titleView.setTag(i);
      titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clicks are ignored until the Hong Kong result has arrived. Here the header city comes
          // from mWeatherNames[0], while onNext uses the Hong Kong string resource.
          if (mHKWeather != null) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_TABDATE);
            mCurPosition = (int) v.getTag();
            dayTabSelected(mCurPosition);
            if (mCurPosition == 0) {
              if (mHKWeather.getToday() != null) {
                setHKWeather(mHKWeather.getToday(), mWeatherNames[0]);
              }
            } else {
              if (mHKWeather.getDay4() != null && !mHKWeather.getDay4().isEmpty()) {
                setHKWeather((HKWeatherList.HKWeather) mHKWeather.getDay4().get(mCurPosition - 1), mWeatherNames[0]);
              }
            }
            setWeatherItemList();

            // The adapter is rebuilt over the same data, with only the selected day changed.
            weatherAdapter = new WeatherAdapter(mContext, mWeather, mWeatherKey);
            weatherAdapter.setCurDate(mCurPosition);
            mListView.setAdapter(weatherAdapter);
          }
        }
      });

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT);
      // Each tab has weight 1, so the four tabs share the container's width equally.
      params.weight = 1;
      mWeekdayContainer.addView(titleView, params);
      mWeatherDate.add(sdf.format(date));
    }
    // mCurPosition is not reset here, so after a midnight reload the same tab index stays
    // selected.
    dayTabSelected(mCurPosition);
  }

  /**
   * 切换日期选中
   */
  private void dayTabSelected(int index) {
    // Marks the child at index, with its day and month texts, as selected and all others as
    // unselected. An index outside the children clears every tab.
    if (mWeekdayContainer != null) {
      for (int i = 0; i < mWeekdayContainer.getChildCount(); i++) {
        View v = mWeekdayContainer.getChildAt(i);
        if (v != null) {
          CustomTextView dayText = (CustomTextView) v.findViewById(R.id.day);
          CustomTextView monthText = (CustomTextView) v.findViewById(R.id.month);
          v.setSelected(index == i);
          dayText.setSelected(index == i);
          monthText.setSelected(index == i);
        }
      }
    }
  }

  private void setHKWeather(HKWeatherList.HKWeather today, String city) {
    tvCityName.setText(TextUtils.isEmpty(city) ? "": city);
    // The range is shown as rounded min-max. For example, 24.6 and 29.4 give "25-29".
    tempText.setText(String.valueOf(Math.round(today.getCel_n()))
        + "-" + Math.round(today.getCel_x()));

    tvWetMin.setText(String.valueOf(today.getPi_n()));
    tvWetMax.setText(String.valueOf(today.getPi_x()));
    tvWeatherDescription.setText(today.getWeatherdescription());

    // The returned array must have at least two elements, because its second element names the
    // icon.
    String[] array = DateUtils.findCodePic(today.getCode());

    if (array != null) {
      // Every "nt_" in the name is removed, not only a leading one, before the drawable is looked
      // up.
      Drawable drawable = getDrawable(array[1].replace("nt_",""));
      if (drawable != null) {
        icon.setImageDrawable(drawable);
      }
    }
    // The future-day layout shows the second precipitation value and the "% -" suffix.
    llSecWetPart.setVisibility(View.VISIBLE);
    tvPercent.setText("% -");
  }

  private void setHKWeather(HKWeatherList.HKWeatherToday today, String city) {
    tvCityName.setText(TextUtils.isEmpty(city) ? "": city);
    // The today view shows one rounded temperature instead of a range, and it hides the second
    // precipitation part.
    tempText.setText(String.valueOf(Math.round(today.getCel())));

    tvWetMin.setText(TextUtils.isEmpty(today.getPi()) ? "" : today.getPi());
    tvWetMax.setText(TextUtils.isEmpty(today.getPi_x()) ? "" : today.getPi_x());
    tvWeatherDescription.setText(TextUtils.isEmpty(today.getWeatherdescription()) ? "" : today.getWeatherdescription());

    String[] array = DateUtils.findCodePic(today.getCode());

    if (array != null) {
      Drawable drawable = getDrawable(array[1]);
      if (drawable != null) {
        icon.setImageDrawable(drawable);
      }
    }
    llSecWetPart.setVisibility(View.GONE);
    tvPercent.setText("%");
  }

  /**
   * Finds the resource id by reading the R.drawable field of that name through reflection. Any
   * failure, such as an unknown name, is logged and null is returned, and callers then keep the
   * current icon.
   */
  public Drawable getDrawable(String resName) {
    Drawable drawable = null;
    try {
      // Look up the drawable resource id by its name
      int resID = R.drawable.class.getField(resName).getInt(null);
      drawable = getResources().getDrawable(resID);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return drawable;
  }

  /**
   * One row per key in mKeys. The row shows the key, a temperature range and an icon-font glyph
   * for the day chosen by curDate.
   */
  private class WeatherAdapter extends BaseAdapter {

    public int curDate;
    public Context mContext;
    public HashMap<String, ThirdWeatherListEntity> weatherItemList;
    public HashMap<String, String> mIconData = new HashMap<>();
    public ArrayList<String> mKeys = new ArrayList<>();

    public WeatherAdapter(Context pContext, HashMap<String, ThirdWeatherListEntity> pItemList, ArrayList<String> pKeys) {
      mContext = pContext;
      weatherItemList = pItemList;
      mKeys = pKeys;
      mIconData = DateUtils.getWeatherIconFormName();
    }

    public void setCurDate(int curDate) {
      this.curDate = curDate;
    }

    @Override
    public int getCount() {
      // The count comes from the map's size, but rows are looked up through mKeys. Each position
      // below the count must exist in mKeys.
      if (weatherItemList != null)
        return weatherItemList.size();
      else
        return 0;
    }

    @Override
    public Object getItem(int position) {
      return weatherItemList.get(mKeys.get(position));
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      String key = mKeys.get(position);
      // This reads the fragment's mWeather, the same map passed in as weatherItemList.
      ThirdWeatherListEntity entity = mWeather.get(key);
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.row_weather_country, parent, false);
      }
      CustomTextView tvCountry = convertView.findViewById(R.id.name);
      IconFontTextView tvIcon = convertView.findViewById(R.id.icon);
      CustomTextView tvTempRange = convertView.findViewById(R.id.temp_range);
      tvCountry.setText(TextUtils.isEmpty(key) ? "" : key);
      if (entity != null && entity.getResult() != null) {
        // Tab index maps to the entity's day fields: 0 to day1, 1 to day2, 2 to day3 and 3 to
        // day4. Any other value leaves the range and icon views unchanged.
        switch (curDate) {
          case 0: // today
            if (entity.getResult().getDay1() != null) {
              // For example, a min of "21" and a max of "27" display as "21℃~ 27℃".
              tvTempRange.setText(String.format("%s℃~ %s℃", entity.getResult().getDay1().getTemperature_min(),
                  entity.getResult().getDay1().getTemperature_max()));
              tvIcon.setText(WeatherUtils.getCurrentWeatherIcon(entity.getResult().getDay1().getIcon_code()));
            }
            break;
          case 1: // today + 1
            if (entity.getResult().getDay2() != null) {
              tvTempRange.setText(String.format("%s℃~ %s℃", entity.getResult().getDay2().getTemperature_min(),
                  entity.getResult().getDay2().getTemperature_max()));
              tvIcon.setText(WeatherUtils.getCurrentWeatherIcon(entity.getResult().getDay2().getIcon_code()));
            }
            break;
          case 2:
            if (entity.getResult().getDay3() != null) {
              tvTempRange.setText(String.format("%s℃~ %s℃", entity.getResult().getDay3().getTemperature_min(),
                  entity.getResult().getDay3().getTemperature_max()));
              tvIcon.setText(WeatherUtils.getCurrentWeatherIcon(entity.getResult().getDay3().getIcon_code()));
            }
            break;
          case 3:
            if (entity.getResult().getDay4() != null) {
              tvTempRange.setText(String.format("%s℃~ %s℃", entity.getResult().getDay4().getTemperature_min(),
                  entity.getResult().getDay4().getTemperature_max()));
              tvIcon.setText(WeatherUtils.getCurrentWeatherIcon(entity.getResult().getDay4().getIcon_code()));
            }
            break;
        }
      }
      return convertView;
    }
  }

  /**
   * Maps the string indexes "1" to "24" to icon-font characters. Some indexes share a character,
   * such as 18, 20, 22 and 24.
   */
  private HashMap<String, String> getWeatherIconFormIndex() {
    HashMap<String, String> data = new HashMap<>();
    data.put("1", "\ue85a");
    data.put("2", "\ue865");
    data.put("3", "\ue863");
    data.put("4", "\ue85b");
    data.put("5", "\ue85f");
    data.put("6", "\ue85e");
    data.put("7", "\ue860");
    data.put("8", "\ue85c");
    data.put("9", "\ue859");
    data.put("10", "\ue868");
    data.put("11", "\ue869");
    data.put("12", "\ue866");
    data.put("13", "\ue867");
    data.put("14", "\ue86c");
    data.put("15", "\ue86d");
    data.put("16", "\ue85d");
    data.put("17", "\ue864");
    data.put("18", "\ue86a");
    data.put("19", "\ue86b");
    data.put("20", "\ue86a");
    data.put("21", "\ue861");
    data.put("22", "\ue86a");
    data.put("23", "\ue861");
    data.put("24", "\ue86a");
    return data;
  }
}
