/*
 * Maps weather type codes, the strings "0" to "47", to an icon-font glyph string and to a drawable
 * resource id. Both tables belong to one lazily created singleton and are filled once in the
 * private constructor. The two static getters create that instance on demand and then only read
 * the maps. Empty or unknown codes do not throw here: the glyph getter returns "" or null, and the
 * drawable getter returns 0.
 */
package com.dordetia.myflight.Utils;

import android.text.TextUtils;

import com.dordetia.myflight.R;

import java.util.HashMap;
import java.util.Map;

/**
 *     天气类型和显示小图标图片的关联关系
 *     天气占位显示图片的关联关系
 */
public class WeatherUtils {

    /**
     * The field is volatile and is written under the class lock in getInstance. The getters also
     * assign it, but only with the value getInstance returns.
     */
    public static volatile WeatherUtils sInstance = null;

    /**
     * The maps are declared below but already exist here, because Java runs field initializers
     * before the constructor body.
     */
    private WeatherUtils() {
        // 根据天气类型码，获取所对应的字体图标
        weatherIcons.put("0","\uE89E");
        // Keys must match exactly, so "05" or " 5" finds no entry. Several codes share one glyph,
        // for example "3", "4", "37" and "38".
        weatherIcons.put("1","\uE89D");
        weatherIcons.put("2","\uE89D");
        weatherIcons.put("3","\uE86D");
        weatherIcons.put("4","\uE86D");
        weatherIcons.put("5","\uE859");
        weatherIcons.put("6","\uE859");
        weatherIcons.put("7","\uE859");
        weatherIcons.put("8","\uE869");
        weatherIcons.put("9","\uE869");
        weatherIcons.put("10","\uE869");
        weatherIcons.put("11","\uE869");
        weatherIcons.put("12","\uE867");
        weatherIcons.put("13","\uE86B");
        weatherIcons.put("14","\uE86B");
        weatherIcons.put("15","\uE86B");
        weatherIcons.put("16","\uE861");
        weatherIcons.put("17","\uE861");
        weatherIcons.put("18","\uE859");
        weatherIcons.put("19","\uE85E");
        weatherIcons.put("20","\uE85E");
        weatherIcons.put("21","\uE85E");
        weatherIcons.put("22","\uE85E");
        weatherIcons.put("23","\uE889");
        weatherIcons.put("24","\uE889");
        weatherIcons.put("25","\uE85C");
        weatherIcons.put("26","\uE85B");
        weatherIcons.put("27","\uE863");
        weatherIcons.put("28","\uE865");
        weatherIcons.put("29","\uE862");
        weatherIcons.put("30","\uE865");
        weatherIcons.put("31","\uE887");
        weatherIcons.put("32","\uE85A");
        weatherIcons.put("33","\uE862");
        weatherIcons.put("34","\uE865");
        weatherIcons.put("35","\uE859");
        weatherIcons.put("36","\uE860");
        weatherIcons.put("37","\uE86D");
        weatherIcons.put("38","\uE86D");
        weatherIcons.put("39","\uE88A");
        weatherIcons.put("40","\uE867");
        weatherIcons.put("41","\uE86B");
        weatherIcons.put("42","\uE861");
        weatherIcons.put("43","\uE861");
        weatherIcons.put("44","\uE864");
        weatherIcons.put("45","\uE869");
        weatherIcons.put("46","\uE86B");
        weatherIcons.put("47","\uE88B");


        // 根据天气类型码，获取所对应的天气图标
        weatherDrawables.put("0",R.drawable.tornado);
        // The grouping differs from the glyph table: "5" and "6" share a glyph but get different
        // drawables here. The two tables must therefore be edited separately.
        weatherDrawables.put("1",R.drawable.storm);
        weatherDrawables.put("2",R.drawable.storm);
        weatherDrawables.put("3",R.drawable.tstorms);
        weatherDrawables.put("4",R.drawable.tstorms);
        weatherDrawables.put("5",R.drawable.nt_sleet);
        weatherDrawables.put("6",R.drawable.sleet);
        weatherDrawables.put("7",R.drawable.sleet);
        weatherDrawables.put("8",R.drawable.nt_sleet);
        weatherDrawables.put("9",R.drawable.nt_sleet);
        weatherDrawables.put("10",R.drawable.nt_sleet);
        weatherDrawables.put("11",R.drawable.nt_sleet);
        weatherDrawables.put("12",R.drawable.rain);
        weatherDrawables.put("13",R.drawable.snow);
        weatherDrawables.put("14",R.drawable.nt_snow);
        weatherDrawables.put("15",R.drawable.nt_snow);
        weatherDrawables.put("16",R.drawable.chancesnow);
        weatherDrawables.put("17",R.drawable.nt_chancesnow);
        weatherDrawables.put("18",R.drawable.nt_sleet);
        weatherDrawables.put("19",R.drawable.fog);
        weatherDrawables.put("20",R.drawable.nt_fog);
        weatherDrawables.put("21",R.drawable.fog);
        weatherDrawables.put("22",R.drawable.nt_fog);
        weatherDrawables.put("23",R.drawable.windy);
        weatherDrawables.put("24",R.drawable.windy);
        weatherDrawables.put("25",R.drawable.cold);
        weatherDrawables.put("26",R.drawable.cloudy);
        weatherDrawables.put("27",R.drawable.mostlycloudy);
        weatherDrawables.put("28",R.drawable.mostlysunny);
        weatherDrawables.put("29",R.drawable.nt_partlycloudy);
        weatherDrawables.put("30",R.drawable.mostlysunny);
        weatherDrawables.put("31",R.drawable.nt_clear);
        weatherDrawables.put("32",R.drawable.sunny);
        weatherDrawables.put("33",R.drawable.nt_partlycloudy);
        weatherDrawables.put("34",R.drawable.mostlysunny);
        weatherDrawables.put("35",R.drawable.nt_sleet);
        weatherDrawables.put("36",R.drawable.hot);
        weatherDrawables.put("37",R.drawable.tstorms);
        weatherDrawables.put("38",R.drawable.tstorms);
        weatherDrawables.put("39",R.drawable.showers);
        weatherDrawables.put("40",R.drawable.nt_rain);
        weatherDrawables.put("41",R.drawable.snow);
        weatherDrawables.put("42",R.drawable.nt_chanceflurries);
        weatherDrawables.put("43",R.drawable.nt_chanceflurries);
        weatherDrawables.put("44",R.drawable.na);
        weatherDrawables.put("45",R.drawable.nt_sleet);
        weatherDrawables.put("46",R.drawable.nt_snow);
        weatherDrawables.put("47",R.drawable.tstorms_rain);
    }

    /**
     * Maps each code to a glyph string in an icon font; read by getCurrentWeatherIcon.
     */
    private Map<String,String> weatherIcons = new HashMap<>();

    /**
     * Maps each code to a drawable resource id; read by getCurrentWeatherDrawable. The value is a
     * boxed Integer so a missing key shows up as null.
     */
    private Map<String,Integer> weatherDrawables = new HashMap<>();

    public static WeatherUtils getInstance() {
        // Takes the class lock on every call and builds the tables only the first time; later
        // calls return the same instance.
        synchronized (WeatherUtils.class) {
            if (sInstance == null) {
                sInstance = new WeatherUtils();
            }
        }
        return sInstance;
    }

    /**
     * 根据天气类型码获取天气字体图标
     * @param pKey
     * @return
     */
    public static String getCurrentWeatherIcon(String pKey){
        String weatherIcon = "";
        // TextUtils.isEmpty treats null as empty, so a null or empty key returns "" without
        // building or reading the tables.
        if(TextUtils.isEmpty(pKey)){
            return weatherIcon;
        }
        // Makes sure the tables are built before the first lookup.
        if(sInstance==null){
            sInstance = getInstance();
        }
        // A non-empty code missing from the table gives null here, such as "48" or "05", whereas
        // the drawable getter falls back to 0.
        return sInstance.weatherIcons.get(pKey);
    }


    /**
     * 根据天气类型码获取天气图片资源
     * @param pKey
     * @return
     */
    public static int getCurrentWeatherDrawable(String pKey) {
        int weatherDrawable = 0;
        // A null key counts as empty too, so it returns 0 before any lookup.
        if (TextUtils.isEmpty(pKey)) {
            return weatherDrawable;
        }
        if (sInstance == null) {
            sInstance = getInstance();
        }
        // A non-empty code missing from the table returns 0, the same as an empty key.
        Integer drawable = sInstance.weatherDrawables.get(pKey);
        // Unboxing only after the null check keeps an unknown code such as "05" from throwing a
        // NullPointerException.
        return drawable != null ? drawable : weatherDrawable;
    }
}
