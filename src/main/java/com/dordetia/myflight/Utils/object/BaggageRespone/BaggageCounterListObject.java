/*
 * The reply carries a status and a result with a title, a banner and a list of counters. Each
 * counter has a name, a description and a poi_id. No constructor or setter assigns the fields, so
 * any part not filled in reads as null, or 0 for status.
 */
package com.dordetia.myflight.Utils.object.BaggageRespone;

import java.util.List;

/**
 * How to use: a title, a banner image and the baggage counters, each with an html description and a
 * map point.
 */
public class BaggageCounterListObject {

    private ResultEntity result;
    private int status;

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public class ResultEntity {
        private String title;

        public String getTitle() {
            return title;
        }

        private String banner;

        public String getBanner() {
            return banner;
        }

        private List<CountersEntity> counters;

        public List<CountersEntity> getCounters() {
            return counters;
        }

        public class CountersEntity {
            private String name;
            private String description;
            /**
             * The map point is identified only by this string id; it is not resolved to a place
             * here.
             */
            private String poi_id;

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public String getPoi_id() {
                return poi_id;
            }
        }
    }
}
