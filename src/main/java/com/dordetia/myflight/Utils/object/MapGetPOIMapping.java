/*
 * Public-field holder for a status string and a list of Result rows, each with map_key, poi_id,
 * category, type and brand_id strings.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class MapGetPOIMapping {
    public String status;

    public ArrayList<Result> result;

    public static class Result {
        public String map_key;
        public String poi_id;
        public String category;
        public String type;
        public String brand_id;
    }

}
