package com.dordetia.myflight.Utils.object.BaggageRespone;

import java.io.Serializable;

/**
 * Flight prefix mapping of a tag: the prefixes a tag can be bound to.
 */
public class BaggageMappingObject {

    public static class Values implements Serializable {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
