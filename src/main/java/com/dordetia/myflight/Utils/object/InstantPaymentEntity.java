/*
 * Holds the union of the order fields and the payment request fields (reference numbers, a hash,
 * two amounts, two currencies, two email fields and a BreakDown list) and moves between components
 * as a Parcelable. Paired fields such as amt and paymentAmt, currency and paymentCurrency,
 * emailAddress and email are stored separately, and no method here copies one into the other.
 * writeToParcel and the protected Parcel constructor share one 21-slot order that the CREATOR
 * depends on.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstantPaymentEntity implements Parcelable {

    private String paymentRefNo;
    private String entryDateTime;
    private String exitDateTime;
    /**
     * Written in the fourth parcel slot, while InstantOrderEntity writes its emailAddress last, so
     * a parcel from one class cannot be read by the other's constructor.
     */
    private String emailAddress;
    private String entryMethod;
    private String cardNo;
    private String carPlateNo;
    private String parkingLocation;
    private String parkingName;
    private String parkingMap;
    private String status;
    private int amt;
    private String currency;
    private String paygatewayRefNo;
    private String refNoForPay;
    private String secureHash;
    private String paymentCurrency;
    private String payMethod;

    private List<BreakDown> breakdownList;
    /**
     * Separate from emailAddress: setting one leaves the other unchanged.
     */
    private String email;

    /**
     * Primitive int defaulting to 0, held apart from amt and written in the last parcel slot.
     */
    private int paymentAmt;

    public int getPaymentAmt() {
        return paymentAmt;
    }

    public void setPaymentAmt(int paymentAmt) {
        this.paymentAmt = paymentAmt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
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

    public String getRefNoForPay() {
        return refNoForPay;
    }

    public void setRefNoForPay(String refNoForPay) {
        this.refNoForPay = refNoForPay;
    }

    public String getSecureHash() {
        return secureHash;
    }

    public void setSecureHash(String secureHash) {
        this.secureHash = secureHash;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public void setPaymentCurrency(String paymentCurrency) {
        this.paymentCurrency = paymentCurrency;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public List<BreakDown> getBreakdownList() {
        return breakdownList;
    }

    public void setBreakdownList(List<BreakDown> breakdownList) {
        this.breakdownList = breakdownList;
    }

    /**
     * Leaves all Strings and the list null and both int amounts 0.
     */
    public InstantPaymentEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is 11 strings, int amt, 6 strings, the typed BreakDown list, one string, then int
        // paymentAmt; the constructor reads the same sequence, so a field must be added, removed
        // or moved in both methods together.
        dest.writeString(this.paymentRefNo);
        dest.writeString(this.entryDateTime);
        dest.writeString(this.exitDateTime);
        dest.writeString(this.emailAddress);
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
        dest.writeString(this.refNoForPay);
        dest.writeString(this.secureHash);
        dest.writeString(this.paymentCurrency);
        dest.writeString(this.payMethod);
        dest.writeTypedList(this.breakdownList);
        dest.writeString(this.email);
        dest.writeInt(this.paymentAmt);
    }

    protected InstantPaymentEntity(Parcel in) {
        // Mirror of writeToParcel; each read consumes the slot the matching write produced, in the
        // same order.
        this.paymentRefNo = in.readString();
        this.entryDateTime = in.readString();
        this.exitDateTime = in.readString();
        this.emailAddress = in.readString();
        this.entryMethod = in.readString();
        this.cardNo = in.readString();
        this.carPlateNo = in.readString();
        this.parkingLocation = in.readString();
        this.parkingName = in.readString();
        this.parkingMap = in.readString();
        this.status = in.readString();
        this.amt = in.readInt();
        this.currency = in.readString();
        this.paygatewayRefNo = in.readString();
        this.refNoForPay = in.readString();
        this.secureHash = in.readString();
        this.paymentCurrency = in.readString();
        this.payMethod = in.readString();
        // BreakDown.CREATOR must consume exactly what each element wrote, or email and paymentAmt,
        // read after the list, decode from the wrong bytes.
        this.breakdownList = in.createTypedArrayList(BreakDown.CREATOR);
        this.email = in.readString();
        this.paymentAmt = in.readInt();
    }

    /**
     * Public static field required by Parcelable; createFromParcel calls the protected constructor
     * and newArray returns an array of nulls.
     */
    public static final Creator<InstantPaymentEntity> CREATOR = new Creator<InstantPaymentEntity>() {
        @Override
        public InstantPaymentEntity createFromParcel(Parcel source) {
            return new InstantPaymentEntity(source);
        }

        @Override
        public InstantPaymentEntity[] newArray(int size) {
            return new InstantPaymentEntity[size];
        }
    };
}
