/*
 * Describes one car park zone for a booking and is Parcelable, so it can be passed inside an
 * Intent or Bundle. writeToParcel writes the nine fields in declaration order, and the protected
 * constructor reads them in the same order. The boolean expan is packed as one byte, 1 for true.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One car park zone offered for a booking: its name, location, map, description, fee, currency and
 * how it is paid ("FREE" or a paid type), whether it has room ("Y"), and whether its row is expanded.
 */
public class SmartParkPositionInfoEntity implements Parcelable {
    private String parkingName;
    private String parkingLocation;
    private String parkingMap;
    private String parking_desc;
    /**
     * A whole number, so the fee has no fractional part; it is written with writeInt between
     * parking_desc and payType.
     */
    private int parkingFee;
    private String payType;
    private String currency;
    private String status;
    /**
     * The only field with a setter; being parcelled, a row's expanded state survives the round
     * trip.
     */
    private boolean expan;

    public String getParkingName() {
        return parkingName;
    }

    public String getParkingLocation() {
        return parkingLocation;
    }

    public String getParkingMap() {
        return parkingMap;
    }

    public String getParking_desc() {
        return parking_desc;
    }

    public int getParkingFee() {
        return parkingFee;
    }

    public String getPayType() {
        return payType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStatus() {
        return status;
    }

    public boolean isExpan() {
        return expan;
    }

    public void setExpan(boolean expan) {
        this.expan = expan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parkingName);
        dest.writeString(this.parkingLocation);
        dest.writeString(this.parkingMap);
        dest.writeString(this.parking_desc);
        dest.writeInt(this.parkingFee);
        dest.writeString(this.payType);
        dest.writeString(this.currency);
        dest.writeString(this.status);
        // Turned back by readByte() != 0, so any non-zero byte reads as true.
        dest.writeByte(this.expan ? (byte) 1 : (byte) 0);
    }

    protected SmartParkPositionInfoEntity(Parcel in) {
        this.parkingName = in.readString();
        this.parkingLocation = in.readString();
        this.parkingMap = in.readString();
        this.parking_desc = in.readString();
        // This must stay the fifth read, matching the writeInt slot; reading it elsewhere would
        // mix its four bytes with the strings around it.
        this.parkingFee = in.readInt();
        this.payType = in.readString();
        this.currency = in.readString();
        this.status = in.readString();
        this.expan = in.readByte() != 0;
    }

    /**
     * Parcel and Bundle call this to rebuild a zone through the protected constructor; newArray
     * backs typed arrays.
     */
    public static final Creator<SmartParkPositionInfoEntity> CREATOR = new Creator<SmartParkPositionInfoEntity>() {
        @Override
        public SmartParkPositionInfoEntity createFromParcel(Parcel source) {
            return new SmartParkPositionInfoEntity(source);
        }

        @Override
        public SmartParkPositionInfoEntity[] newArray(int size) {
            return new SmartParkPositionInfoEntity[size];
        }
    };
}
