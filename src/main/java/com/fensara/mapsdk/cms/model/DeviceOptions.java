/*
 * Holds a device's outdoor path ratio and the map positions of its nearby outdoor nodes. It turns
 * a bracketed id list such as "[3, 7]" into PointF coordinates by looking each id up in a node
 * list. The JSON constructor resolves the ids at once against the given Nodes. An instance filled
 * through the annotated fields keeps the raw string until setNodes supplies DeviceNode entries,
 * and getNearbyOutdoorNodes then resolves and caches them. Only the ratio and the resolved points
 * go into a Parcel, so the raw string and the node list are absent after unparceling.
 */
package com.fensara.mapsdk.cms.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensara.mapsdk.beacon.BaseDeviceOptions;
import com.fensara.mapsdk.beacon.DeviceNode;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.json.JSONObject;

public class DeviceOptions extends BaseDeviceOptions implements Parcelable {

    @SerializedName("outdoor_path_ratio")
    private String outdoorPathRatio;

    /**
     * Raw id list, bracketed and separated by comma and space. Only getNearbyOutdoorNodes reads
     * it, and the JSON constructor never sets it because it parses its own local copy.
     */
    @SerializedName("nearby_outdoor_nodes")
    private String nearbyOutdoorNodesString;

    /**
     * Lookup source for getNearbyOutdoorNodes, set through setNodes and not parceled.
     */
    private ArrayList<? extends DeviceNode> nodes;

    private ArrayList<PointF> nearbyOutdoorNodes;

    public DeviceOptions() {}

    public DeviceOptions(JSONObject jsonObj, final ArrayList<Nodes> nodesList) {
        // Created first so the list is non-null even when jsonObj is null or holds no ids. Because
        // it is non-null, a later getNearbyOutdoorNodes call never parses again.
        this.nearbyOutdoorNodes = new ArrayList<>();

        if (jsonObj != null) {
            this.outdoorPathRatio = jsonObj.optString("outdoor_path_ratio");
            String nearbyNodeString = jsonObj.optString("nearby_outdoor_nodes");

            if (nearbyNodeString != null && !nearbyNodeString.isEmpty()) {
                if (nodesList != null && !nodesList.isEmpty()) {
                    // Example: "[3, 7]" loses its brackets to become "3, 7", and splitting on ", "
                    // gives "3" and "7". An empty "[]" becomes one empty token, which
                    // Double.valueOf rejects, so nothing is added.
                    final String[] nearbyNodesArray = nearbyNodeString.replace("[", "")
                            .replace("]", "").split(", ");

                    if (nearbyNodesArray != null && nearbyNodesArray.length > 0) {
                        for (String node : nearbyNodesArray) {
                            try {
                                final Double nodeDouble = Double.valueOf(node);

                                // Takes the first node whose id equals the parsed value. Ids with
                                // no matching node are skipped, and a repeated id adds the same
                                // point twice.
                                Nodes nearbyNode = CollectionUtils.find(nodesList, new Predicate<Nodes>() {
                                    @Override
                                    public boolean evaluate(Nodes nodes) {
                                        return nodes.getId() == nodeDouble;
                                    }
                                });

                                if (nearbyNode != null) {
                                    this.nearbyOutdoorNodes.add(new PointF((float) nearbyNode.getX(),
                                            (float) nearbyNode.getY()));
                                }
                            } catch (NumberFormatException e) {

                            }

                        }
                    }
                }

            }
        }

    }

    /**
     * Reads in exactly the order writeToParcel writes: the ratio, then the points.
     */
    private DeviceOptions(Parcel in) {
        this.outdoorPathRatio = in.readString();
        this.nearbyOutdoorNodes = in.createTypedArrayList(PointF.CREATOR);
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DeviceOptions createFromParcel(Parcel in) {
            return new DeviceOptions(in);
        }

        public DeviceOptions[] newArray(int size) {
            return new DeviceOptions[size];
        }
    };

    public ArrayList<PointF> getNearbyOutdoorNodes() {
        // Builds only when no list exists yet and the raw string is set. After that the cached
        // list is returned, so later setNodes calls do not rebuild it.
        if (nearbyOutdoorNodes == null && nearbyOutdoorNodesString != null) {
            nearbyOutdoorNodes = new ArrayList<>();

            if (nearbyOutdoorNodesString != null && !nearbyOutdoorNodesString.isEmpty()) {
                if (nearbyOutdoorNodesString != null &&
                        !nearbyOutdoorNodesString.isEmpty()) {

                    final String[] nearbyNodesArray = nearbyOutdoorNodesString.replace("[", "")
                            .replace("]", "").split(", ");

                    if (nearbyNodesArray != null && nearbyNodesArray.length > 0) {
                        for (String node : nearbyNodesArray) {
                            try {
                                final Double nodeDouble = Double.valueOf(node);

                                // Same split and lookup as the JSON constructor, but against the
                                // DeviceNode list from setNodes. Tokens that are not numbers are
                                // dropped by the catch.
                                DeviceNode nearbyNode = CollectionUtils.find(nodes, new Predicate<DeviceNode>() {
                                    @Override
                                    public boolean evaluate(DeviceNode deviceNode) {
                                        return deviceNode.getId() == nodeDouble;
                                    }
                                });

                                if (nearbyNode != null) {
                                    nearbyOutdoorNodes.add(new PointF((float) nearbyNode.getX(),
                                            (float) nearbyNode.getY()));
                                }
                            } catch (NumberFormatException ignored) {}
                        }
                    }
                }
            }
        }


        return nearbyOutdoorNodes;
    }

    public String getNearbyOutdoorNodesString() {
        return nearbyOutdoorNodesString;
    }

    public ArrayList<? extends DeviceNode> getNodes() {
        return nodes;
    }

    public String getOutdoorPathRatio() {
        return outdoorPathRatio;
    }

    public void setNearbyOutdoorNodes(ArrayList<PointF> nearbyOutdoorNodes) {
        this.nearbyOutdoorNodes = nearbyOutdoorNodes;
    }

    public void setNodes(ArrayList<? extends DeviceNode> nodes) {
        this.nodes = nodes;

        // Called for its side effect: it resolves and caches the nearby points now that nodes is
        // available.
        getNearbyOutdoorNodes();
    }

    public void setOutdoorPathRatio(String outdoorPathRatio) {
        this.outdoorPathRatio = outdoorPathRatio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields are written, and their order must match the Parcel constructor.
        dest.writeString(this.outdoorPathRatio);
        dest.writeTypedList(this.nearbyOutdoorNodes);
    }
}
