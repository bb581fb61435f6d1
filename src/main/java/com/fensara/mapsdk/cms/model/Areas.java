/*
 * Represents one area as a numeric id plus a list of Name entries, built from JSON either by the
 * constructor or by Gson.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Areas {

    @SerializedName("id")
    private double id;

    @SerializedName("name")
    private ArrayList<Name> name;

    public Areas() {
    }

    /**
     * name accepts either a JSON array of objects or a single object. A single object becomes a
     * one-element list, array elements that are not objects are skipped, and any other value
     * leaves the list empty.
     */
    public Areas(JSONObject jSONObject){
        // A missing id becomes NaN.
        this.id = jSONObject.optDouble("id");

        this.name = new ArrayList<Name>();
        JSONArray jSONArrayname = jSONObject.optJSONArray("name");
        if(jSONArrayname != null) {
            int len = jSONArrayname.length();
            for (int j=0;j<len;j++){
                JSONObject objectname = jSONArrayname.optJSONObject(j);
                if(objectname != null) {
                    this.name.add(new Name(objectname));
                }
            }
        } else {
            JSONObject objectname = jSONObject.optJSONObject("name");
            if(objectname != null) {
                this.name.add(new Name(objectname));
            }
        }
    }

    public double getId() {
        return this.id;
    }

    public ArrayList<Name> getName() {
        return this.name;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setName(ArrayList<Name> name) {
        this.name = name;
    }

}
