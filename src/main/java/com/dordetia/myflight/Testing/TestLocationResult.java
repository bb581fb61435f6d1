/*
 * The Gson shape of a location lookup response: a success flag plus a list of places, each with
 * latitude, longitude and a name per language. The @SerializedName keys map JSON names containing
 * parentheses onto Java fields, and LocationObject is Serializable so it can travel in a Bundle.
 */
package com.dordetia.myflight.Testing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TestLocationResult {
    public String success;
    public ArrayList<LocationObject> result;
    public static class LocationObject implements Serializable{
        public String latitude;
        public String longitude;
        public String Place_name;
        @SerializedName("place_name_(en)")
        public String Place_name_EN;
        @SerializedName("place_name_(jp)")
        public String Place_name_JP;
        @SerializedName("place_name_(sc)")
        public String Place_name_SC;
        @SerializedName("place_name_(kr)")
        public String Place_name_KR;
        @SerializedName("place_name_(tc)")
        public String Place_name_TC;
    }
}
