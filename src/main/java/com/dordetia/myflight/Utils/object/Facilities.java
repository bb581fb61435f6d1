/*
 * Holds a facilities response as a two-level tree: each Contents item has its own locations and a
 * list of Child items, and each Child has locations but no children of its own.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested class is also Serializable, so the whole tree can go through Java serialization. No
 * serialVersionUID is declared, so the default one, derived from the class shape, changes whenever
 * fields change.
 */
public class Facilities  implements Serializable{
    public Result result;

    public static class Result  implements Serializable{
        public List<Contents> contents;
    }

    public static class Location  implements Serializable{
        public String id;
        public String name;
        public String map_type;
        public String category;
        public String mapType;
        public String subType;
        public String floor;
        public String brand_id;
        public String type_name;
        public String poi_id;
        public String location_name;


    }

    public static class Contents  implements Serializable{
        public String image;
        public String title;
        public String detail;
        public List<Location> locations;
        public List<Child> child;

    }

    public static class Child  implements Serializable{
        public String thumbnail;
        public String title;
        public String detail;
        public List<Location> locations;
    }

}
