package com.dordetia.myflight.Utils.object;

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
    public static class ShopObject {
        private String id;
        private String favoriteType;
        private String favoriteId;

        public String getId() {
            return id;
        }

        public String getFavoriteType() {
            return favoriteType;
        }

        public String getFavoriteId() {
            return favoriteId;
        }
    }

    public static class ARTObject {
        private String id;
        private String favoriteType;
        private String favoriteId;

        public String getId() {
            return id;
        }

        public String getFavoriteType() {
            return favoriteType;
        }

        public String getFavoriteId() {
            return favoriteId;
        }
    }
}
