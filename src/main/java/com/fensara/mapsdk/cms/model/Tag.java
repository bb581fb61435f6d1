package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One link of a keyword: tag_type is "Poi", "PoiCategory" or "Brand", ids_array the linked ids.
 */
public class Tag {
    @SerializedName("tag_type")
    private String tagType;
    @SerializedName("ids_array")
    private ArrayList<Integer> idsArray;

    public String getTagType() {
        return tagType;
    }

    public ArrayList<Integer> getIdsArray() {
        return idsArray;
    }
}
