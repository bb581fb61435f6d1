/*
 * Wraps the list of queue time entries from one response, built either from a JSONObject or by a
 * serializer.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPQueueTime {
    @SerializedName("aa_queue_time")
    private ArrayList<AaQueueTime> aaQueueTime;

    public PMPQueueTime() {
    }

    public PMPQueueTime(JSONObject obj) {
        aaQueueTime = new ArrayList<>();
        JSONArray jsonArray = obj.optJSONArray("aa_queue_time");
        // Either an array of objects or one object is accepted. For example, two object elements
        // give two entries, a lone object gives one, and a missing key gives an empty, non-null
        // list.
        if (jsonArray != null) {
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject info = jsonArray.optJSONObject(index);
                if (info != null)
                    aaQueueTime.add(new AaQueueTime(info));
            }
        } else {
            JSONObject info = obj.optJSONObject("aa_queue_time");
            if (info != null)
                aaQueueTime.add(new AaQueueTime(info));
        }
    }

    public ArrayList<AaQueueTime> getAaQueueTime() {
        return aaQueueTime;
    }

    public void setAaQueueTime(ArrayList<AaQueueTime> aaQueueTime) {
        this.aaQueueTime = aaQueueTime;
    }
}
