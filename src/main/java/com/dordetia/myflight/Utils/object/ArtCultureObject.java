/*
 * Nests detail and location types for art and culture entries; a detail entry can hold child
 * details and map locations, forming a tree of entries.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class ArtCultureObject {
    /**
     * A non-static inner class, so building one with new needs an enclosing ArtCultureObject
     * instance.
     */
    public class ArtCultureDetailObject{
        public String external_id;
        public String description;
        public String detail;
        public String poi_category_external_id;
        public String title;
        public String phone, url, image, thumbnail,bottom_link, period, is_link;
        public String hide_image, hide_title;
        /**
         * Child entries of the same type, letting details nest to any depth.
         */
        public ArrayList<ArtCultureDetailObject> child;
        public ArrayList<ArtCultureMapObject> locations;
    }

    public class ArtCultureMapObject{
        public String external_id, location, name;
    }
}
