/*
 * Opens the weather fragments inside the MainActivity from TransportTestSupport and checks what
 * they show once the stub server answers. Four cases are covered: the forecast list for Hong Kong
 * plus three nearby cities, a city search leading to the newer detail page, the older detail page,
 * and the newer page showing weather only for a matching airport code. Loading is asynchronous, so
 * each test first uses waitFor until the views fill, then asserts on text read through the helper
 * text.
 */
package com.dordetia.myflight.Weather;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Transport.TransportTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;

/** Weather: Hong Kong and the cities around it, a city searched and its forecast, the older provider's detail. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends TransportTestSupport {

    @Test
    public void theHomeCityAndTheCitiesAroundShowTheirForecasts() {
        MainActivity main = main();
        String[] names = {main.getString(R.string.flight_hong_kong), main.getString(R.string.weather_shekou),
                main.getString(R.string.weather_shenhen), main.getString(R.string.weather_macao)};
        // Parallel to names: the query path at each index belongs to the city at the same index.
        String[] urls = {"/q/zmw:00000.21.45005.json", "/q/22.480000,113.920000.json",
                "/q/22.64102936,113.80256653.json", "/q/22.15999985,113.56500244.json"};
        WeatherForecastFragment weather = open(main, WeatherForecastFragment.newInstance(names, urls));
        ListView list = weather.getView().findViewById(R.id.listview);
        // The first city becomes the list header and each of the other three cities gets one row,
        // so the count is 1 + 3.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(names[0], text(header, R.id.tv_city_name));
        assertTrue(text(header, R.id.weather_temp_text).matches("\\d+"));
        // Position 0 is the header, so position 3 is the last neighbouring row, the fourth name's.
        View macau = list.getAdapter().getView(3, null, list);
        assertEquals(names[3], text(macau, R.id.name));
        // For example "20℃~ 27℃": two whole numbers with the degree sign, joined by "~ ".
        assertTrue(text(macau, R.id.temp_range).matches("\\d+℃~ \\d+℃"));
        // The weekday strip holds four day views.
        assertEquals(4, ((LinearLayout) weather.getView().findViewById(R.id.weekday_contaienr)).getChildCount());
    }

    @Test
    public void aCitySearchedShowsItsForecast() {
        MainActivity main = main();
        WeatherSearchFragment search = open(main, WeatherSearchFragment.newInstance());
        ListView list = search.getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // The search reads the activity's top-bar text, and "tok" must narrow the list to a single
        // match.
        main.et_top_bar.setText("tok");
        waitFor(() -> list.getAdapter().getCount() == 1);
        View tokyo = list.getAdapter().getView(0, null, list);
        assertEquals("Tokyo", text(tokyo, R.id.title));

        click(tokyo.findViewById(R.id.title));
        ThirdWeatherDetailsFragmentNew forecast = shown(main, ThirdWeatherDetailsFragmentNew.class);
        // The weather block stays hidden until the forecast arrives, so VISIBLE marks the data as
        // loaded.
        waitFor(() -> forecast.getView().findViewById(R.id.ll_weather).getVisibility() == View.VISIBLE);
        assertTrue(text(forecast.getView(), R.id.weather_title).startsWith("Tokyo | "));
        assertTrue(text(forecast.getView(), R.id.weather_ws_text).matches("\\d+%"));
        assertEquals(4, ((LinearLayout) forecast.getView().findViewById(R.id.weekday_contaienr)).getChildCount());
    }

    @Test
    public void theOlderProvidersDetailShowsTheMomentsOfTheDay() {
        MainActivity main = main();
        ThirdWeatherDetailsFragment detail = open(main, ThirdWeatherDetailsFragment.newInstance("Macau", "/q/22.16,113.565.json", "Macau"));
        ListView list = detail.getView().findViewById(R.id.listview);
        // The loaded detail is added as a list header, so one header means the answer has come in.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(text(header, R.id.weather_title).startsWith("Macau | "));
        assertTrue(text(header, R.id.weather_ws_text).matches("\\d+%"));
    }

    @Test
    public void aFlightsCityShowsItsForecastOnlyWhenTheAirportCodeMatches() {
        MainActivity main = main();
        // The third argument is the airport code the forecast is checked against; "TYO" is
        // expected to match Tokyo.
        ThirdWeatherDetailsFragmentNew tokyo = open(main, ThirdWeatherDetailsFragmentNew.newInstance("Tokyo", "Tokyo (Narita)", "TYO"));
        waitFor(() -> tokyo.getView().findViewById(R.id.ll_weather).getVisibility() == View.VISIBLE);
        assertTrue(text(tokyo.getView(), R.id.weather_title).startsWith("Tokyo | "));

        ThirdWeatherDetailsFragmentNew other = open(main, ThirdWeatherDetailsFragmentNew.newInstance("Tokyo", "Tokyo (Narita)", "OSA"));
        // A fixed idle instead of waitFor: GONE may already hold before any answer comes, so
        // waiting for it would prove nothing.
        idle(3);
        assertEquals(View.GONE, other.getView().findViewById(R.id.ll_weather).getVisibility());
    }
}
