package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to resetting tags: status 0 on success, 405 when this device holds no registration.
 */
public class BaggageResetObject extends BaggageBindObject {
}
