/*
 * Models a parking session as scalar fields plus a list of InstantFee entries, each with an exit
 * time, an interval, a fee and a checked flag. Both classes are Parcelables whose writeToParcel
 * and Parcel constructor share a fixed field order, and the outer class nests the fee list inside
 * its own parcel through InstantFee.CREATOR. toString on both builds JSON-style text, and the
 * outer one includes the fee list by way of List.toString, which calls InstantFee.toString on each
 * element. Fields are declared in several groups between the accessors; the parcel order, not the
 * declaration order, is what readers and writers depend on.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstantParkingEntity implements Parcelable {

    @Override
    public String toString() {
        // parkTime, pvNr, feeList and interval are inserted without quotes, the rest inside double
        // quotes. feeList prints through the list's own toString, so two fees give
        // "feeList":[{...}, {...}] with ", " between elements, and a null list prints as null.
        return "{" +
                "\"onlinePayStatus\":\"" + onlinePayStatus + "\"" +
                ",\"parkingLocation\":\"" + parkingLocation + "\"" +
                ",\"carPlateNo\":\"" + carPlateNo + "\"" +
                ",\"entryTime\":\"" + entryTime + "\"" +
                ",\"parkTime\":" + parkTime +
                ",\"timestamp\":\"" + timestamp + "\"" +
                ",\"pvNr\":" + pvNr +
                ",\"feeList\":" + feeList +
                ",\"paymentCardNum\":\"" + paymentCardNum + "\"" +
                ",\"entryMethod\":\"" + entryMethod + "\"" +
                ",\"interval\":" + interval +
                ",\"parkingName\":\"" + parkingName + "\"" +
                ",\"chosenDate\":\"" + chosenDate + "\"" +
                ",\"chosenHour\":\"" + chosenHour + "\"" +
                ",\"chosenMin\":\"" + chosenMin + "\"" +
                "}";

    }

    private String parkingName;
    /**
     * Primitive int defaulting to 0; it is independent of the interval held in each InstantFee.
     */
    private int interval;
    private String entryMethod;
    private String onlinePayStatus;
    private String parkingLocation;

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public void setEntryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
    }

    public String getOnlinePayStatus() {
        return onlinePayStatus;
    }

    public void setOnlinePayStatus(String onlinePayStatus) {
        this.onlinePayStatus = onlinePayStatus;
    }

    private String chosenDate;
    private String chosenHour;
    private String chosenMin;
    private String paymentCardNum;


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


    public String getPaymentCardNum() {
        return paymentCardNum;
    }

    public void setPaymentCardNum(String paymentCardNum) {
        this.paymentCardNum = paymentCardNum;
    }

    public String getParkingLocation() {
        return parkingLocation;
    }

    public void setParkingLocation(String parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

    private String carPlateNo;
    private String entryTime;
    /**
     * The only long field; it is written with writeLong in the fifth parcel slot and must be read
     * back with readLong.
     */
    private long parkTime;
    private String timestamp;
    private int pvNr;

    /**
     * Parceled as a typed list: null is written as a -1 length and read back as null, and every
     * element must be an InstantFee.
     */
    private List<InstantFee> feeList;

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

    public long getParkTime() {
        return parkTime;
    }

    public void setParkTime(long parkTime) {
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

    public List<InstantFee> getFeeList() {
        return feeList;
    }

    public void setFeeList(List<InstantFee> feeList) {
        this.feeList = feeList;
    }

    /**
     * Static accessor that returns the same CREATOR instance declared at the bottom of the class.
     */
    public static Parcelable.Creator<InstantParkingEntity> getCREATOR() {
        return CREATOR;
    }


    /**
     * Static nested class, so it can be created and parceled without any InstantParkingEntity
     * instance.
     */
    public static class InstantFee implements Parcelable {

        private String exitTime;
        private int interval;
        private int fee;
        /**
         * Carried through the parcel as a single byte, since it is a boolean.
         */
        private boolean isChecked;

        @Override
        public String toString() {
            return "{" +
                    "\"exitTime\":\"" + exitTime + "\"" +
                    ",\"interval\":" + interval +
                    ",\"fee\":" + fee +
                    ",\"isChecked\":" + isChecked +
                    "}";
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            // The parameter is named checked, so the field can be assigned without this.
            isChecked = checked;
        }

        public InstantFee() {
        }

        public String getExitTime() {
            return exitTime;
        }

        public void setExitTime(String exitTime) {
            this.exitTime = exitTime;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.exitTime);
            dest.writeInt(this.interval);
            dest.writeInt(this.fee);
            // Writes 1 for true and 0 for false; the reader treats any nonzero byte as true.
            dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        }

        protected InstantFee(Parcel in) {
            this.exitTime = in.readString();
            this.interval = in.readInt();
            this.fee = in.readInt();
            this.isChecked = in.readByte() != 0;
        }

        public static final Parcelable.Creator<InstantFee> CREATOR = new Parcelable.Creator<InstantFee>() {
            @Override
            public InstantFee createFromParcel(Parcel source) {
                return new InstantFee(source);
            }

            @Override
            public InstantFee[] newArray(int size) {
                return new InstantFee[size];
            }
        };
    }


    /**
     * Leaves Strings and feeList null and the numbers 0.
     */
    public InstantParkingEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout starts with onlinePayStatus rather than the first declared field. feeList sits in
        // the eighth slot, so its length prefix and elements are read before paymentCardNum; a
        // change to InstantFee's parcel layout shifts every field after the list.
        dest.writeString(this.onlinePayStatus);
        dest.writeString(this.parkingLocation);
        dest.writeString(this.carPlateNo);
        dest.writeString(this.entryTime);
        dest.writeLong(this.parkTime);
        dest.writeString(this.timestamp);
        dest.writeInt(this.pvNr);
        dest.writeTypedList(this.feeList);
        dest.writeString(this.paymentCardNum);
        dest.writeString(this.entryMethod);
        dest.writeInt(this.interval);
        dest.writeString(this.parkingName);
        dest.writeString(this.chosenDate);
        dest.writeString(this.chosenHour);
        dest.writeString(this.chosenMin);
    }

    protected InstantParkingEntity(Parcel in) {
        this.onlinePayStatus = in.readString();
        this.parkingLocation = in.readString();
        this.carPlateNo = in.readString();
        this.entryTime = in.readString();
        this.parkTime = in.readLong();
        this.timestamp = in.readString();
        this.pvNr = in.readInt();
        // InstantFee.CREATOR reads each element in the String, int, int, byte order its
        // writeToParcel used.
        this.feeList = in.createTypedArrayList(InstantFee.CREATOR);
        this.paymentCardNum = in.readString();
        this.entryMethod = in.readString();
        this.interval = in.readInt();
        this.parkingName = in.readString();
        this.chosenDate = in.readString();
        this.chosenHour = in.readString();
        this.chosenMin = in.readString();
    }

    /**
     * Public static field required by Parcelable; createFromParcel calls the protected constructor
     * and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<InstantParkingEntity> CREATOR = new Parcelable.Creator<InstantParkingEntity>() {
        @Override
        public InstantParkingEntity createFromParcel(Parcel source) {
            return new InstantParkingEntity(source);
        }

        @Override
        public InstantParkingEntity[] newArray(int size) {
            return new InstantParkingEntity[size];
        }
    };
}
