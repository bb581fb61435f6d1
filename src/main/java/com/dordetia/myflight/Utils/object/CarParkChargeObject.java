/*
 * Response shape with a status code and a result whose content carries an id and an image string.
 */
package com.dordetia.myflight.Utils.object;

public class CarParkChargeObject {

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
