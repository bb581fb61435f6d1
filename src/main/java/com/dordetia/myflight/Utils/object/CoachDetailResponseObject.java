/*
 * Shape of a coach route detail response: a status string and a result holding one route with its
 * times, stops, place names, operator, image and link.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class CoachDetailResponseObject {

    public String status;
    public Result result;

    public class Result{
        public Route route;

    }

    public class Route{
        public String id;
        public String type;
        public String counter;
        public String time;
        public String date;
        /**
         * Stops as an ordered list of strings; null when absent.
         */
        public ArrayList<String> stop;
        public String district_name;
        public String city_name;
        public String point_name;
        public String image;
        public String operator_name;
        public String link;
    }

}
