package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to unregistering a tag, with the number of tags left on this device.
 */
public class BaggageUnregisterObject extends BaggageLostObject {
}
