package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to moving the tags of an email to this device: 0 moved, 301 wrong verification code.
 */
public class BaggageToNewDeviceObject extends BaggageBindObject {
}
