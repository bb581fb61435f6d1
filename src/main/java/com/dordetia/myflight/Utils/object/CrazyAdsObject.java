/*
 * Holds an advertisement response: a status string and one Advertisement with id, name, start and
 * end time strings, two int settings, a banner and a url.
 */
package com.dordetia.myflight.Utils.object;

public class CrazyAdsObject {

    public String status;

    public Advertisement result;

    public static class Advertisement {
        public String id;
        public String name;
        public String start_time;
        public String end_time;
        public int allow_ignore;
        public int reappear_days;
        public String banner;
        public String url;
        public String news_id;

    }

}
