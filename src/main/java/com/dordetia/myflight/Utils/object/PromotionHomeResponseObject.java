/*
 * Mirrors a home-screen promotion response: an integer status plus a Result holding crazy ads,
 * shopping and dining promotions, one latest-news block with its content entries, and feature
 * switches.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;
import java.util.List;

public class PromotionHomeResponseObject {

    /**
     * The show_ and enable_ switches are strings, so callers compare text values rather than test
     * booleans.
     */
    public class Result {
        public String show_suggested_app;
        public List<CrazyAd> crazy_ad_new;
        public List<PromotionContent> shopping_and_dining_promotion;
        public Latest_news latest_news;
        public String enable_transport;
        public String enable_baggage;
        public String enable_weather;
    }

    public class Latest_news {
        public int id;
        public String title;
        public String image;
        public String description;
        public ArrayList<Latest_news_contents> contents;
    }

    public class Latest_news_contents {
        public String id;
        public String title;
        public String icon_highlight;
        public String icon_id;
        public String image;
        public String detail;
        public String url;
        public String icon;
        public String description;
        public String thumbnail;
        public String hide_image;
        public String hide_title;
        public String is_link;
        public String bottom_link;
    }

    /**
     * CrazyAd and CrazyAdvertisement are static nested classes and can be built alone, while
     * Result, Latest_news, Latest_news_contents and PromotionContent are inner classes that need
     * an enclosing PromotionHomeResponseObject.
     */
    public static class CrazyAd {
        public String popup;
        public CrazyAdvertisement advertisement;
    }

    public static class CrazyAdvertisement{
        public String id;
        public String name;
        public String banner;
        public String start_time;
        public String end_time;
        public String news_id;
        /**
         * allow_ignore is the only integer flag in the advertisement, and its start and end times
         * are kept as unparsed strings.
         */
        public int allow_ignore;
        public String url;
    }

    public class PromotionContent {
        public int id;
        public String title;
        public String banner;
        public String shop_id;
        public String news_id;
        public String url;
        public String start_time;
        public String end_time;
    }

    public int status;
    public Result result;

}
