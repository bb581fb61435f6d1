/*
 * Reads saved bookmarks, shops and artworks from FlightBookmarkDB and returns them as arrays.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtil {
    /**
     * Result positions match the stored bookmark list. Entries with a missing, non-digit or
     * unparseable ID stay null rather than being removed, so callers must skip nulls.
     */
    public static Long[] getBookmarkFlight(Context context) {
        JSONArray array = FlightBookmarkDB.getBookmarkList(context);
        Long[] bookmarkFlight = new Long[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject saveJSON = array.getJSONObject(i);
                if (saveJSON == null) {
                    continue;
                }
                String flightId = saveJSON.optString("ID");
                if (!TextUtils.isEmpty(flightId) && TextUtils.isDigitsOnly(flightId)) {
                    bookmarkFlight[i] = Long.parseLong(flightId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookmarkFlight;
    }

    /**
     * Copies the stored shop row ids into an array in list order.
     */
    public static String[] getSavedShopListFromDb(Context context) {
        ArrayList<String> shopList = FlightBookmarkDB.getShopList(context);
        String[] shopRowIds = new String[shopList.size()];
        for (int i = 0; i < shopList.size(); i++) {
            shopRowIds[i] = shopList.get(i);
        }
        return shopRowIds;
    }

    /**
     * Copies the stored art row ids into an array in list order.
     */
    public static String[] getSavedArtListFromDb(Context context) {
        ArrayList<String> artList = FlightBookmarkDB.getArtList(context);
        String[] artRowIds = new String[artList.size()];
        for (int i = 0; i < artList.size(); i++) {
            artRowIds[i] = artList.get(i);
        }
        return artRowIds;
    }
}
