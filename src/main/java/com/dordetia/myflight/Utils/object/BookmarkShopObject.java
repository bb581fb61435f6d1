/*
 * Plain holder for one bookmarked shop: its icon, ids, name, location and map id, all kept as
 * strings.
 */
package com.dordetia.myflight.Utils.object;

public class BookmarkShopObject {

    public String shop_icon;
    public String shop_id;
    public String shop_name;
    public String location;
    public String external_id;
    public String map_id;


}
