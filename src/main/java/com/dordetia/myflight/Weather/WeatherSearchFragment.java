/*
 * Shows a searchable list of weather cities. On each resume it fetches the full city list, sorts
 * it by English name and hands it to an inner adapter, which filters by substring across five
 * localized names. Keywords come in through filterSearchResult and are stored, so a filter can be
 * reapplied once the list arrives. Tapping a row saves the keyword in shared CoreData, then
 * onCityClick asks the server for that city's coordinates and opens the weather details fragment.
 * The adapter toggles the no-result label through updateNoReult whenever the list view asks for
 * its count.
 */
package com.dordetia.myflight.Weather;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.WeatherCityListEntity;
import com.dordetia.myflight.Utils.object.WeatherForecastSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherSearchFragment extends _AbstractFragment {

    private final String TAG = "WeatherSearchFragment";

    ListView mListView;

    /**
     * Holds the most recent list request; each onResume replaces it with a new call.
     */
    private Call<WeatherForecastSearch> mWeatherSearchResultCall;

    WeatherResultAdapter mWeatherResultAdapter;

    /**
     * Last keyword given to filterSearchResult, null until then; reapplied to each freshly built
     * adapter so a keyword typed before the response arrives still takes effect.
     */
    String mSearchFilterName = null;

    public CustomTextView no_reulst;
    /**
     * Set in onCreateView and passed to the adapter, whose getCount calls updateNoReult on it.
     */
    public WeatherSearchFragment instance = null;
    /**
     * Copied into CoreData.FLIGHT_HISTORY_SEARCH_WORD when a row is tapped, so the next load can
     * restore it.
     */
    public String tempKeyword = "";

    public WeatherSearchFragment() {
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_WEATHER_SEARCH;
    }

    public static WeatherSearchFragment newInstance() {
        WeatherSearchFragment fragment = new WeatherSearchFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_weather_search, container, false);

        mListView = (ListView) v.findViewById(R.id.listview);

        no_reulst = (CustomTextView)v.findViewById(R.id.tv_fragment_keyword_weather);

        // This must be set before onResume runs loadSearchResult, because the adapter receives it
        // and calls it from getCount.
        instance = this;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen builds a new adapter and drops the
        // previous one.
        loadSearchResult();


        // Any exception here, such as a failed cast or a null top bar field, is swallowed.
        try {
            ((MainActivity) getActivity()).et_top_bar.requestFocus();
        }catch (Exception e){}

    }

    private void loadSearchResult() {

        Map<String, String> header = new HashMap<String, String>();
        header.put("lang", LocaleManger.getCurrentLanguage(getActivity(),0));

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        mWeatherSearchResultCall = api.GET_WEATHER_FORECAST_SEARCH(Environment.DOMAIN_API_CMS() + "api/getWeatherApi", header);
        mWeatherSearchResultCall.enqueue(new Callback<WeatherForecastSearch>() {
            @Override
            public void onResponse(Call<WeatherForecastSearch> call, Response<WeatherForecastSearch> response) {
                WeatherForecastSearch weatherForecastSearch = response.body();
                // A null body or an empty result leaves the list untouched, and onFailure does
                // nothing either, so the previous adapter, if any, stays in place.
                if (weatherForecastSearch != null && weatherForecastSearch.result != null && weatherForecastSearch.result.size() > 0) {
                    // Case-insensitive English order, for example "bangkok" before "Osaka".
                    Collections.sort(weatherForecastSearch.result, (o1, o2) -> o1.name_en.compareToIgnoreCase(o2.name_en));
                    WeatherSearchFragment.this.mWeatherResultAdapter = new WeatherResultAdapter(WeatherSearchFragment.this.getActivity(), weatherForecastSearch.result,instance);
                    WeatherSearchFragment.this.mWeatherResultAdapter.setCallback((code, cityName, iata) -> {
                        WeatherSearchFragment.this.onCityClick(code, cityName, iata);
                    });


                    // Reapplies a keyword that was typed while the request was still in flight.
                    if (mSearchFilterName != null) {
                        mWeatherResultAdapter.getFilter().filter(mSearchFilterName);
                    }
                    mListView.setAdapter(mWeatherResultAdapter);
                    mListView.setVisibility(View.VISIBLE);

                    // The keyword saved by a row click is written back into the top bar and
                    // reapplied, then cleared so it is restored only once; if any step throws, it
                    // is not cleared.
                    if (!CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
                        try {
                            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                            ((MainActivity) getActivity()).et_top_bar.CustomSetSelection();
                            mWeatherResultAdapter.getFilter().filter(CoreData.FLIGHT_HISTORY_SEARCH_WORD);

                            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
                        }catch (Exception e){}
                    }

                }
            }

            @Override
            public void onFailure(Call<WeatherForecastSearch> call, Throwable t) {
            }
        });
    }

    /**
     * Implemented by a lambda in loadSearchResult, which forwards to onCityClick with the English
     * name as code.
     */
    public interface OnCityClickCallback {
        void onCityClick(String code, String cityName, String iata);
    }

    /**
     * The guards stop work on a detached fragment; an empty city name returns before the loading
     * dialog is shown, so there is no dialog left to close.
     */
    public void onCityClick(String localML, String displayName, String iata) {
        if (!notFinish()||!isAdded()) return;
        if (TextUtils.isEmpty(localML)) return;

        ((MainActivity) mContext).showLoadingDialog();
        String url = Environment.DOMAIN_API_CMS() + "api/weather/GetLocationByCity";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
        // The English city name travels in a header, not in the URL.
        headers.put("city", localML);

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<WeatherCityListEntity> weatherCityCall = api.GET_SELECT_CITY_LOCATION(url, headers);
        weatherCityCall.enqueue(new Callback<WeatherCityListEntity>() {
            @Override
            public void onResponse(Call<WeatherCityListEntity> call, Response<WeatherCityListEntity> response) {
                // If the fragment is gone, this returns without closing the loading dialog.
                if (!notFinish()||!isAdded()) return;
                ((MainActivity) mContext).closeLoadingDialog();
                // Both coordinates must be non-zero; for example, latitude 22.3 with longitude 0
                // is rejected and nothing opens, though the dialog is already closed.
                if (response != null && response.body() != null && response.body().getResult() != null &&
                        (response.body().getResult().getLatitude() != 0 && response.body().getResult().getLongitude() != 0)) {

                    // When the server returns no IATA, the match check is skipped and details open
                    // directly.
                    if (null != response.body().getResult().getIata() && !TextUtils.isEmpty(response.body().getResult().getIata())) {
                        // only open the details when the returned location matches the selected city's IATA code
                        if (TextUtils.equals(iata, response.body().getResult().getIata())) {
                                // The details title falls back to the English name when the
                                // display name is empty.
                                CoreData.flightDetailWeatherTemp = "searchList";

                                ((MainActivity) getActivity()).addFragment(ThirdWeatherDetailsFragmentNew.newInstance(TextUtils.isEmpty(displayName) ? localML : displayName, localML, response.body().getResult().getLatitude(), response.body().getResult().getLongitude()));
                        }
                    } else {
                            CoreData.flightDetailWeatherTemp = "searchList";

                            ((MainActivity) getActivity()).addFragment(ThirdWeatherDetailsFragmentNew.newInstance(TextUtils.isEmpty(displayName) ? localML : displayName, localML, response.body().getResult().getLatitude(), response.body().getResult().getLongitude()));
                    }
                }
            }

            @Override
            public void onFailure(Call<WeatherCityListEntity> call, Throwable t) {
                if (!notFinish()||!isAdded()) return;
                ((MainActivity) mContext).closeLoadingDialog();
            }
        });
    }

    /**
     * Stores the keyword for row clicks and for later reloads; until the list has loaded, only the
     * stored value has any effect.
     */
    public void filterSearchResult(String keyword) {

        tempKeyword = keyword;
        mSearchFilterName = keyword;

        if (mWeatherResultAdapter != null) {
            mWeatherResultAdapter.getFilter().filter(keyword);

        }
    }



    /**
     * Pass true to show the no-result label and false to hide it.
     */
    public void updateNoReult(boolean isSearch) {
        if (isSearch) {
            no_reulst.setVisibility(View.VISIBLE);
        } else {
            no_reulst.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a full copy and a filtered copy of the cities; filtering always starts from the full
     * copy, and rows are drawn from the filtered one.
     */
    class WeatherResultAdapter extends BaseAdapter implements Filterable {

        private Context mContext;
        private List<WeatherForecastSearch.Result> mOriginalSearchResult = new ArrayList<>();
        private List<WeatherForecastSearch.Result> mSearchResult = new ArrayList<>();
        private OnCityClickCallback callback;
        public WeatherSearchFragment weatherSearchFragment;

        public WeatherResultAdapter(Context context, List<WeatherForecastSearch.Result> result, WeatherSearchFragment weatherSearchFragment) {
            this.mContext = context;
            // Both lists are copies, so later sorting or filtering never reorders the caller's
            // list.
            this.mOriginalSearchResult = new ArrayList<>(result);
            this.mSearchResult = new ArrayList<>(result);
            this.weatherSearchFragment = weatherSearchFragment;
        }

        public void setCallback(OnCityClickCallback callback) {
            this.callback = callback;
        }

        /**
         * Replaces both lists without calling notifyDataSetChanged.
         */
        public void setResult(List<WeatherForecastSearch.Result> result) {
            this.mOriginalSearchResult = new ArrayList<>(result);
            this.mSearchResult = new ArrayList<>(result);
        }

        /**
         * Besides the count, this updates the no-result label each time the list view asks; for
         * example, filtering by "zzz" yields 0 and shows the label.
         */
        @Override
        public int getCount() {
            if (mSearchResult != null) {
                if (mSearchResult.size() > 0){
                    weatherSearchFragment.updateNoReult(false);
                } else {
                    weatherSearchFragment.updateNoReult(true);
                }

                return mSearchResult.size();
            } else {
                weatherSearchFragment.updateNoReult(true);
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mSearchResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it refers to a different city after each filter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final WeatherForecastSearch.Result searchResult = mSearchResult.get(position);
            ViewHolder viewHolder = null;
            // Reuses row views: a new row is inflated and its title cached in a tag only when no
            // recycled view is given.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_weather_search, null);
                viewHolder.title = (CustomTextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row label follows the current language: tc, sc, kr, jp, and English for any
            // other code.
            if (LocaleManger.getCurrentLanguage(getActivity(), 0).equals("tc")) {
                viewHolder.title.setText(searchResult.name_tc);
            } else if (LocaleManger.getCurrentLanguage(getActivity(), 0).equals("sc")) {
                viewHolder.title.setText(searchResult.name_sc);
            } else if (LocaleManger.getCurrentLanguage(getActivity(), 0).equals("kr")) {
                viewHolder.title.setText(searchResult.name_kr);
            } else if (LocaleManger.getCurrentLanguage(getActivity(), 0).equals("jp")) {
                viewHolder.title.setText(searchResult.name_jp);
            } else {
                viewHolder.title.setText(searchResult.name_en);
            }

            // The listener sits on the title view and is replaced on every bind, so it always
            // points at the row's current city.
            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_LIST);

                    WeatherForecastFragment.isSearchFragmentBack = true;

                    // Saved so loadSearchResult can restore the keyword when this screen is shown
                    // again.
                    CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempKeyword;
                    CoreData.haveWeatherSearch = true;

                    if (WeatherResultAdapter.this.callback != null) {
                        // Repeats the label's language choice so the details title matches the
                        // tapped row.
                        String cityDispName = LocaleManger.getCurrentLanguage(getActivity(), 0).equals("tc") ? searchResult.name_tc : LocaleManger.getCurrentLanguage(getActivity(), 0).equals("sc") ? searchResult.name_sc : LocaleManger.getCurrentLanguage(getActivity(), 0).equals("kr") ? searchResult.name_kr : LocaleManger.getCurrentLanguage(getActivity(), 0).equals("jp") ? searchResult.name_jp : searchResult.name_en;
                        // The English name becomes the server lookup key, the display name becomes
                        // the title, and the IATA is used for the match check.
                        WeatherResultAdapter.this.callback.onCityClick(searchResult.name_en, cityDispName, searchResult.iata);
                    }
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on every call; performFiltering runs off the main thread and
            // publishResults runs on it.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();

                    List<WeatherForecastSearch.Result> FILTERED_SEARCH_RESULT = new ArrayList<>(mOriginalSearchResult);
                    // A null keyword keeps the full list, while an empty string matches every
                    // city, since any string contains "".
                    if (constraint != null) {
                        FILTERED_SEARCH_RESULT = new ArrayList<>();
                        // Keyword and names are both lowercased, so "TOK" matches "Tokyo".
                        constraint = constraint.toString().toLowerCase();

                        for (WeatherForecastSearch.Result obj : mOriginalSearchResult) {
                            // Blank or null names become "", which only an empty keyword matches,
                            // and they can no longer cause a null dereference.
                            String en = StringUtils.isBlank(obj.name_en) ? "" : obj.name_en;
                            String tc = StringUtils.isBlank(obj.name_tc) ? "" : obj.name_tc;
                            String sc = StringUtils.isBlank(obj.name_sc) ? "" : obj.name_sc;
                            String kr = StringUtils.isBlank(obj.name_kr) ? "" : obj.name_kr;
                            String jp = StringUtils.isBlank(obj.name_jp) ? "" : obj.name_jp;

                            if (en.toLowerCase().contains(constraint) ||
                                    tc.toLowerCase().contains(constraint) ||
                                    sc.toLowerCase().contains(constraint) ||
                                    kr.toLowerCase().contains(constraint) ||
                                    jp.toLowerCase().contains(constraint)
                            ) {
                                FILTERED_SEARCH_RESULT.add(obj);
                            }
                        }
                    }

                    // Sorts the matches into the same case-insensitive English order as the
                    // initial load.
                    Collections.sort(FILTERED_SEARCH_RESULT, new Comparator<WeatherForecastSearch.Result>() {
                        @Override
                        public int compare(WeatherForecastSearch.Result o1, WeatherForecastSearch.Result o2) {
                            return o1.name_en.compareToIgnoreCase(o2.name_en);
                        }
                    });

                    filterResults.values = FILTERED_SEARCH_RESULT;
                    filterResults.count = FILTERED_SEARCH_RESULT.size();


                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null) {
                        mSearchResult.clear();
                        // The filtered list is replaced with a copy of the new matches, and
                        // notifyDataSetChanged below redraws the rows and rechecks the count.
                        mSearchResult = new ArrayList<>((List<WeatherForecastSearch.Result>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        private class ViewHolder {
            public CustomTextView title;
        }
    }
}
