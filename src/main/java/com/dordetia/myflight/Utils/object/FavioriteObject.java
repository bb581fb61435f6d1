package com.dordetia.myflight.Utils.object;

import com.dordetia.myflight.Utils.SubscribeFavoriteObject;

import java.util.List;

/**
 * Reply of the member server's favourites read: the member's bookmarked shops and art pieces.
 */
public class FavioriteObject extends HttpResult<FavioriteObject.DataBean> {

    public static class DataBean {
        private List<ShopObject> SHOPPING;
        private List<ARTObject> ART;

        public List<ShopObject> getSHOPPING() {
            return SHOPPING;
        }

        public List<ARTObject> getART() {
            return ART;
        }
    }

    /** id is the server's record of the favourite, favoriteId the shop's. */
    public static class ShopObject extends SubscribeFavoriteObject.MyFaviorityData {
    }

    public static class ARTObject extends SubscribeFavoriteObject.MyFaviorityData {
    }
}
