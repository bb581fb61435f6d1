/*
 * Holds a ferry route response: a status and a Result wrapping one Route with its number, type,
 * time, a port name and two name, image and link triples.
 */
package com.dordetia.myflight.Utils.object;

public class FerryDetailResponseObject {
    public String status;

    public Result result;

    /**
     * Result and Route are inner rather than static classes, so creating one directly needs an
     * enclosing FerryDetailResponseObject instance.
     */
    public class Result {
        public Route route;
    }

    public class Route {
        public String id;
        public String type;
        public String route_number;
        public String time;
        public String o_name;
        public String o_image;
        public String o_link;
        public String port_name;
        public String a_name;
        public String a_image;
        public String a_link;
    }

}
