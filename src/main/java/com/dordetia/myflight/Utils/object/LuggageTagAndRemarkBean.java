/*
 * Pairs a tag string with a remark string, with package-private fields and no accessors.
 */
package com.dordetia.myflight.Utils.object;

public class LuggageTagAndRemarkBean {
    String tag;
    String remark;

}
