package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to renaming a tag: 0 renamed, 603 name taken.
 */
public class BaggageUpdateTagNameObject extends BaggageBindObject {
}
