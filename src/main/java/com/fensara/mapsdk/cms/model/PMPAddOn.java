/*
 * Gathers the add-on data of one response: a daily business hour text, retail promotions, areas,
 * zones and a list of zone-to-area links. The JSONObject constructor hands each nested object to
 * that model's own constructor and builds the link list item by item.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAddOn {
    @SerializedName("aazone")
    private AddOnAaZones addOnAaZones;
    @SerializedName("areas")
    private AddOnAreas addOnAreas;
    @SerializedName("aazone_area_map")
    private ArrayList<AazoneAreaMap> aazoneAreaMap;
    @SerializedName("hkia_daily_business_hour")
    private String hkiaDailyBusinessHour;
    @SerializedName("retail_promotions")
    private RetailPromotions retailPromotions;

    public PMPAddOn() {
    }

    public PMPAddOn(JSONObject obj) {
        hkiaDailyBusinessHour = obj.optString("hkia_daily_business_hour");
        // optJSONObject returns null when the key is absent or holds something other than an
        // object, and that null is what the nested constructor receives, here and on the next two
        // lines.
        retailPromotions = new RetailPromotions(obj.optJSONObject("retail_promotions"));
        addOnAreas = new AddOnAreas(obj.optJSONObject("areas"));
        addOnAaZones = new AddOnAaZones(obj.optJSONObject("aazone"));
        aazoneAreaMap = new ArrayList<>();
        JSONArray jsonArray = obj.optJSONArray("aazone_area_map");
        // The key may hold an array or a single object. An array adds one entry per object element
        // and skips other elements, and a lone object becomes a one-entry list. Anything else
        // leaves the list empty but not null.
        if (jsonArray != null) {
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject info = jsonArray.optJSONObject(index);
                if (info != null)
                    aazoneAreaMap.add(new AazoneAreaMap(info));
            }
        } else {
            JSONObject info = obj.optJSONObject("aazone_area_map");
            if (info != null)
                aazoneAreaMap.add(new AazoneAreaMap(info));
        }
    }

    public ArrayList<AazoneAreaMap> getAazoneAreaMap() {
        return aazoneAreaMap;
    }

    public AddOnAaZones getAddOnAaZones() {
        return addOnAaZones;
    }

    public AddOnAreas getAddOnAreas() {
        return addOnAreas;
    }

    public String getHkiaDailyBusinessHour() {
        return hkiaDailyBusinessHour;
    }

    public RetailPromotions getRetailPromotions() {
        return retailPromotions;
    }

    public void setAazoneAreaMap(ArrayList<AazoneAreaMap> aazoneAreaMap) {
        this.aazoneAreaMap = aazoneAreaMap;
    }

    public void setAddOnAaZones(AddOnAaZones addOnAaZones) {
        this.addOnAaZones = addOnAaZones;
    }

    public void setAddOnAreas(AddOnAreas addOnAreas) {
        this.addOnAreas = addOnAreas;
    }

    public void setHkiaDailyBusinessHour(String hkiaDailyBusinessHour) {
        this.hkiaDailyBusinessHour = hkiaDailyBusinessHour;
    }

    public void setRetailPromotions(RetailPromotions retailPromotions) {
        this.retailPromotions = retailPromotions;
    }
}
