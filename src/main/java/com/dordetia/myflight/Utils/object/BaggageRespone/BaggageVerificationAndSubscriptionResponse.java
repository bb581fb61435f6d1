package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to subscribing tags, after a verification code or directly for a member: 0 ok, 301 wrong
 * code, 628 tags that cannot be registered.
 */
public class BaggageVerificationAndSubscriptionResponse extends BaggageValidNameResponse {
}
