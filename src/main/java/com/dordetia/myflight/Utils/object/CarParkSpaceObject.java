/*
 * Same status, result and content shape as CarParkChargeObject, but as a separate type with its
 * own id and image string.
 */
package com.dordetia.myflight.Utils.object;

public class CarParkSpaceObject {

    public int status;
    public Result result;

    public class Result {
        public Content content;
    }

    public class Content {
        public String id;
        public String image;
    }
}
