package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A search keyword from tags.json. Each of its tags links the keyword to POIs, categories or
 * brands by id.
 */
public class Tags {
    @SerializedName("content")
    private String content;
    @SerializedName("tag_array")
    private ArrayList<Tag> tagArray;

    public String getContent() {
        return content;
    }

    public ArrayList<Tag> getTagArray() {
        return tagArray;
    }
}
