/*
 * Carries one public language string, given at construction and writable afterwards.
 */
package com.dordetia.myflight.Utils.object;

public class SpecialNoticeRequestObject {

    public String lang;

    public SpecialNoticeRequestObject(String lang) {
        this.lang = lang;
    }

}
