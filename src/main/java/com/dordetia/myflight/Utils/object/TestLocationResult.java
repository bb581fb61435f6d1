/*
 * Holds a success string and a list of places, each with coordinates as strings and a name in
 * several languages.
 */
package com.dordetia.myflight.Utils.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TestLocationResult {

    public String success;
    public ArrayList<LocationObject> result;

    public static class LocationObject implements Serializable {

        public String Place_name;
        public String longitude;
        public String latitude;
        /**
         * Gson reads these keys, which contain parentheses, into legal Java names. Place_name has
         * no annotation, so its own field name is the key.
         */
        @SerializedName("place_name_(sc)")
        public String Place_name_SC;
        @SerializedName("place_name_(tc)")
        public String Place_name_TC;
        @SerializedName("place_name_(jp)")
        public String Place_name_JP;
        @SerializedName("place_name_(kr)")
        public String Place_name_KR;
        @SerializedName("place_name_(en)")
        public String Place_name_EN;

    }

}
