/*
 * Two-call contract for starting and stopping a ranging process.
 */
package com.fensara.mapsdk.location;

public interface RangingController {

    void start();

    void stop();

}
