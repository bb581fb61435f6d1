/*
 * Holds one parking order as strings plus an int amount and a list of BreakDown items, with a
 * getter and setter for each field, and moves between Android components as a Parcelable.
 * writeToParcel writes the fields in one fixed order and the protected Parcel constructor reads
 * them back in that same order; the CREATOR uses that constructor to rebuild an equal object on
 * the receiving side. toString renders the scalar fields as JSON-style text for display or
 * logging.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstantOrderEntity implements Parcelable {

    private String paymentRefNo;
    private String entryDateTime;
    private String exitDateTime;
    private String entryMethod;
    private String cardNo;
    private String carPlateNo;
    private String parkingLocation;
    private String parkingName;
    private String parkingMap;
    private String status;
    /**
     * The only numeric field: as a primitive int it is 0 until setAmt is called, and it travels
     * through the parcel with writeInt/readInt instead of as a string.
     */
    private int amt;
    private String currency;
    private String paygatewayRefNo;
    private String payMethod;
    private String emailAddress;

    /**
     * Parceled with writeTypedList and createTypedArrayList, so a null list is written as a -1
     * length and comes back as null, while an empty list comes back as an empty ArrayList.
     */
    private List<BreakDown> breakdownList;

    public List<BreakDown> getBreakdownList() {
        return breakdownList;
    }

    public void setBreakdownList(List<BreakDown> breakdownList) {
        this.breakdownList = breakdownList;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation: entryDateTime, exitDateTime and amt are inserted
        // without surrounding quotes, the other fields inside double quotes. A null String field
        // appears as the four letters null, so an unset status gives "status":"null".
        // breakdownList is not part of the output.
        return "{" +
                "\"paymentRefNo\":\"" + paymentRefNo + "\"" +
                ",\"entryDateTime\":" + entryDateTime +
                ",\"exitDateTime\":" + exitDateTime +
                ",\"entryMethod\":\"" + entryMethod + "\"" +
                ",\"cardNo\":\"" + cardNo + "\"" +
                ",\"carPlateNo\":\"" + carPlateNo + "\"" +
                ",\"parkingLocation\":\"" + parkingLocation + "\"" +
                ",\"parkingName\":\"" + parkingName + "\"" +
                ",\"parkingMap\":\"" + parkingMap + "\"" +
                ",\"status\":\"" + status + "\"" +
                ",\"amt\":" + amt +
                ",\"currency\":\"" + currency + "\"" +
                ",\"paygatewayRefNo\":\"" + paygatewayRefNo + "\"" +
                ",\"payMethod\":\"" + payMethod + "\"" +
                ",\"emailAddress\":\"" + emailAddress + "\"" +
                "}";
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPaymentRefNo() {
        return paymentRefNo;
    }

    public void setPaymentRefNo(String paymentRefNo) {
        this.paymentRefNo = paymentRefNo;
    }

    public String getEntryDateTime() {
        return entryDateTime;
    }

    public void setEntryDateTime(String entryDateTime) {
        this.entryDateTime = entryDateTime;
    }

    public String getExitDateTime() {
        return exitDateTime;
    }

    public void setExitDateTime(String exitDateTime) {
        this.exitDateTime = exitDateTime;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public void setEntryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getParkingLocation() {
        return parkingLocation;
    }

    public void setParkingLocation(String parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public String getParkingMap() {
        return parkingMap;
    }

    public void setParkingMap(String parkingMap) {
        this.parkingMap = parkingMap;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAmt() {
        return amt;
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaygatewayRefNo() {
        return paygatewayRefNo;
    }

    public void setPaygatewayRefNo(String paygatewayRefNo) {
        this.paygatewayRefNo = paygatewayRefNo;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Leaves every String and breakdownList null and amt 0, so callers fill the object through the
     * setters.
     */
    public InstantOrderEntity() {
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes is the parcel layout: 10 strings, the int amt, 4 more strings,
        // then the typed list. The Parcel constructor must read the same types in the same order,
        // so any added, removed or moved field has to change in both places or every later field
        // reads shifted data.
        dest.writeString(this.paymentRefNo);
        dest.writeString(this.entryDateTime);
        dest.writeString(this.exitDateTime);
        dest.writeString(this.entryMethod);
        dest.writeString(this.cardNo);
        dest.writeString(this.carPlateNo);
        dest.writeString(this.parkingLocation);
        dest.writeString(this.parkingName);
        dest.writeString(this.parkingMap);
        dest.writeString(this.status);
        dest.writeInt(this.amt);
        dest.writeString(this.currency);
        dest.writeString(this.paygatewayRefNo);
        dest.writeString(this.payMethod);
        dest.writeString(this.emailAddress);
        // Each element is written through its own writeToParcel, so BreakDown's write and read
        // methods must stay in step for this list to decode.
        dest.writeTypedList(this.breakdownList);
    }

    /**
     * Mirror of writeToParcel; kept protected so other code builds instances from a parcel only
     * through CREATOR.
     */
    protected InstantOrderEntity(Parcel in) {
        this.paymentRefNo = in.readString();
        this.entryDateTime = in.readString();
        this.exitDateTime = in.readString();
        this.entryMethod = in.readString();
        this.cardNo = in.readString();
        this.carPlateNo = in.readString();
        this.parkingLocation = in.readString();
        this.parkingName = in.readString();
        this.parkingMap = in.readString();
        this.status = in.readString();
        // Eleventh slot, the only readInt; it must line up with writeInt(amt) or currency and
        // every later field decode from the wrong bytes.
        this.amt = in.readInt();
        this.currency = in.readString();
        this.paygatewayRefNo = in.readString();
        this.payMethod = in.readString();
        this.emailAddress = in.readString();
        // Read last because it was written last; BreakDown.CREATOR consumes exactly the element
        // count and elements that writeTypedList produced.
        this.breakdownList = in.createTypedArrayList(BreakDown.CREATOR);
    }

    /**
     * Parcelable requires this public static CREATOR field; createFromParcel delegates to the
     * protected constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<InstantOrderEntity> CREATOR = new Creator<InstantOrderEntity>() {
        @Override
        public InstantOrderEntity createFromParcel(Parcel source) {
            return new InstantOrderEntity(source);
        }

        @Override
        public InstantOrderEntity[] newArray(int size) {
            return new InstantOrderEntity[size];
        }
    };
}
