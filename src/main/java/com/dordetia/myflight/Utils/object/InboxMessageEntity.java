/*
 * Holds one inbox message and makes it Parcelable, so it can travel in an Intent or Bundle and be
 * rebuilt on the other side. writeToParcel writes seven fields in a fixed order, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The two must
 * change together, since a field added to only one side shifts every later read.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

public class InboxMessageEntity implements Parcelable {
    private String title;
    private String content;
    private String lastUpdated;
    private int itemId;
    /**
     * Stored as an int rather than a boolean; isHasRead returns the stored number unchanged.
     */
    private int hasRead;
    private String messageType;
    /**
     * Written to the parcel as one byte, 1 for true and 0 for false, and read back as true for any
     * non-zero byte.
     */
    private boolean isSendReaded;

    /**
     * These constants are values for messageType, but nothing in this class compares messageType
     * against them.
     */
    public static final String PERSON_TYPE = "Personal_Message";
    public static final String SPECIAL_TYPE = "Special_Announcement";

    public boolean isSendReaded() {
        return isSendReaded;
    }

    public void setSendReaded(boolean sendReaded) {
        isSendReaded = sendReaded;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int isHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public InboxMessageEntity() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.lastUpdated);
        dest.writeInt(this.itemId);
        dest.writeInt(this.hasRead);
        dest.writeString(this.messageType);
        dest.writeByte(this.isSendReaded ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: three strings, two ints, one string, then
     * the byte.
     */
    protected InboxMessageEntity(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.lastUpdated = in.readString();
        this.itemId = in.readInt();
        this.hasRead = in.readInt();
        this.messageType = in.readString();
        this.isSendReaded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<InboxMessageEntity> CREATOR = new Parcelable.Creator<InboxMessageEntity>() {
        @Override
        public InboxMessageEntity createFromParcel(Parcel source) {
            return new InboxMessageEntity(source);
        }

        @Override
        public InboxMessageEntity[] newArray(int size) {
            // Only allocates the array, so every slot starts null.
            return new InboxMessageEntity[size];
        }
    };
}
