/*
 * Holds a status code and one Result page with a title, description, image and list of Contents
 * entries. Each entry carries text, contact, link and image fields. Its flags, such as is_link,
 * hide_image and hide_title, are kept as strings rather than booleans.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class UsefulInfoResponseObject {


    public int status;
    public Result result;

    public class Result {

        public ArrayList<Contents> contents;
        public String title;
        public String description;
        public int id;
        public String image;

    }

    /**
     * Declared beside Result rather than inside it, though Result's contents list holds these;
     * both are inner classes needing an enclosing instance.
     */
    public class Contents {

        public String gid;
        public int id;
        public String key;
        public String title;
        public String description;
        public String detail;
        public String phone;
        public String image;
        public String icon_id;
        public String url;
        public String bottom_link;
        public String period;
        public String is_link;
        public String thumbnail;
        public String icon;
        public String icon_highlight;
        public String hide_image;
        public String hide_title;


    }
}
