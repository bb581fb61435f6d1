/*
 * Groups messages under a numeric id, filled by Gson or from a JSONObject.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepMessages {
    @SerializedName("id")
    private double id;

    @SerializedName("message")
    private ArrayList<Message> message;

    public StepMessages() {
    }

    public StepMessages(JSONObject stepMessages) {
        // A missing or non-numeric id reads as NaN.
        this.id = stepMessages.optDouble("id");
        this.message = new ArrayList<Message>();
        // message may be an array or one object, and either way the result is a list. Non-object
        // array items are skipped, and the list is empty rather than null when the key is absent.
        JSONArray _message = stepMessages.optJSONArray("message");
        if (_message != null) {
            for (int i = 0, _messageLength = _message.length(); i < _messageLength; i++) {
                JSONObject messageObj = _message.optJSONObject(i);
                if (messageObj != null) {
                    message.add(new Message(messageObj));
                }
            }
        } else {
            JSONObject messageObj = stepMessages.optJSONObject("message");
            if (messageObj != null) {
                message.add(new Message(messageObj));
            }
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
