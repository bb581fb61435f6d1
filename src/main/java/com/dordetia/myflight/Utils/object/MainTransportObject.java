/*
 * Public-field tree for a response: a status string and one Result, whose group list holds Group
 * entries, each with its own list of Contents items. Every leaf is a String, including values such
 * as is_link, hide_image and sequence, so callers compare text rather than booleans or numbers.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class MainTransportObject {

    public String status;
    public Result result;

    public static class Result {

        public String description;
        /**
         * Spelled iamge as it stands; anything that fills these fields by name needs that exact
         * spelling.
         */
        public String iamge;
        public String id;
        public String title;

        public ArrayList<Group> group;
    }

    public static class Group {
        public String name;
        public String id;
        public String sequence;

        public ArrayList<Contents> contents;
    }


    public static class Contents {
        public String bottom_link;
        public String description;
        public String detail;
        public String gid;
        public String hide_image;
        public String hide_title;
        public String icon;
        public String icon_highlight;
        public String icon_id;
        public String id;
        public String image;
        public String information_content_group_id;
        public String is_link;
        public String key;
        public String period;
        public String phone;
        public String thumbnail;
        public String title;
        public String url;

    }
}
