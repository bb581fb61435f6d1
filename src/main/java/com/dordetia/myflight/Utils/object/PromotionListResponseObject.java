/*
 * Holds one promotion list entry as five public text fields.
 */
package com.dordetia.myflight.Utils.object;

public class PromotionListResponseObject {

    public String title;
    public String text;
    public String image;
    public String icon;
    public String url;
}
