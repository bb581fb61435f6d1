/*
 * Holds country entries (English name, Chinese name, locale and numeric code) and loads them once
 * from the bundled code.json asset. getAll reads the whole file, parses it as a JSON array and
 * keeps the result in a static list. Later calls return that same list until destroy clears it,
 * and the next getAll then reads the asset again.
 */
package com.dordetia.myflight.Utils.object.Member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {

    private static final String TAG = Country.class.getSimpleName();
    public String en;
    public String zh;
    public String locale;
    public int code;

    /**
     * This is a shared cache: null means not loaded yet, and any non-null value is returned as is.
     */
    private static ArrayList<Country> countries = null;

    public Country(String en, String zh, String locale, int code) {
        this.en = en;
        this.zh = zh;
        this.locale = locale;
        this.code = code;
    }

    @Override
    public String toString() {
        // Produces a JSON-like string such as {"Country":{"code":"86", ...}} for logging.
        return "{\"" + Country.class.getSimpleName() + "\":" +
                "{\"code\":\"" + code + "\", \"en\":\"" + en + "\", \"zh\":\"" + zh + "\", \"locale\":\"" + locale + "\"}}";
    }

    public static ArrayList<Country> getAll(@NonNull Context context) {
        if (countries != null) {
            return countries;
        }
        // The list is cached before parsing starts. If reading or parsing fails, the empty or
        // partly filled list stays cached and is returned until destroy is called.
        countries = new ArrayList<Country>();

        try {
            InputStream is = context.getResources().getAssets().open("code.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);

            String line;
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separators, which is enough for JSON whose values don't
                // span lines.
                builder.append(line);
            }

            reader.close();

            JSONArray jsonArray = new JSONArray(builder.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element must have en, zh, locale and an integer code. A missing key throws
                // JSONException, which ends the loop at that element.
                countries.add(new Country(jsonObject.getString("en"), jsonObject.getString("zh"), jsonObject.getString("locale"), jsonObject.getInt("code")));
            }
            Log.i(TAG, countries.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    public static void destroy() {
        countries = null;
    }

}
