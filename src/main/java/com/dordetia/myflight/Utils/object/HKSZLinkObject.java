/*
 * Holds a status string and one Result for a service page, with most text fields repeated once per
 * language suffix (en, tc, sc, jp, kr). Result carries the page content and a list of Departing
 * entries, each with its own per-language title and description plus a footer image. All fields
 * are public with no defaults, so any field the source leaves out stays null.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class HKSZLinkObject {
    public Result result;
    public String status;

    public static class Result {
        public String bg_image;
        public String title_en;
        public String title_tc;
        public String title_sc;
        public String title_jp;
        public String title_kr;
        public String desc_en;
        public String desc_tc;
        public String desc_sc;
        public String desc_jp;
        public String desc_kr;
        public String opening_period_en;
        public String opening_period_tc;
        public String opening_period_sc;
        public String opening_period_jp;
        public String opening_period_kr;
        public String service_provider_en;
        public String service_provider_tc;
        public String service_provider_sc;
        public String service_provider_jp;
        public String service_provider_kr;
        public String counter_en;
        public String counter_tc;
        public String counter_sc;
        public String counter_jp;
        public String counter_kr;
        public String call_en;
        public String call_tc;
        public String call_sc;
        public String call_jp;
        public String call_kr;
        /**
         * Not initialised, so it can be null rather than empty; callers need a null check before
         * iterating.
         */
        public ArrayList<Departing> departing;
        public String poi_id;
    }

    public static class Departing {
        public String title_en;
        public String title_tc;
        public String title_sc;
        public String title_jp;
        public String title_kr;
        public String desc_en;
        public String desc_tc;
        public String desc_sc;
        public String desc_jp;
        public String desc_kr;
        public String footer_image;
    }
}
