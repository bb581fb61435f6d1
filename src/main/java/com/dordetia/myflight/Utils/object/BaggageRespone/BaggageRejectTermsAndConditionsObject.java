package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to accepting (reject false) or rejecting (reject true) the baggage terms.
 */
public class BaggageRejectTermsAndConditionsObject extends BaggageBindObject {
}
