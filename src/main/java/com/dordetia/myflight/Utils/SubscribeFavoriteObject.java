package com.dordetia.myflight.Utils;

import com.dordetia.myflight.Utils.object.HttpResult;

import java.io.Serializable;
import java.util.List;

/**
 * The member's saved favourites as the member server returns them after a change: each with its
 * record id, its type ("SHOPPING" or "ART") and the id of the shop or artwork.
 */
public class SubscribeFavoriteObject extends HttpResult<List<SubscribeFavoriteObject.MyFaviorityData>> {

    public static class MyFaviorityData implements Serializable {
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
