/*
 * Holds the details of one parking record and makes it Parcelable. The fields cover location,
 * plate, entry and exit times, fee, count, the chosen date and time parts, entry method, payment
 * card number and a list of BreakDown items. writeToParcel and the protected Parcel constructor
 * handle seventeen fields in the same order, with the BreakDown list ninth, between pvNr and
 * scheduleExitTime, rather than at the end. CREATOR builds instances through that constructor.
 * Getters and setters store and return values directly, so the list is passed by reference, not
 * copied.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstantDetailEntity implements Parcelable {
    /**
     * onlinePayStatus : string
     * parkingLocation : string
     * parkingName : string
     * carPlateNo : string
     * entryTime : string
     * parkTime : 0
     * timestamp : string
     * pvNr : 0
     */

    private String onlinePayStatus;
    private String parkingLocation;
    private String parkingName;
    private String carPlateNo;
    private String entryTime;
    /**
     * parkTime is an int, unlike the text entryTime, and is written with writeInt; this class
     * fixes no unit for it.
     */
    private int parkTime;
    private String timestamp;
    private int pvNr;
    private String scheduleExitTime;

    /**
     * Starts null. writeTypedList records a null list with a marker and createTypedArrayList turns
     * that marker back into null, so a null list comes back as null rather than empty.
     */
    private List<BreakDown> breakdownList;
    /**
     * fee and count are plain ints with no unit or bounds enforced here, and both default to 0.
     */
    private int fee;
    private int count;
    /**
     * chosenDate, chosenHour and chosenMin are kept as three separate strings and are never
     * combined or checked in this class.
     */
    private String chosenDate;
    private String chosenHour;
    private String chosenMin;

    private String entryMethod;
    private String paymentCardNum;

    public String getEntryMethod() {
        return entryMethod;
    }

    public void setEntryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
    }

    public String getPaymentCardNum() {
        return paymentCardNum;
    }

    public void setPaymentCardNum(String paymentCardNum) {
        this.paymentCardNum = paymentCardNum;
    }

    public String getChosenDate() {
        return chosenDate;
    }

    public void setChosenDate(String chosenDate) {
        this.chosenDate = chosenDate;
    }

    public String getChosenHour() {
        return chosenHour;
    }

    public void setChosenHour(String chosenHour) {
        this.chosenHour = chosenHour;
    }

    public String getChosenMin() {
        return chosenMin;
    }

    public void setChosenMin(String chosenMin) {
        this.chosenMin = chosenMin;
    }


    public String getScheduleExitTime() {
        return scheduleExitTime;
    }

    public void setScheduleExitTime(String scheduleExitTime) {
        this.scheduleExitTime = scheduleExitTime;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<BreakDown> getBreakdownList() {
        return breakdownList;
    }

    public void setBreakdownList(List<BreakDown> breakdownList) {
        this.breakdownList = breakdownList;
    }

    public String getOnlinePayStatus() {
        return onlinePayStatus;
    }

    public void setOnlinePayStatus(String onlinePayStatus) {
        this.onlinePayStatus = onlinePayStatus;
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

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public int getParkTime() {
        return parkTime;
    }

    public void setParkTime(int parkTime) {
        this.parkTime = parkTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPvNr() {
        return pvNr;
    }

    public void setPvNr(int pvNr) {
        this.pvNr = pvNr;
    }

    /**
     * Leaves every field at its default: null for the strings and the list, 0 for the ints.
     */
    public InstantDetailEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.onlinePayStatus);
        dest.writeString(this.parkingLocation);
        dest.writeString(this.parkingName);
        dest.writeString(this.carPlateNo);
        dest.writeString(this.entryTime);
        dest.writeInt(this.parkTime);
        dest.writeString(this.timestamp);
        dest.writeInt(this.pvNr);
        // Each BreakDown is written with its own writeToParcel and no class name, so the reader
        // must name BreakDown.CREATOR, and items come back as whatever that creator builds.
        dest.writeTypedList(this.breakdownList);
        dest.writeString(this.scheduleExitTime);
        dest.writeInt(this.fee);
        dest.writeInt(this.count);
        dest.writeString(this.chosenDate);
        dest.writeString(this.chosenHour);
        dest.writeString(this.chosenMin);
        dest.writeString(this.entryMethod);
        dest.writeString(this.paymentCardNum);
    }

    protected InstantDetailEntity(Parcel in) {
        this.onlinePayStatus = in.readString();
        this.parkingLocation = in.readString();
        this.parkingName = in.readString();
        this.carPlateNo = in.readString();
        this.entryTime = in.readString();
        this.parkTime = in.readInt();
        this.timestamp = in.readString();
        this.pvNr = in.readInt();
        // Must stay here, after pvNr and before scheduleExitTime, to mirror the write order;
        // moving only one side would make every later read pick up the wrong data.
        this.breakdownList = in.createTypedArrayList(BreakDown.CREATOR);
        this.scheduleExitTime = in.readString();
        this.fee = in.readInt();
        this.count = in.readInt();
        this.chosenDate = in.readString();
        this.chosenHour = in.readString();
        this.chosenMin = in.readString();
        this.entryMethod = in.readString();
        this.paymentCardNum = in.readString();
    }

    public static final Parcelable.Creator<InstantDetailEntity> CREATOR = new Parcelable.Creator<InstantDetailEntity>() {
        @Override
        public InstantDetailEntity createFromParcel(Parcel source) {
            return new InstantDetailEntity(source);
        }

        @Override
        public InstantDetailEntity[] newArray(int size) {
            return new InstantDetailEntity[size];
        }
    };
}
