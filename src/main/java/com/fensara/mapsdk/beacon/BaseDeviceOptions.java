/*
 * Abstract Parcelable holder for a device's nodes, nearby outdoor points and an outdoor path ratio
 * string. The base parcelling writes nothing, so subclasses that need these fields parcelled
 * override writeToParcel.
 */
package com.fensara.mapsdk.beacon;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public abstract class BaseDeviceOptions implements Parcelable
{
    public abstract void setNodes(ArrayList<? extends DeviceNode> nodes);

    public abstract ArrayList<? extends DeviceNode> getNodes();

    public abstract void setOutdoorPathRatio(String outdoorPathRatio);

    public abstract ArrayList<PointF> getNearbyOutdoorNodes();

    public abstract void setNearbyOutdoorNodes(ArrayList<PointF> nearbyOutdoorNodes);

    public abstract String getOutdoorPathRatio();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no fields; describeContents returns 0, meaning no file descriptors are parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
