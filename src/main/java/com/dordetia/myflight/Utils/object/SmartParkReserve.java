/*
 * Carries a car park reservation between Android components as a Parcelable. It has nine string
 * fields parcelled in declaration order, plus reserveTime, which has only a getter here. Fields
 * are filled through setters after the no-argument constructor, or restored from a parcel through
 * CREATOR.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartParkReserve implements Parcelable {
    private String bookRefNo;
    private String refNoForPay;
    private String entryDateTime;
    private String exitDateTime;
    private String parkingLocation;
    private String parkingFee;
    private String currency;
    private String requestDateTime;

    private String status;
    /**
     * When the server took the hold on the space, as it sends it. Not carried in the parcel.
     */
    private String reserveTime;

    /**
     * Returns null on a copy rebuilt from a parcel.
     */
    public String getReserveTime() {
        return reserveTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRefNoForPay() {
        return refNoForPay;
    }

    public void setRefNoForPay(String refNoForPay) {
        this.refNoForPay = refNoForPay;
    }

    public String getBookRefNo() {
        return bookRefNo;
    }

    public void setBookRefNo(String bookRefNo) {
        this.bookRefNo = bookRefNo;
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

    public String getParkingLocation() {
        return parkingLocation;
    }

    public void setParkingLocation(String parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

    public String getParkingFee() {
        return parkingFee;
    }

    @Override
    public String toString() {
        // Lists eight fields and leaves out status and reserveTime. parkingFee is written without
        // quotes, so a fee of "120" prints as "parkingFee":120 and a null fee as
        // "parkingFee":null, while null strings elsewhere print as "null" in quotes.
        return "{" +
                "\"bookRefNo\":\"" + bookRefNo + '\"' +
                ",\"refNoForPay\":\"" + refNoForPay + '\"' +
                ",\"entryDateTime\":\"" + entryDateTime + '\"' +
                ",\"exitDateTime\":\"" + exitDateTime + '\"' +
                ",\"parkingLocation\":\"" + parkingLocation + '\"' +
                ",\"parkingFee\":" + parkingFee  +
                ",\"currency\":\"" + currency + '\"' +
                ",\"requestDateTime\":\"" + requestDateTime + '\"' +
                '}';
    }

    /**
     * parkingFee is kept as a string, even though toString prints it as a bare value.
     */
    public void setParkingFee(String parkingFee) {
        this.parkingFee = parkingFee;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRequestDateTime() {
        return requestDateTime;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    public SmartParkReserve() {
    }

    /**
     * Android rebuilds this type from a parcel through the public static CREATOR field;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<SmartParkReserve> CREATOR = new Creator<SmartParkReserve>() {
        @Override
        public SmartParkReserve createFromParcel(Parcel in) {
            return new SmartParkReserve(in);
        }

        @Override
        public SmartParkReserve[] newArray(int size) {
            return new SmartParkReserve[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings go into the parcel and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nine strings in a fixed order ending with status. The Parcel constructor
        // reads them back in exactly this order, because a parcel carries no field names and a
        // mismatch would put each value into the wrong field.
        dest.writeString(bookRefNo);
        dest.writeString(refNoForPay);
        dest.writeString(entryDateTime);
        dest.writeString(exitDateTime);
        dest.writeString(parkingLocation);
        dest.writeString(parkingFee);
        dest.writeString(currency);
        dest.writeString(requestDateTime);
        dest.writeString(status);
    }

    /**
     * Restores the nine strings in the order writeToParcel wrote them.
     */
    protected SmartParkReserve(Parcel in) {
        bookRefNo = in.readString();
        refNoForPay = in.readString();
        entryDateTime = in.readString();
        exitDateTime = in.readString();
        parkingLocation = in.readString();
        parkingFee = in.readString();
        currency = in.readString();
        requestDateTime = in.readString();
        status = in.readString();
    }
}
