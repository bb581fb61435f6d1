/*
 * Builds a tree of POI categories. Each node holds an id, localized names, an image reference,
 * several flags and child categories, and each child links back to its parent. The JSONObject
 * constructor recurses into sub_categories, creating each child first and then setting its
 * parentPoiCategory to the node being built. The class and the Name items it holds are
 * Serializable, so a whole tree can be written with Java serialization.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiCategories implements Serializable {
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("has_details")
    private boolean hasDetails;
    @SerializedName("id")
    private double id;
    @SerializedName("image")
    private String image;
    @SerializedName("invisible")
    private boolean isInvisible;
    @SerializedName("is_gate")
    private boolean isGate;
    @SerializedName("is_oversea")
    private boolean isOversea;
    @SerializedName("is_start_point")
    private boolean isStartPoint;
    @SerializedName("unsearchable")
    private boolean isUnsearchable;
    @SerializedName("name")
    private ArrayList<Name> name;
    @SerializedName("sub_categories")
    private ArrayList<PoiCategories> sub_categories;
    private PoiCategories parentPoiCategory;

    public PoiCategories() {
    }

    public PoiCategories(JSONObject obj) {
        id = obj.optDouble("id");
        isGate = obj.optBoolean("is_gate");
        name = new ArrayList<>();
        // name accepts an array of objects or a single object. Elements that are not objects are
        // skipped, and a missing key leaves an empty list.
        JSONArray jsonArray = obj.optJSONArray("name");
        if (jsonArray != null) {
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject info = jsonArray.optJSONObject(index);
                if (info != null)
                    name.add(new Name(info));
            }
        } else {
            JSONObject info = obj.optJSONObject("name");
            if (info != null)
                name.add(new Name(info));
        }
        image = obj.optString("image");
        hasDetails = obj.optBoolean("has_details");
        isInvisible = obj.optBoolean("invisible");
        isUnsearchable = obj.optBoolean("unsearchable");
        isStartPoint = obj.optBoolean("is_start_point");
        isOversea = obj.optBoolean("is_oversea");
        // Example: {"id":1,"sub_categories":[{"id":2}]} gives a root with id 1 and one child with
        // id 2, whose parent is the root and whose own sub_categories is empty. Deeper levels are
        // handled by the recursive call, one stack frame per level.
        sub_categories = new ArrayList<>();
        jsonArray = obj.optJSONArray("sub_categories");
        if (jsonArray != null) {
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject info = jsonArray.optJSONObject(index);
                if (info != null) {
                    PoiCategories poiCategories = new PoiCategories(info);
                    // The parent link is set only after the child's constructor returns, so during
                    // its own construction a child still sees parentPoiCategory as null.
                    poiCategories.parentPoiCategory = this;
                    sub_categories.add(poiCategories);
                }
            }
        } else {
            JSONObject info = obj.optJSONObject("sub_categories");
            if (info != null) {
                PoiCategories poiCategories = new PoiCategories(info);
                poiCategories.parentPoiCategory = this;
                sub_categories.add(poiCategories);
            }
        }
        externalId = obj.optString("external_id");
    }

    public String getExternalId() {
        return externalId;
    }

    public double getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the same field as isGate.
     */
    public boolean getIsGate() {
        return isGate;
    }

    public ArrayList<Name> getName() {
        return name;
    }

    public PoiCategories getParentPoiCategory() {
        return parentPoiCategory;
    }

    public ArrayList<PoiCategories> getSub_categories() {
        return sub_categories;
    }

    public boolean isGate() {
        return isGate;
    }

    public boolean isHasDetails() {
        return hasDetails;
    }

    public boolean isInvisible() {
        return isInvisible;
    }

    public boolean isOversea() {
        return isOversea;
    }

    public boolean isStartPoint() {
        return isStartPoint;
    }

    public boolean isUnsearchable() {
        return isUnsearchable;
    }

    public void setHasDetails(boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInvisible(boolean isInvisible) {
        this.isInvisible = isInvisible;
    }

    public void setIsGate(boolean isGate) {
        this.isGate = isGate;
    }

    public void setIsOversea(boolean isOversea) {
        this.isOversea = isOversea;
    }

    public void setIsStartPoint(boolean isStartPoint) {
        this.isStartPoint = isStartPoint;
    }

    public void setIsUnsearchable(boolean isUnsearchable) {
        this.isUnsearchable = isUnsearchable;
    }

    public void setName(ArrayList<Name> name) {
        this.name = name;
    }

    public void setParentPoiCategory(PoiCategories parentPoiCategory) {
        this.parentPoiCategory = parentPoiCategory;
    }

    /**
     * Replaces the list as given and leaves parentPoiCategory of the new children unchanged, so
     * that link must be set separately with setParentPoiCategory.
     */
    public void setSub_categories(ArrayList<PoiCategories> sub_categories) {
        this.sub_categories = sub_categories;
    }
}
