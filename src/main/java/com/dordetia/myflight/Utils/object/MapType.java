/*
 * Describes one map type as plain public fields: three localized labels, two flags held as
 * strings, and a list of sub types. Each sub type carries its names, a base map type string, image
 * items with x and y strings, and a list of BaseMap.MapObject photos.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class MapType{
    public String mapType;
    public String zh_TW;
    public String zh_CN;
    public String en_US;
    public String show_detail;
    public String ShownToList;
    public ArrayList<sub_type> sub_type_list;
    public static class sub_type{
        public String subType;
        public String name_en;
        public String name_sc;
        public String name_tc;
        public String baseMapType;
        public ArrayList<type_items> items;
        public ArrayList<BaseMap.MapObject> photo_list;
    }
    public static class type_items{
        public String x;
        public String y;
        public String image;
    }
}
