/*
 * Ties an id to a list of path numbers and a list of Message entries, read from JSON by the
 * constructor or by Gson. The constructor accepts each list key either as a JSON array or as a
 * single value. Both lists are always created, so neither is null after it runs.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomStepMessages {

    @SerializedName("id")
    private double id;

    @SerializedName("message")
    private ArrayList<Message> message;

    @SerializedName("paths")
    private ArrayList<Integer> paths;

    public CustomStepMessages() {
    }

    public CustomStepMessages(JSONObject jSONObject){

        this.id = jSONObject.optDouble("id");

        this.paths = new ArrayList<Integer>();
        JSONArray jSONArraypaths = jSONObject.optJSONArray("paths");
        if(jSONArraypaths != null) {
            int len = jSONArraypaths.length();
            // Each element goes through optInt, which returns a plain int that is then boxed. An
            // element that is not a number is therefore stored as 0 rather than dropped; for
            // example [3, "x"] gives [3, 0].
            for (int j=0;j<len;j++){
                Integer inpaths = jSONArraypaths.optInt(j);
                if(inpaths != null) {
                    this.paths.add(inpaths);
                }
            }
            
        } else {
            // When paths is not an array the list still gets exactly one value: a number 5 gives
            // [5], and a missing key gives [0].
            Integer inpaths = jSONObject.optInt("paths");
            if(inpaths != null) {
                this.paths.add(inpaths);
            }
        }

        this.message = new ArrayList<Message>();
        JSONArray jSONArraymessage = jSONObject.optJSONArray("message");
        if(jSONArraymessage != null) {
            int len = jSONArraymessage.length();
            for (int j=0;j<len;j++){
                // Unlike paths, message elements that are not objects are skipped.
                JSONObject objectmessage = jSONArraymessage.optJSONObject(j);
                if(objectmessage != null) {
                    this.message.add(new Message(objectmessage));
                }
            }
            
        } else {
            JSONObject objectmessage = jSONObject.optJSONObject("message");
            if(objectmessage != null) {
                this.message.add(new Message(objectmessage));
            }
        }

    }

    public double getId() {
        return this.id;
    }

    public ArrayList<Message> getMessage() {
        return this.message;
    }

    public ArrayList<Integer> getPaths() {
        return this.paths;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setMessage(ArrayList<Message> message) {
        this.message = message;
    }

    public void setPaths(ArrayList<Integer> paths) {
        this.paths = paths;
    }

}
