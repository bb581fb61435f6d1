/*
 * Holds the RESULTS list, in which each Result keeps five string fields, including name, lat and
 * type.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

public class WeatherForcastSearchFlightObject {

    public List<Result> RESULTS;

    public class Result {
        public String c;
        public String name;
        public String lat;
        public String l;
        public String type;
    }

}
