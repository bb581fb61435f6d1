/*
 * Holds brand, category and area lists, with each brand linking to its shops and to category ids.
 * getShopCategoryId picks one category group by its position in categories and returns the ids of
 * the categories inside it.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class BrandsObject {

    public ArrayList<Brands> brands;
    public ArrayList<Categories> categories;
    public ArrayList<Areas> areas;

    public static class Brands {

        /**
         * Values meant for letterType; nothing in this class sets or checks them.
         */
        public static final int LETTER_TYPE_SYMBOL = 1;
        public static final int LETTER_TYPE_NUMB = 2;
        public static final int LETTER_TYPE_CHINESE = 3;
        public static final int LETTER_TYPE_ENGLISH = 4;

        /**
         * Integer ids of the categories this brand belongs to.
         */
        public ArrayList<Integer> categories;
        public int id;
        public String name;
        public String chinese;
        public String description;
        public ArrayList<Shops> shops;
        public String icon_url;
        public int letterType;
        public String external_id;
    }

    public static class Shops {

        public String address;
        public int area_id;
        public String shop_no;
        public int map_id;
        public int x;
        public int y;
        public int id;
        public String business_hours;
        public String email;
        public String image_url;
        public String telephone;
        public String url;
        public String external_id;
        /**
         * A boxed Boolean, so it can be null when the value is absent, unlike a primitive boolean.
         */
        public Boolean restricted;
    }

    public static class Categories {

        public ArrayList<CategoriesCategory> category;
        public String name;
    }


    /**
     * The id is used as a list index into categories, not matched against any id field. With id 1
     * it reads the second group and returns [3, 7] if that group holds categories 3 and 7. An id
     * outside 0 to size minus 1 throws IndexOutOfBoundsException, and a null categories or
     * category list throws NullPointerException.
     */
    public ArrayList<Integer> getShopCategoryId(int id) {

        // A new list on each call, so callers may change it without touching this object; it is
        // empty when the group has no categories.
        ArrayList<Integer> categoryIds = new ArrayList<>();

        for (BrandsObject.CategoriesCategory categoriesCategory : categories.get(id).category) {
            categoryIds.add(categoriesCategory.id);
        }

        return categoryIds;
    }

    public static class CategoriesCategory {

        public int id;
        public String name;
        public String external_id;

    }

    public static class Areas {
        public int id;
        public String name;
    }
}
