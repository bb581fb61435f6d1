/*
 * Holds a promotion's localized messages, details and localized action URLs. The copy constructor
 * shares the messages and details lists with the source but builds fresh Message objects for
 * actionUrls, so changing the copy's action URLs leaves the source untouched.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionMessage {
    @SerializedName("action_urls")
    private ArrayList<Message> actionUrls;
    @SerializedName("details")
    private ArrayList<Details> details;
    @SerializedName("message")
    private ArrayList<Message> messages;

    public PromotionMessage(PromotionMessage promotionMessage) {
        messages = promotionMessage.messages;
        details = promotionMessage.details;
        // A null actionUrls on the source yields an empty list here, not null. Each Message is
        // copied by its language id and content.
        actionUrls = new ArrayList<>();
        if (promotionMessage.actionUrls != null)
            for (Message message : promotionMessage.actionUrls)
                actionUrls.add(new Message(message.getLanguageId(), message.getContent()));
    }

    public PromotionMessage(ArrayList<Message> messages, ArrayList<Details> details, ArrayList<Message> actionUrls) {
        this.messages = messages;
        this.details = details;
        this.actionUrls = actionUrls;
    }

    public ArrayList<Message> getActionUrls() {
        return actionUrls;
    }

    public ArrayList<Details> getDetails() {
        return details;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setActionUrls(ArrayList<Message> actionUrls) {
        this.actionUrls = actionUrls;
    }

    public void setDetails(ArrayList<Details> details) {
        this.details = details;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }
}
