/*
 * Describes one path type by its numeric id and a list of localized Message texts, read from a
 * JSONObject or by a serializer.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathTypes {
    @SerializedName("id")
    private double id;
    @SerializedName("message")
    private ArrayList<Message> message;

    public PathTypes() {
    }

    public PathTypes(JSONObject obj) {
        // A missing or non-numeric id becomes NaN.
        id = obj.optDouble("id");
        message = new ArrayList<>();
        JSONArray jsonArray = obj.optJSONArray("message");
        // An array adds one Message per object element, and a single object gives a one-item list.
        // Any other value, or no key at all, leaves the list empty.
        if (jsonArray != null) {
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject info = jsonArray.optJSONObject(index);
                if (info != null)
                    message.add(new Message(info));
            }
        } else {
            JSONObject info = obj.optJSONObject("message");
            if (info != null)
                message.add(new Message(info));
        }
    }

    public double getId() {
        return id;
    }

    public ArrayList<Message> getMessage() {
        return message;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setMessage(ArrayList<Message> message) {
        this.message = message;
    }
}
