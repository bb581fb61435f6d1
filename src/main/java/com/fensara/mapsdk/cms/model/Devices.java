/*
 * Models one mapped device with its position, ids and options. It derives two UUID strings and a
 * threshold by looking ids up in shared maps: uuidMap from UUID id to UUID string, and deviceTypes
 * from device type id to threshold. The JSON constructor reads the fields and resolves everything
 * at once. An instance filled through the annotated fields reaches the same state only after
 * setUuidMap, setDeviceTypes and setNodes, followed by build. build also hands nodes to
 * DeviceOptions so its nearby points get resolved. Several getters repeat the lookups, so a
 * changed id or map shows up on the next get.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensara.mapsdk.beacon.BaseDevices;
import com.fensara.mapsdk.beacon.DeviceNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Devices extends BaseDevices implements Parcelable {

    @SerializedName("id")
    private double id;

    @SerializedName("x")
    private double x;

    @SerializedName("y")
    private double y;

    @SerializedName("z")
    private double z;

    @SerializedName("device_options")
    private DeviceOptions deviceOptions;

    @SerializedName("ble_zonal_push_uuid_id")
    private double bleZonalPushUuidId;

    @SerializedName("map_device_type_id")
    private double mapDeviceTypeId;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("device_group_id")
    private double deviceGroupId;

    @SerializedName("major_no")
    private double majorNo;

    @SerializedName("map_id")
    private double mapId;

    @SerializedName("ble_way_finding_uuid_id")
    private double bleWayFindingUuidId;

    @SerializedName("aa_zone_id")
    private double aaZoneId;

    @SerializedName("area_id")
    private double area_id;

    @SerializedName("zone_id")
    private double zoneId;

    /**
     * Not annotated, but Gson still matches it by the field name status, and the JSON constructor
     * reads it explicitly.
     */
    private double status;

    /**
     * Derived from uuidMap and bleWayFindingUuidId. It is refreshed by build and by both
     * way-finding getters, but not by the id setter.
     */
    private String bleWayFindingUuid;

    private String bleZonalPushUuid;

    /**
     * Derived from deviceTypes through mapDeviceTypeId. Unboxing a missing key throws
     * NullPointerException wherever it is looked up.
     */
    private double threshold;

    private HashMap<Double, String> uuidMap;

    /**
     * Held only to pass into DeviceOptions.setNodes during build.
     */
    private ArrayList<? extends DeviceNode> nodes;

    private HashMap<Double, Double> deviceTypes;

    public Devices() {}

    /**
     * jsonObj, uuidMap and deviceTypes must all be non-null. mapDeviceTypeId must be a key of
     * deviceTypes, otherwise unboxing the null lookup below throws NullPointerException. The maps
     * are stored here but nodes are not, and aaZoneId, area_id and zoneId are not read, so those
     * stay at their defaults.
     */
    public Devices(JSONObject jsonObj, final HashMap<Double, String> uuidMap,
                   final HashMap<Double, Double> deviceTypes,
                   final ArrayList<Nodes> nodesList) {
        // optDouble yields NaN for a missing or non-numeric key, so absent numbers read as NaN
        // rather than 0.
        this.id = jsonObj.optDouble("id");
        this.x = jsonObj.optDouble("x");

        // nodesList is passed through so that nearby ids resolve immediately. Without
        // device_options the field stays null.
        if (jsonObj.optJSONObject("device_options") != null) {
            this.deviceOptions = new DeviceOptions(jsonObj.optJSONObject("device_options"),
                    nodesList);
        }

        this.y = jsonObj.optDouble("y");
        this.z = jsonObj.optDouble("z");
        this.bleZonalPushUuidId = jsonObj.optDouble("ble_zonal_push_uuid_id");
        this.mapDeviceTypeId = jsonObj.optDouble("map_device_type_id");
        this.deviceName = jsonObj.optString("device_name");
        this.deviceGroupId = jsonObj.optDouble("device_group_id");
        this.majorNo = jsonObj.optDouble("major_no");
        this.mapId = jsonObj.optDouble("map_id");
        this.bleWayFindingUuidId = jsonObj.optDouble("ble_way_finding_uuid_id");
        this.status = jsonObj.optDouble("status");

        // A UUID id missing from the map leaves the string null instead of throwing, unlike the
        // threshold lookup below.
        this.bleWayFindingUuid = uuidMap.get(bleWayFindingUuidId);
        this.bleZonalPushUuid = uuidMap.get(bleZonalPushUuidId);
        this.threshold = deviceTypes.get(mapDeviceTypeId);
        this.uuidMap = uuidMap;
        this.deviceTypes = deviceTypes;
    }

    /**
     * Recomputes the derived fields from whichever maps are set and skips the ones that are null,
     * so it can be called repeatedly. The threshold lookup still throws NullPointerException if
     * deviceTypes lacks mapDeviceTypeId.
     */
    public void build() {
        if (uuidMap != null) {
            bleWayFindingUuid = uuidMap.get(bleWayFindingUuidId);
            bleZonalPushUuid = uuidMap.get(bleZonalPushUuidId);
        }

        if (deviceTypes != null) {
            threshold = deviceTypes.get(mapDeviceTypeId);
        }

        if (deviceOptions != null) {
            // Forwards nodes so DeviceOptions can resolve and cache its nearby points.
            deviceOptions.setNodes(nodes);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. uuidMap, deviceTypes and nodes are not in
     * the parcel, so the UUID and threshold getters need setUuidMap and setDeviceTypes again
     * before use.
     */
    private Devices(Parcel in) {
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.z = in.readDouble();
        this.deviceOptions = in.readParcelable(DeviceOptions.class.getClassLoader());
        this.bleZonalPushUuidId = in.readDouble();
        this.mapDeviceTypeId = in.readDouble();
        this.deviceName = in.readString();
        this.deviceGroupId = in.readDouble();
        this.majorNo = in.readDouble();
        this.mapId = in.readDouble();
        this.bleWayFindingUuidId = in.readDouble();
        this.status = in.readDouble();
        this.bleWayFindingUuid = in.readString();
        this.bleZonalPushUuid = in.readString();
        this.threshold = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be read at the same position in the Parcel constructor, because
        // Parcel data carries no field names.
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.z);
        dest.writeParcelable(this.deviceOptions, flags);
        dest.writeDouble(this.bleZonalPushUuidId);
        dest.writeDouble(this.mapDeviceTypeId);
        dest.writeString(this.deviceName);
        dest.writeDouble(this.deviceGroupId);
        dest.writeDouble(this.majorNo);
        dest.writeDouble(this.mapId);
        dest.writeDouble(this.bleWayFindingUuidId);
        dest.writeDouble(this.status);
        dest.writeString(this.bleWayFindingUuid);
        dest.writeString(this.bleZonalPushUuid);
        dest.writeDouble(this.threshold);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Devices createFromParcel(Parcel in) {
            return new Devices(in);
        }

        public Devices[] newArray(int size) {
            return new Devices[size];
        }
    };

    public double getAaZoneId() {
        return aaZoneId;
    }

    public double getAreaId() {
        return area_id;
    }

    public String getBleWayFindingUuid() {
        // Dereferences uuidMap without a check, so it throws NullPointerException when no map is
        // set, for example after unparceling.
        bleWayFindingUuid = uuidMap.get(bleWayFindingUuidId);

        return bleWayFindingUuid;
    }

    public double getBleWayFindingUuidId() {
        // This id getter also refreshes the cached way-finding UUID once uuidMap is set.
        if (uuidMap != null) {
            bleWayFindingUuid = uuidMap.get(bleWayFindingUuidId);
        }

        return bleWayFindingUuidId;
    }

    public String getBleZonalPushUuid() {
        // Resolves again on each call and, like the way-finding getter, needs uuidMap set.
        bleZonalPushUuid = uuidMap.get(bleZonalPushUuidId);

        return bleZonalPushUuid;
    }

    public double getBleZonalPushUuidId() {
        return bleZonalPushUuidId;
    }

    public double getDeviceGroupId() {
        return deviceGroupId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceOptions getDeviceOptions() {
        return deviceOptions;
    }

    public HashMap<Double, Double> getDeviceTypes() {
        return deviceTypes;
    }

    public double getId() {
        return id;
    }

    public double getMajorNo() {
        return majorNo;
    }

    public double getMapDeviceTypeId() {
        return mapDeviceTypeId;
    }

    public double getMapId() {
        return mapId;
    }

    public ArrayList<? extends DeviceNode> getNodes() {
        return nodes;
    }

    public double getStatus() {
        return status;
    }

    public double getThreshold() {
        // Resolves again on each call, so deviceTypes must be set and must contain
        // mapDeviceTypeId.
        threshold = deviceTypes.get(mapDeviceTypeId);

        return threshold;
    }

    public HashMap<Double, String> getUuidMap() {
        return uuidMap;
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

    public double getZoneId() {
        return zoneId;
    }

    public void setAaZoneId(double aaZoneId) {
        this.aaZoneId = aaZoneId;
    }

    /**
     * Does not refresh bleWayFindingUuid; the next getter call or build does.
     */
    public void setBleWayFindingUuidId(double bleWayFindingUuidId) {
        this.bleWayFindingUuidId = bleWayFindingUuidId;
    }

    public void setBleZonalPushUuidId(double bleZonalPushUuidId) {
        this.bleZonalPushUuidId = bleZonalPushUuidId;
    }

    public void setDeviceGroupId(double deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceOptions(DeviceOptions deviceOptions) {
        this.deviceOptions = deviceOptions;
    }

    public void setDeviceTypes(HashMap<Double, Double> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setMajorNo(double majorNo) {
        this.majorNo = majorNo;
    }

    public void setMapDeviceTypeId(double mapDeviceTypeId) {
        this.mapDeviceTypeId = mapDeviceTypeId;
    }

    public void setMapId(double mapId) {
        this.mapId = mapId;
    }

    public void setNodes(ArrayList<? extends DeviceNode> nodes) {
        this.nodes = nodes;
    }

    public void setStatus(double status) {
        this.status = status;
    }

    public void setUuidMap(HashMap<Double, String> uuidMap) {
        this.uuidMap = uuidMap;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setZoneId(double zoneId) {
        this.zoneId = zoneId;
    }
}
