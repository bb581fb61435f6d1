/*
 * Abstract Parcelable model of one mapped device: numeric ids, x/y/z position, type, status, map
 * id, name, major number, two UUIDs with their numeric ids, a threshold, options and nodes. Every
 * numeric value, ids included, is typed double, so callers comparing ids work with doubles.
 */
package com.fensara.mapsdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public abstract class BaseDevices implements Parcelable{

    public abstract double getId();

    public abstract void setId(double id);

    public abstract double getDeviceGroupId();

    public abstract void setDeviceGroupId(double deviceGroupId);

    public abstract double getX();

    public abstract void setX(double x);

    public abstract double getY();

    public abstract void setY(double y);

    public abstract double getZ();

    public abstract void setZ(double z);

    public abstract double getMapDeviceTypeId();

    public abstract void setMapDeviceTypeId(double mapDeviceTypeId);

    public abstract double getStatus();

    public abstract void setStatus(double status);

    public abstract double getMapId();

    public abstract void setMapId(double mapId);

    public abstract String getDeviceName();

    public abstract void setDeviceName(String name);

    public abstract double getMajorNo();

    public abstract void setMajorNo(double majorNo);

    /**
     * Paired with getBleZonalPushUuidId; only the numeric id has a setter here, so the UUID string
     * is supplied by the subclass.
     */
    public abstract String getBleZonalPushUuid();

    public abstract double getBleZonalPushUuidId();

    public abstract void setBleZonalPushUuidId(double uuidId);

    /**
     * Paired the same way with getBleWayFindingUuidId; only the id has a setter here.
     */
    public abstract String getBleWayFindingUuid();

    public abstract double getBleWayFindingUuidId();

    public abstract void setBleWayFindingUuidId(double uuidId);

    public abstract double getThreshold();

    /**
     * Returns the options object, which itself carries its own node list through
     * BaseDeviceOptions.
     */
    public abstract BaseDeviceOptions getDeviceOptions();

    public abstract void setNodes(ArrayList<? extends DeviceNode> nodes);

    public abstract void build();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no fields here; describeContents returns 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
