package com.dordetia.myflight.Utils.object;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A place's forecast from the older provider (api/getWeatherInfo): daily entries, hourly entries
 * and the current observation.
 */
public class WeatherForecast {

    public Location location;
    public Forecast forecast;
    public List<HourlyForecast> hourly_forecast;
    public WeatherObject.Current_observation current_observation;

    public static class Location {
        public String city;
    }

    public static class Forecast {
        public SimpleForecast simpleforecast;
    }

    public static class SimpleForecast {
        public List<Forecastday> forecastday;
    }

    public static class Forecastday {
        public ForecastDate date;
    }

    /** Day and month without leading zeros, e.g. "7" and "3". */
    public static class ForecastDate {
        public String day;
        public String month;
    }

    public static class HourlyForecast {
        public FctTime FCTTIME;
        public Measure temp;
        public Measure dewpoint;
        public String humidity;
        public String condition;
        public String fctcode;
        public String icon;
        public String icon_url;
    }

    public static class FctTime {
        public int hour;
        public String mday;
        public String mon;
    }

    /** A value in both units; written as "english:metric", of which the screens show the second. */
    public static class Measure {
        public String english;
        public String metric;

        @Override
        public String toString() {
            return english + ":" + metric;
        }
    }

    /** One date's forecast and hourly parts per place name, as the detail screen keeps them. */
    public static class Info {
        public Map<String, Forecastday> forecastList = new LinkedHashMap<>();
        public Map<String, LinkedHashMap<String, LinkedHashMap<String, String>>> hourlyList = new LinkedHashMap<>();
        public String currentTempC;
    }
}
