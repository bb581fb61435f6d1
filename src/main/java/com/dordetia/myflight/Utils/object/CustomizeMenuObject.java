/*
 * Describes one entry of a customisable menu (icon, title, target fragment name, on/off flag,
 * language, title id and index). It also offers a helper that turns a string resource name into
 * its id, and sixteen distinct int codes numbered 1 through 16.
 */
package com.dordetia.myflight.Utils.object;

import android.content.Context;

public class CustomizeMenuObject {
    public String icon;
    public String title;
    public int titleId;
    public String lang;
    public String fragmentName;
    public boolean isOn;
    public int idx;

    public CustomizeMenuObject() {

    }

    /**
     * Leaves lang, titleId and idx at their defaults of null, 0 and 0.
     */
    public CustomizeMenuObject(String icon,String title, String fragmentName,boolean isOn) {
        this.icon = icon;
        this.title = title;
        this.fragmentName = fragmentName;
        this.isOn = isOn;
    }

    /**
     * Looks up _name as a string resource in the app's own package through
     * Resources.getIdentifier, which returns 0 when no resource with that name exists.
     */
    public static int getStringId(Context context, String _name) {
        return context.getResources().getIdentifier(_name, "string", context.getPackageName());
    }

    @Override
    public String toString() {
        return "{" +
                "\"CustomizeMenuObject\":" + "{" +
                "\"icon\":\"" + icon + "\", " +
                "\"title\":\"" + title + "\", " +
                "\"fragmentName\":\"" + fragmentName + "\", " +
                "\"isOn\":\"" + isOn + "\", " +
                "\"lang\":\"" + lang + "\"" +
                "}" +
                "}";
    }


    public static final int ecoupon = 1;
    public static final int Signage_Translation = 2;
    public static final int Baggage_Arrival_Notice = 3;
    public static final int Facilities_Services = 4;
    public static final int Transport_To_And_From_Airport = 5;
    public static final int Car_Park = 6;
    public static final int Stay_Connected_HKIA = 7;
    public static final int My_Favourites = 8;
    public static final int Art_Culture = 9;
    public static final int Mainland_Coach_schedule = 10;
    public static final int SkyPier_Ferry_Schedule = 11;
    public static final int Departures_Or_Arrivals_Procedures = 12;
    public static final int Journey_Planer = 13;
    public static final int Map = 14;
    public static final int SkyLimo = 15;
    public static final int Settings = 16;
}
