/*
 * Holds one promotion record from the JSON payload. Gson fills it through the SerializedName keys,
 * the all-field constructor can build it directly, and the copy constructor can duplicate it. Ids
 * and the reference are kept as doubles, id lists as Integer lists, and message text as Message
 * and PromotionMessage lists. Getters hand out the stored lists themselves, so changes made
 * through them show in this object. Only getReferenceIds swaps a null list for an empty one first.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Promotions {
    /**
     * Integer codes 0 to 7 of the PMPPromotionMessageType_ series. This class stores messageType
     * exactly as given and never checks it against these values.
     */
    public static final int PMPPromotionMessageType_NONE = 0;
    public static final int PMPPromotionMessageType_WelcomeMesaage = 1;
    public static final int PMPPromotionMessageType_WelcomeMesaageSeaToAir = 2;
    public static final int PMPPromotionMessageType_WelcomeMessageTransfer = 3;
    public static final int PMPPromotionMessageType_WelcomeMessageArrival = 4;
    public static final int PMPPromotionMessageType_LastAELNotification = 5;
    public static final int PMPPromotionMessageType_AELnotOperating = 6;
    public static final int PMPPromotionMessageType_RetailPromotion = 7;

    /**
     * Codes 1 to 3 of the PROMOTION_TYPE_ series. promotionType is stored unchecked, so a payload
     * value such as 9 is kept as is.
     */
    public static final int PROMOTION_TYPE_ZONAL = 1;
    public static final int PROMOTION_TYPE_POI = 2;
    public static final int PROMOTION_TYPE_DEVICE = 3;

    //region Variables

    @SerializedName("end_at")
    private String endAt;
    @SerializedName("start_at")
    private String startAt;
    /**
     * Held as a double, so a JSON id of 42 reads back as 42.0. Whole numbers stay exact only up to
     * 2^53.
     */
    @SerializedName("id")
    private double id;
    @SerializedName("promotion_type")
    private int promotionType;
    /**
     * Has no SerializedName, so under Gson's default naming it is read from a key spelled
     * referenceId. Otherwise only the constructors and setReferenceId fill it.
     */
    private double referenceId;
    @SerializedName("reference_ids")
    private ArrayList<Integer> referenceIds;
    @SerializedName("device_group_id")
    private double deviceGroupId;
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("message")
    private ArrayList<Message> message;
    @SerializedName("pin_image")
    private String pinImage;
    @SerializedName("reference_type")
    private String referenceType;
    @SerializedName("banner_icon")
    private String bannerIcon;
    @SerializedName("show_in_notification_center")
    private boolean showInNotificationCenter;
    @SerializedName("message_type")
    private int messageType;

    /**
     * Major numbers of the devices this promotion applies to
     */
    @SerializedName("device_majors")
    private ArrayList<Integer> deviceMajors;

    /**
     * It contains multiple language message
     */
    @SerializedName("promotion_messages")
    private ArrayList<PromotionMessage> promotionMessages;

    /**
     * Has no SerializedName either. Apart from Gson's field-name lookup, only the constructors or
     * setReceivedMajor set it.
     */
    private int receivedMajor;

    //endregion


    //region Constructor

    public Promotions() {
    }

    /**
     * Stores every argument by reference, with no copying or null checks, so the caller's lists
     * are shared with this object.
     */
    public Promotions(String endAt, String startAt, double id, int promotionType, double referenceId,
                      ArrayList<Integer> referenceIds, double deviceGroupId,
                      String externalId, ArrayList<Message> message, String pinImage,
                      String referenceType, String bannerIcon, boolean showInNotificationCenter,
                      int messageType, ArrayList<Integer> deviceMajors,
                      ArrayList<PromotionMessage> promotionMessages, int receivedMajor) {
        this.endAt = endAt;
        this.startAt = startAt;
        this.id = id;
        this.promotionType = promotionType;
        this.referenceId = referenceId;
        this.referenceIds = referenceIds;
        this.deviceGroupId = deviceGroupId;
        this.externalId = externalId;
        this.message = message;
        this.pinImage = pinImage;
        this.referenceType = referenceType;
        this.bannerIcon = bannerIcon;
        this.showInNotificationCenter = showInNotificationCenter;
        this.messageType = messageType;
        this.deviceMajors = deviceMajors;
        this.promotionMessages = promotionMessages;
        this.receivedMajor = receivedMajor;
    }

    /**
     * Copies the scalars and shares the referenceIds, message and deviceMajors lists with the
     * source. It builds a fresh promotionMessages list holding a new PromotionMessage made from
     * each source element, so adding or removing messages on the copy leaves the source's list
     * alone.
     */
    public Promotions(Promotions promotions) {
        this.endAt = promotions.endAt;
        this.startAt = promotions.startAt;
        this.id = promotions.id;
        this.promotionType = promotions.promotionType;
        this.referenceId = promotions.referenceId;
        this.referenceIds = promotions.referenceIds;
        this.deviceGroupId = promotions.deviceGroupId;
        this.externalId = promotions.externalId;
        this.message = promotions.message;
        this.pinImage = promotions.pinImage;
        this.referenceType = promotions.referenceType;
        this.bannerIcon = promotions.bannerIcon;
        this.showInNotificationCenter = promotions.showInNotificationCenter;
        this.messageType = promotions.messageType;
        this.deviceMajors = promotions.deviceMajors;
        this.promotionMessages = new ArrayList<>();

        // The source must have a non-null promotionMessages list, because iterating null throws
        // NullPointerException. A Gson-built object has a null list when promotion_messages was
        // absent from the JSON.
        for (PromotionMessage promotionMessage : promotions.promotionMessages) {
            this.promotionMessages.add(new PromotionMessage(promotionMessage));
        }

        this.receivedMajor = promotions.receivedMajor;
    }

    //endregion


    //region Getters/Setters


    public String getBannerIcon() {
        return bannerIcon;
    }

    public double getDeviceGroupId() {
        return deviceGroupId;
    }

    public ArrayList<Integer> getDeviceMajors() {
        return deviceMajors;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getExternalId() {
        return externalId;
    }

    public double getId() {
        return id;
    }

    public ArrayList<Message> getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getPinImage() {
        return pinImage;
    }

    /**
     * Returns the stored list, which is null if it was never set. Unlike getReferenceIds, this
     * getter creates nothing.
     */
    public ArrayList<PromotionMessage> getPromotionMessages() {
        return promotionMessages;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public int getReceivedMajor() {
        return receivedMajor;
    }

    public double getReferenceId() {
        return referenceId;
    }

    /**
     * Replaces a null list with an empty one and keeps it. Callers can then add to the result, and
     * a second call returns the same list.
     */
    public ArrayList<Integer> getReferenceIds() {
        if (referenceIds == null)
            referenceIds = new ArrayList<>();

        return referenceIds;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public String getStartAt() {
        return startAt;
    }

    public boolean isShowInNotificationCenter() {
        return showInNotificationCenter;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public void setDeviceGroupId(double deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public void setDeviceMajors(ArrayList<Integer> deviceMajors) {
        this.deviceMajors = deviceMajors;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setMessage(ArrayList<Message> message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPinImage(String pinImage) {
        this.pinImage = pinImage;
    }

    public void setPromotionMessages(ArrayList<PromotionMessage> promotionMessages) {
        this.promotionMessages = promotionMessages;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    public void setReceivedMajor(int receivedMajor) {
        this.receivedMajor = receivedMajor;
    }

    public void setReferenceId(double referenceId) {
        this.referenceId = referenceId;
    }

    public void setReferenceIds(ArrayList<Integer> referenceIds) {
        this.referenceIds = referenceIds;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    //endregion

}
