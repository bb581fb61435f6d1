package com.fensara.mapsdk.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An indoor position: x and y in map units, z, and the id of the map (floor) as text.
 */
public class PMPLocation implements Parcelable {
    public static final Creator<PMPLocation> CREATOR = new Creator<PMPLocation>() {
        @Override
        public PMPLocation createFromParcel(Parcel in) {
            return new PMPLocation(in.readDouble(), in.readDouble(), in.readDouble(), in.readString());
        }

        @Override
        public PMPLocation[] newArray(int size) {
            return new PMPLocation[size];
        }
    };

    private double x;
    private double y;
    private double z;
    private String mapId;

    public PMPLocation(double x, double y, double z, String mapId) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.mapId = mapId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Each map is one floor, so the floor id is the map id.
     */
    public String getFloorId() {
        return mapId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(x);
        parcel.writeDouble(y);
        parcel.writeDouble(z);
        parcel.writeString(mapId);
    }
}
