/*
 * Describes map data as nested plain types. Each named baseMap has image file names per language,
 * reference points and photo spots, and each photo spot can carry positioned text and arrow images
 * in English, traditional and simplified Chinese variants. The annotations come from Gson, so the
 * class is filled from JSON whose keys match the field names or the names given in SerializedName.
 */
package com.dordetia.myflight.Utils.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseMap implements Serializable {
    public static class ImageItemObjecct {
        /**
         * Coordinates and sizes are kept as strings, so callers must parse them before doing
         * arithmetic.
         */
        public String image, h, w;
    }

    /**
     * One image entry per language code; any of them is null when the JSON lacks that key.
     */
    public static class MapImageContent {
        public ImageItemObjecct en;
        public ImageItemObjecct tc;
        public ImageItemObjecct sc;
    }

    public static class MapContentObject {
        public String x, y;
        public MapImageContent images;
    }

    /**
     * Groups the text labels and arrows drawn over one photo spot; each list is null when absent.
     */
    public static class MapDetailsFiledObjet {
        public ArrayList<MapContentObject> text;
        public ArrayList<MapContentObject> arrow;
    }

    public static class MapObject {
        public MapDetailsFiledObjet detail;
        public String x, y, name_en, name_tc, name_sc, photo_en, photo_sc, photo_tc;
    }

    public static class simple_items {
        public String x, y, image;
    }

    public static class referObject {
        public String x, y, name_sc, name_en, name_tc, base_map_type;
    }

    /**
     * One map screen: the image name per locale, its reference points and its photo spots.
     */
    public static class baseMap {

        public String baseMapType, mapImageName_en_US, mapImageName_zh_CN, mapImageName_zh_TW;
        public ArrayList<referObject> referList;
        public ArrayList<MapObject> photo_list;

    }

    /**
     * Each field from here on is one named map; Gson leaves a field null when its key is missing
     * from the JSON.
     */
    public baseMap reclaimbelt_01;
    public baseMap reclaimbelt_00;
    public baseMap gate_02;
    public baseMap coach_01;
    public baseMap skypier_03;
    public baseMap skypier_02;
    public baseMap from_airport_general;
    public baseMap gate_mfc;
    public baseMap terminal_01;
    /**
     * The JSON key contains a space, which a Java field name cannot, so SerializedName binds it to
     * bus_stop.
     */
    @SerializedName("Bus Stop")
    public baseMap bus_stop;
    public baseMap transferarea_00;
    public baseMap lounge_01;
    public baseMap carpark4_indoor;
    public baseMap checkin_00;
    public baseMap to_airport_t2;
    public baseMap carpark2;
    public baseMap carpark3;
    public baseMap car_park;

    public baseMap to_airport_ae;

    public baseMap to_airport_general;

    /**
     * Binds a key with spaces and a hyphen to a legal field name.
     */
    @SerializedName("Arrivals_Non-restricted area")
    public baseMap arrivals_non_restricted_area;
    public baseMap lounge_02;

    public baseMap to_airport_t1;

    public baseMap skypier_01;

    public baseMap gate_00;

    public baseMap terminal_00;

    public baseMap checkin_02;

    public baseMap checkin_01;

    public baseMap Test;

    public baseMap terminal_02;

    public baseMap carpark1;

    public baseMap hall_01;

    public baseMap carpark4_outdoor;

    public baseMap gate_01;

    public baseMap hall_00;

    /**
     * Keys with hyphens cannot be field names, so these four map to the mfc_ fields through
     * SerializedName.
     */
    @SerializedName("MFC-lv5-APM")
    public baseMap mfc_lv5_apm;

    @SerializedName("MFC-lv6-APM")
    public baseMap mfc_lv6_apm;

    @SerializedName("MFC-lv7")
    public baseMap mfc_lv7;

    @SerializedName("MFC-lv5")
    public baseMap mfc_lv5;

    public baseMap hall_02;
}
