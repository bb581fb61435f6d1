package com.dordetia.myflight.Utils.object;

import java.util.List;

/**
 * Answer of the flight search (searchFlightByCriteria): one entry per date (yyyy-MM-dd) that has
 * a flight matching the keyword, telling whether the matches are arrivals, departures or both.
 */
public class FlightSearchResponseObject {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String date;
        private boolean arr;
        private boolean dep;

        public String getDate() {
            return date;
        }

        public boolean isArr() {
            return arr;
        }

        public boolean isDep() {
            return dep;
        }
    }
}
