/*
 * The Gson shape of a map response, nested as status, result, base_map, a single entry keyed Test,
 * and then the map data. No field carries an annotation, so each name must equal its JSON key.
 * Each map lists photos with coordinates and names in three languages, and each photo's detail
 * holds arrow and text markers with per-language images. Coordinates and sizes are strings that
 * callers must parse.
 */
package com.dordetia.myflight.Testing;

import java.util.ArrayList;

public class TestMapResult {
    public String status;
    public Result result;
    public static  class Result{
        public baseMapList base_map;
    }
    public static class baseMapList{
        public baseMap Test;
    }
    public static class baseMap{
        public String baseMapType;
        public String mapImageName_zh_CN;
        public String mapImageName_zh_TW;
        public String mapImageName_en_US;
        public ArrayList<MapObject> photo_list;
    }
    public static class MapObject{
        public String photo;
        public String name_en;
        public String name_tc;
        public String name_sc;
        public String x;
        public String y;
        public MapDetailsFiledObjet detail;
    }

    public static class MapDetailsFiledObjet{
        public ArrayList<MapContentObject> arrow;
        public ArrayList<MapContentObject> text;
    }

    public static class MapContentObject{
        public String x;
        public String y;
        public MapImageContent images;
    }

    public static class MapImageContent{
        public ImageItemObjecct sc;
        public ImageItemObjecct en;
        public ImageItemObjecct tc;
    }

    public static class ImageItemObjecct{
        public String image;
        public String w;
        public String h;
    }
}
