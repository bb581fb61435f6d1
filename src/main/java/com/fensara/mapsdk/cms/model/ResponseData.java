/*
 * Wraps a parsed map response and derives lookup structures from its inherited lists. build() must
 * run first. It gives every device the uuid-by-id map, the device-type threshold map and the node
 * list before calling device.build(), and it walks the category tree to fill poiCategoryMap and
 * the flat category list. The other map getters build their map from the inherited list on the
 * first call and return that same cached instance afterwards, so later changes to the lists do not
 * show up in them. getTransportationList() instead rescans the categories on every call.
 */
package com.fensara.mapsdk.cms.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ResponseData extends Response {
    /**
     * Map device type ids compared against getMapDeviceTypeId(). Only ID_BEACON_PUSH is tested in
     * this class, so types 1, 3 and any other type all count as positioning beacons.
     */
    public static final int ID_BEACON_POSITIONING = 1;
    public static final int ID_BEACON_PUSH = 2;
    public static final int ID_BEACON_ENTRANCE = 3;

    /**
     * Filled only by build(), keyed by category id cast to int and iterated in ascending key
     * order; it is empty until build() runs. A later category with the same id replaces the
     * earlier one.
     */
    private Map<Integer, PoiCategories> poiCategoryMap = new TreeMap<Integer, PoiCategories>();

    private Map<Integer, Areas> areasMap;
    private Map<Integer, Pois> poisMap;
    private Map<Integer, Nodes> nodesMap;

    private Map<Integer, Devices> deviceMapByMajor;

    private Map<Integer, Brands> brandMap;
    private Map<Integer, DeviceGroups> deviceGroupsMap;

    /**
     * Uuid content keyed by Uuids id, handed to every device in build(). When ids repeat, the last
     * entry wins.
     */
    private HashMap<Double, String> uuidsMap;
    /**
     * Map device type id mapped to its threshold, shared with every device in build().
     */
    private HashMap<Double, Double> mapDeviceTypesMap;

    private JSONObject jsonObject;

    private ArrayList<PoiCategories> transportationList;
    private ArrayList<PoiCategories> flattenPoiCategories;

    /**
     * Devices separated by map device type
     */
    private ArrayList<Devices> beaconsPositioning;
    private ArrayList<Devices> beaconsPush;

    /**
     * Depth-first pre-order walk that adds each category before its sub-categories. For example, A
     * with subs B (which has sub D) and C yields A, B, D, C. Each visited category is also
     * registered in poiCategoryMap and set as parent of its direct children, so one pass links the
     * whole tree. A null collection ends that branch. Returns the list it was given.
     */
    private ArrayList<PoiCategories> appendFlattenPoiCategories(Collection<PoiCategories> poiCategories, ArrayList<PoiCategories> list) {
        if (poiCategories != null) {
            for (PoiCategories poiCategory : poiCategories) {
                poiCategoryMap.put((int) poiCategory.getId(), poiCategory);
                list.add(poiCategory);

                assignParentRole(poiCategory);
                appendFlattenPoiCategories(poiCategory.getSub_categories(), list);
            }
        }
        return list;
    }

    private void assignParentRole(PoiCategories poiCategory) {
        if (poiCategory.getSub_categories() != null) {
            for (PoiCategories subPoiCategory : poiCategory.getSub_categories()) {
                subPoiCategory.setParentPoiCategory(poiCategory);
            }
        }
    }

    private void createAreasMapIfNeeded() {
        if (areasMap != null) return;
        areasMap = new HashMap<Integer, Areas>();
        for (Areas area : getAreas()) {
            areasMap.put((int) area.getId(), area);
        }
    }

    /**
     * Splits devices by getMapDeviceTypeId() cast to int. Only type 2 goes to beaconsPush;
     * everything else, including ID_BEACON_ENTRANCE, goes to beaconsPositioning.
     */
    private void createBeaconsPushAndPositioningIfNeeded() {
        if (beaconsPush != null && beaconsPositioning != null) return;
        beaconsPush = new ArrayList<Devices>();
        beaconsPositioning = new ArrayList<Devices>();

        for (Devices device : getDevices()) {
            if ((int) device.getMapDeviceTypeId() != ResponseData.ID_BEACON_PUSH)
                beaconsPositioning.add(device);
            else
                beaconsPush.add(device);
        }
    }

    private void createBrandMapIfNeeded() {
        if (brandMap != null) return;
        brandMap = new TreeMap<Integer, Brands>();
        for (Brands brand : getBrands()) {
            brandMap.put((int) brand.getId(), brand);
        }
    }

    private void createDeviceGroupsMapIfNeeded() {
        if (deviceGroupsMap != null) return;
        deviceGroupsMap = new HashMap<Integer, DeviceGroups>();
        for (DeviceGroups deviceGroups : getDeviceGroups()) {
            deviceGroupsMap.put((int) deviceGroups.getId(), deviceGroups);
        }
    }

    /**
     * Keyed by major number cast to int, so devices sharing a major number collapse to the last
     * one in getDevices() order.
     */
    private void createDeviceMapByMajorIfNeeded() {
        if (deviceMapByMajor != null) return;
        deviceMapByMajor = new HashMap<Integer, Devices>();
        for (Devices device : getDevices()) {
            deviceMapByMajor.put((int) device.getMajorNo(), device);
        }
    }

    /**
     * A null node list leaves an empty map, and later calls return that same empty map.
     */
    private void createNodesMapIfNeeded() {
        if (nodesMap != null) return;
        nodesMap = new HashMap<Integer, Nodes>();
        if (getNodes() == null) return;
        for (Nodes node : getNodes()) {
            nodesMap.put((int) node.getId(), node);
        }
    }

    private void createPoisMapIfNeeded() {
        if (poisMap != null) return;
        poisMap = new HashMap<Integer, Pois>();
        if (getPois() == null) return;

        for (Pois pois : getPois()) {
            poisMap.put((int) pois.getId(), pois);
        }
    }

    /**
     * Collects top-level categories from getPoiCategories(), not from the flattened list, that are
     * invisible, unsearchable and a start point at once. It allocates a fresh list on every call.
     */
    private void createTransportationListIfNeeded() {
        transportationList = new ArrayList<PoiCategories>();
        for (PoiCategories pca : getPoiCategories()) {
            if (pca.isInvisible() && pca.isUnsearchable() && pca.isStartPoint()) {
                transportationList.add(pca);
            }
        }
    }

    /**
     * Must run before getFlattenPoiCategories() and getPoiCategoryMap(), which otherwise return
     * null and an empty map. Both lookup maps are complete before any device.build() runs, so each
     * device sees the full uuid and threshold data.
     */
    public void build() {
        uuidsMap = new HashMap<Double, String>();
        for (Uuids uuid : getUuids()) {
            uuidsMap.put(uuid.getId(), uuid.getContent());
        }

        mapDeviceTypesMap = new HashMap<Double, Double>();
        ArrayList<MapDeviceTypes> mapDeviceTypes = getMapDeviceTypes();
        if (mapDeviceTypes != null) {
            for (MapDeviceTypes deviceTypes : mapDeviceTypes) {
                mapDeviceTypesMap.put(deviceTypes.getId(), deviceTypes.getThreshold());
            }
        }

        // A null device list is skipped. getNodes() is passed to each device as is, even when it
        // is null.
        ArrayList<Devices> devices = getDevices();
        if (devices != null) {
            for (Devices device : devices) {
                device.setUuidMap(uuidsMap);
                device.setDeviceTypes(mapDeviceTypesMap);
                device.setNodes(getNodes());
                device.build();
            }
        }

        // Gives a fresh list on each build, while poiCategoryMap keeps entries from earlier
        // builds.
        flattenPoiCategories = appendFlattenPoiCategories(getPoiCategories(), new ArrayList<PoiCategories>());
    }

    public Map<Integer, Areas> getAreasMap() {
        createAreasMapIfNeeded();
        return areasMap;
    }

    public Map<Integer, Brands> getBrandMap() {
        createBrandMapIfNeeded();
        return brandMap;
    }

    public Map<Integer, DeviceGroups> getDeviceGroupsMap() {
        createDeviceGroupsMapIfNeeded();
        return deviceGroupsMap;
    }

    public Map<Integer, Devices> getDeviceMapByMajor() {
        createDeviceMapByMajorIfNeeded();
        return deviceMapByMajor;
    }

    public ArrayList<PoiCategories> getFlattenPoiCategories() {
        return flattenPoiCategories;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public Map<Integer, Nodes> getNodesMap() {
        createNodesMapIfNeeded();
        return nodesMap;
    }

    @Override
    public ArrayList<PoiCategories> getPoiCategories() {
        return super.getPoiCategories();
    }

    public Map<Integer, PoiCategories> getPoiCategoryMap() {
        return poiCategoryMap;
    }

    public Map<Integer, Pois> getPoisMap() {
        createPoisMapIfNeeded();
        return poisMap;
    }

    public ArrayList<PoiCategories> getTransportationList() {
        createTransportationListIfNeeded();
        return transportationList;
    }
}
