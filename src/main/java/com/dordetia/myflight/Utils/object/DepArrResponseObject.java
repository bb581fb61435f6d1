/*
 * Holds a content response: a status and one Result with a title, description, image and a list of
 * Contents items. Each item carries display text, media links, contact fields and several
 * flag-like values.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class DepArrResponseObject {

   
    public String status;


    public Result result;

    public static class Result {
        public String id;
        public String title;
        public String description;
        public String image;
        public ArrayList<Contents> contents;

    }

    /**
     * Every field, including is_link, hide_title and hide_image, is a String, so interpreting any
     * of them as a flag is left to the caller.
     */
    public static class Contents {
       public String id;
       public String icon_id;
       public String icon;
        public String icon_hightlight;
        public String is_link;
       public String title;
       public String description;
       public String detail;
       public String image;
       public String thumbnail;
       public String period;
       public String url;
        public String phone;
        public String key;
        public String gid;
        public String bottom_link;
        public String hide_title;
        public String hide_image;

    }

}
