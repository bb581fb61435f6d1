/*
 * Wraps a success string and a result holding regular and overnight route groups. Each group's
 * list starts empty, though either group itself may stay null.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class TrafficSearchResult {

    public String success;
    public result result;

    public static class result {
        public result_route regular;
        public result_route overnight;
    }

    public static class result_route {
        public ArrayList<TrafficSearchObject> route = new ArrayList<>();
    }

}
