/*
 * Holds a result list in which each entry has a url, an IATA code and a name in five languages.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

public class WeatherForecastSearch {

    public List<Result> result;

    public class Result {
        public String url;
        public String name_en;
        public String name_sc;
        public String name_tc;
        public String name_jp;
        public String name_kr;
        public String iata;
    }

}
