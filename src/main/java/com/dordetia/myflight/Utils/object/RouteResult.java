/*
 * Mirrors a route lookup response: a success string and a Result holding the requested route
 * stops, CCTV cameras along the route, operating hours per route, and rail line details.
 */
package com.dordetia.myflight.Utils.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouteResult {

    public String success;
    public Result result;

    public static class Result {
        public ArrayList<RouteObject> request_routes;
        /**
         * Gson maps the JSON key cctv_along_route(s) onto cctv_list, because parentheses cannot
         * appear in a Java identifier.
         */
        @SerializedName("cctv_along_route(s)")
        public ArrayList<CCTVObject> cctv_list;
        public ArrayList<operating_hour_obj> operation_hours_mapping;
        public ArrayList<RailwayDetailObject> lrt_mapping;
    }

    public static class operating_hour_obj {
        public String route_name;
        public String from_airport;
        public String to_airport;
    }

    /**
     * RouteObject, RailwayDetailObject and CCTVObject are inner classes, unlike the static Result
     * and operating_hour_obj, so instances made in code need an enclosing RouteResult.
     */
    public class RouteObject {
        public String request_route;
        public String route_name;
        public String oute_sequence;
        public String unknow;


        /**
         * Coordinates, sequence numbers and hours arrive as strings and must be parsed before any
         * numeric use.
         */
        public String latitude;
        public String longitude;
        public String operation_hours;
        public String stop_name;
        public String stop_sequence;

        public ArrayList<RailwayDetailObject> mtr_or_lrt_detail;
    }

    public class RailwayDetailObject {
        public String color_code_of_that_line;
        public String line_in_sc;
        public String line_in_tc;
        public String line_in_english;
    }

    public class CCTVObject {
        public String image;
        public String latitude;
        public String longitude;
        public String location;
        public String no;
        public String id;
        public long update;
    }
}
