/*
 * Models a brand with localized names, descriptions and shop links, category ids, and icon and
 * external identifiers. The constructor parses each localized field by the same rule: a JSON array
 * of objects adds one entry per object element, a lone object adds a single entry, and a missing
 * key gives an empty list. Gson can fill the fields through the serialized names instead, but then
 * it expects arrays for the list fields.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Brands {

    @SerializedName("description")
    private ArrayList<Description> description;

    @SerializedName("eshop_url")
    private ArrayList<EshopUrl> eshopUrl;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("id")
    private double id;

    @SerializedName("name")
    private ArrayList<Name> name;

    @SerializedName("poi_category_ids")
    private ArrayList<Integer> poiCategoryIds;

    @SerializedName("external_id")
    private String externalId;

    public Brands() {
    }

    /**
     * All four lists are created fresh before parsing, so none of them is null after this
     * constructor.
     */
    public Brands(JSONObject jsonObject){
        this.id = jsonObject.optDouble("id");

        this.name = new ArrayList<Name>();
        JSONArray jsonArrayname = jsonObject.optJSONArray("name");
        if(jsonArrayname != null) {
            int len = jsonArrayname.length();
            // Array elements that are not objects, such as strings or null, are skipped rather
            // than turned into empty Name entries, so the list can be shorter than the array.
            for (int j=0;j<len;j++){
                JSONObject optname = jsonArrayname.optJSONObject(j);
                if(optname != null) {
                    this.name.add(new Name(optname));
                }
            }
        } else {
            JSONObject optname = jsonObject.optJSONObject("name");
            if(optname != null) {
                this.name.add(new Name(optname));
            }
        }

        this.eshopUrl = new ArrayList<EshopUrl>();

        JSONArray jsonArrayeshopUrl = jsonObject.optJSONArray("eshop_url");
        if(jsonArrayeshopUrl != null) {
            int len = jsonArrayeshopUrl.length();
            for (int j=0;j<len;j++){
                JSONObject opteshopUrl = jsonArrayeshopUrl.optJSONObject(j);
                if(opteshopUrl != null) {
                    this.eshopUrl.add(new EshopUrl(opteshopUrl));
                }
            }
        } else {
            JSONObject opteshopUrl = jsonObject.optJSONObject("eshop_url");
            if(opteshopUrl != null) {
                this.eshopUrl.add(new EshopUrl(opteshopUrl));
            }
        }

        // description may likewise be an array of objects or a single object, and it is handled
        // exactly like name and eshop_url.
        this.description = new ArrayList<Description>();
        JSONArray jsonArraydescription = jsonObject.optJSONArray("description");

        if(jsonArraydescription != null) {
            int len = jsonArraydescription.length();
            for (int j=0;j<len;j++){
                JSONObject optdescription = jsonArraydescription.optJSONObject(j);
                if(optdescription != null) {
                    this.description.add(new Description(optdescription));
                }
            }
        } else {
            JSONObject optdescription = jsonObject.optJSONObject("description");
            if(optdescription != null) {
                this.description.add(new Description(optdescription));
            }
        }
        // Category ids are read as ints, and 0 is stored for any element that is not a number; for
        // example [2, "a"] gives [2, 0]. A missing key gives an empty list.
        this.poiCategoryIds = new ArrayList<Integer>();
        JSONArray jsonArraypoiCategoryIds = jsonObject.optJSONArray("poi_category_ids");
        if(jsonArraypoiCategoryIds != null) {
            int len = jsonArraypoiCategoryIds.length();
            for (int j=0;j<len;j++){
                int inpoiCategoryIds = jsonArraypoiCategoryIds.optInt(j, 0);
                this.poiCategoryIds.add(inpoiCategoryIds);
            }
        }
        // A missing external_id becomes an empty string. iconUrl passes null as its fallback, so a
        // missing icon_url leaves that field null.
        this.externalId=jsonObject.optString("external_id");
        this.iconUrl=jsonObject.optString("icon_url", null);
    }

    public ArrayList<Description> getDescription() {
        return this.description;
    }

    public ArrayList<EshopUrl> getEshopUrl() {
        return this.eshopUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public double getId() {
        return this.id;
    }

    public ArrayList<Name> getName() {
        return this.name;
    }

    /**
     * poiCategoryIds, externalId and iconUrl are set only by the constructor or Gson; the setters
     * below cover the other four fields.
     */
    public ArrayList<Integer> getPoiCategoryIds() {
        return this.poiCategoryIds;
    }

    public void setDescription(ArrayList<Description> description) {
        this.description = description;
    }

    public void setEshopUrl(ArrayList<EshopUrl> eshopUrl) {
        this.eshopUrl = eshopUrl;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setName(ArrayList<Name> name) {
        this.name = name;
    }

}
