/*
 * Abstract map node with an id, x/y/z position, status, map id and a list of POI ids, all numeric
 * ids typed double. Unlike BaseDevices it is not Parcelable.
 */
package com.fensara.mapsdk.beacon;

import java.util.ArrayList;

public abstract class DeviceNode
{
    public abstract double getId();

    public abstract void setId(double id);

    public abstract double getX();

    public abstract void setX(double x);

    public abstract double getY();

    public abstract void setY(double y);

    public abstract double getZ();

    public abstract void setZ(double z);

    public abstract double getStatus();

    public abstract void setStatus(double status);

    public abstract double getMapId();

    public abstract void setMapId(double mapId);

    public abstract ArrayList<Integer> getPoiIds();

    public abstract void setPoiIds(ArrayList<Integer> poiIds);
}
