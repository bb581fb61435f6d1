/*
 * Top-level result object populated by Gson from the SerializedName keys, with no parsing logic of
 * its own. Lists of model objects, map view numbers, timeouts and an errorCode sit side by side.
 * aaZoneData and queueTimeData carry no annotation, so only setters or Gson's field-name lookup
 * fill them. Every getter returns the stored reference and every setter stores its argument
 * without copying, so a list fetched here and changed elsewhere changes this object too.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Response {


    //region Variable
    @SerializedName("areas")
    private ArrayList<Areas> areas;
    @SerializedName("brands")
    private ArrayList<Brands> brands;
    @SerializedName("devices")
    private ArrayList<Devices> devices;
    /**
     * Two parallel Integer lists under separate ios_ and aos_ keys. An absent key leaves its list
     * null.
     */
    @SerializedName("ios_change_floor_filters")
    private ArrayList<Integer> iosChangeFloorFilters;
    @SerializedName("aos_change_floor_filters")
    private ArrayList<Integer> aosChangeFloorFilters;
    @SerializedName("languages")
    private ArrayList<Languages> languages;
    @SerializedName("map_device_types")
    private ArrayList<MapDeviceTypes> mapDeviceTypes;
    @SerializedName("map_direction")
    private double mapDirection;
    /**
     * Gson leaves these doubles at 0.0 when their keys are absent, so a position of 0,0 cannot be
     * told apart from a missing one.
     */
    @SerializedName("map_lat")
    private double mapLat;
    @SerializedName("map_lng")
    private double mapLng;
    /**
     * These counts are stored as doubles, so a caller needing an int must convert them. For
     * example, (int) 5.0 gives 5, and a fraction such as 5.7 truncates to 5.
     */
    @SerializedName("map_num_recent_search")
    private double mapNumRecentSearch;
    @SerializedName("map_num_search_paths")
    private double mapNumSearchPaths;
    @SerializedName("map_default_zoom")
    private double mapDefaultZoom;
    @SerializedName("map_scale")
    private double mapScale;
    @SerializedName("maps")
    private ArrayList<Maps> maps;
    @SerializedName("markers")
    private ArrayList<Markers> markers;
    @SerializedName("nodes")
    private ArrayList<Nodes> nodes;
    @SerializedName("notifications")
    private ArrayList<String> notifications;
    @SerializedName("paths")
    private ArrayList<Paths> paths;
    @SerializedName("poi_categories")
    private ArrayList<PoiCategories> poiCategories;
    @SerializedName("pois")
    private ArrayList<Pois> pois;
    @SerializedName("promotions")
    private ArrayList<Promotions> promotions;
    @SerializedName("uuids")
    private ArrayList<Uuids> uuids;
    @SerializedName("step_messages")
    private ArrayList<StepMessages> stepMessages;
    /**
     * The key is singular, last_step_message, though it holds a list. Gson's default list handling
     * expects a JSON array here, not a single object.
     */
    @SerializedName("last_step_message")
    private ArrayList<LastStepMessage> lastStepMessages;
    @SerializedName("custom_step_messages")
    private ArrayList<CustomStepMessages> customStepMessages;
    @SerializedName("gate_ids")
    private ArrayList<Integer> gateIds;
    /**
     * Unlike the doubles above, these three timeouts are ints. Gson rejects a fractional value
     * such as 1.5 for them while accepting 1.0.
     */
    @SerializedName("push_message_timeout")
    private int pushMessageTimeout;
    @SerializedName("zone_logging_timeout")
    private int zoneLoggingTimeout;
    @SerializedName("zone_did_change_logging_timeout")
    private int zoneDidChangeLoggingTimeout;
    @SerializedName("zones")
    private ArrayList<Zones> zones;

    @SerializedName("aa_zones")
    private ArrayList<AaZones> aaZones;
    @SerializedName("device_groups")
    private ArrayList<DeviceGroups> deviceGroups;
    @SerializedName("path_types")
    private ArrayList<PathTypes> pathTypes;
    @SerializedName("tags")
    private ArrayList<Tags> tags;
    /**
     * Has no SerializedName, so only setAAZoneData or a JSON key spelled aaZoneData fills it. Its
     * getter is spelled getAAZoneData.
     */
    private AaZoneData aaZoneData;
    /**
     * Also unannotated, so it is filled only by setQueueTimeData or by a key spelled
     * queueTimeData.
     */
    private PMPQueueTime queueTimeData;
    @SerializedName("tile_url_prefix")
    private String tileUrlPrefix;
    /**
     * This key is camelCase, addOnData, unlike the snake_case keys above, and its setter is named
     * setAddOn.
     */
    @SerializedName("addOnData")
    private PMPAddOn addOnData;

    /**
     * Stored as a double, so a code of 7 reads back as 7.0, and an absent key leaves 0.0.
     */
    @SerializedName("errorCode")
    private double errorCode;
    //endregion

    //region Constructor
    public Response() {
    }
    //endregion


    //region Getters/Setters

    public AaZoneData getAAZoneData() {
        return aaZoneData;
    }

    /**
     * aaZones has a getter but no setter, so only Gson's reflection fills it, and it stays null
     * when aa_zones is absent.
     */
    public ArrayList<AaZones> getAaZones() {
        return aaZones;
    }

    public PMPAddOn getAddOnData() {
        return addOnData;
    }

    public ArrayList<Integer> getAosChangeFloorFilters() {
        return aosChangeFloorFilters;
    }

    public ArrayList<Areas> getAreas() {
        return areas;
    }

    public ArrayList<Brands> getBrands() {
        return brands;
    }

    public ArrayList<CustomStepMessages> getCustomStepMessages() {
        return customStepMessages;
    }

    public ArrayList<DeviceGroups> getDeviceGroups() {
        return deviceGroups;
    }

    public ArrayList<Devices> getDevices() {
        return devices;
    }

    public double getErrorCode() {
        return errorCode;
    }

    public ArrayList<Integer> getGateIds() {
        return gateIds;
    }

    public ArrayList<Languages> getLanguages() {
        return languages;
    }

    public ArrayList<LastStepMessage> getLastStepMessages() {
        return lastStepMessages;
    }

    public double getMapDefaultZoom() {
        return mapDefaultZoom;
    }

    public ArrayList<MapDeviceTypes> getMapDeviceTypes() {
        return mapDeviceTypes;
    }

    public double getMapDirection() {
        return mapDirection;
    }

    public double getMapLat() {
        return mapLat;
    }

    public double getMapLng() {
        return mapLng;
    }

    public double getMapNumRecentSearch() {
        return mapNumRecentSearch;
    }

    public double getMapNumSearchPaths() {
        return mapNumSearchPaths;
    }

    public double getMapScale() {
        return mapScale;
    }

    public ArrayList<Maps> getMaps() {
        return maps;
    }

    public ArrayList<Markers> getMarkers() {
        return markers;
    }

    public ArrayList<Nodes> getNodes() {
        return nodes;
    }

    public ArrayList<String> getNotifications() {
        return notifications;
    }

    public ArrayList<PathTypes> getPathTypes() {
        return pathTypes;
    }

    public ArrayList<Paths> getPaths() {
        return paths;
    }

    public ArrayList<PoiCategories> getPoiCategories() {
        return poiCategories;
    }

    public ArrayList<Pois> getPois() {
        return pois;
    }

    /**
     * Returns the Promotions list Gson built. Each element's getters also hand out their own lists
     * by reference.
     */
    public ArrayList<Promotions> getPromotions() {
        return promotions;
    }

    public int getPushMessageTimeout() {
        return pushMessageTimeout;
    }

    public PMPQueueTime getQueueTimeData() {
        return queueTimeData;
    }

    public ArrayList<StepMessages> getStepMessages() {
        return stepMessages;
    }

    public ArrayList<Tags> getTags() {
        return tags;
    }

    public String getTileUrlPrefix() {
        return tileUrlPrefix;
    }

    public ArrayList<Uuids> getUuids() {
        return uuids;
    }

    public int getZoneDidChangeLoggingTimeout() {
        return zoneDidChangeLoggingTimeout;
    }

    public int getZoneLoggingTimeout() {
        return zoneLoggingTimeout;
    }

    public ArrayList<Zones> getZones() {
        return zones;
    }

    /**
     * Stores the reference without copying. It is the only method here that assigns aaZoneData.
     */
    public void setAAZoneData(AaZoneData AAzoneData) {
        aaZoneData = AAzoneData;
    }

    /**
     * Writes the addOnData field despite the shorter method name.
     */
    public void setAddOn(PMPAddOn PMPAddOnData) {
        addOnData = PMPAddOnData;
    }


    public void setAreas(ArrayList<Areas> areas) {
        this.areas = areas;
    }

    public void setBrands(ArrayList<Brands> brands) {
        this.brands = brands;
    }

    public void setCustomStepMessages(ArrayList<CustomStepMessages> customStepMessages) {
        this.customStepMessages = customStepMessages;
    }

    public void setDevices(ArrayList<Devices> devices) {
        this.devices = devices;
    }

    public void setErrorCode(double errorCode) {
        this.errorCode = errorCode;
    }

    public void setGateIds(ArrayList<Integer> gateIds) {
        this.gateIds = gateIds;
    }

    public void setLanguages(ArrayList<Languages> languages) {
        this.languages = languages;
    }

    public void setLastStepMessages(ArrayList<LastStepMessage> lastStepMessages) {
        this.lastStepMessages = lastStepMessages;
    }

    public void setMapDeviceTypes(ArrayList<MapDeviceTypes> mapDeviceTypes) {
        this.mapDeviceTypes = mapDeviceTypes;
    }

    public void setMapDirection(double mapDirection) {
        this.mapDirection = mapDirection;
    }

    public void setMapLat(double mapLat) {
        this.mapLat = mapLat;
    }

    public void setMapLng(double mapLng) {
        this.mapLng = mapLng;
    }

    public void setMapNumRecentSearch(double mapNumRecentSearch) {
        this.mapNumRecentSearch = mapNumRecentSearch;
    }

    public void setMapNumSearchPaths(double mapNumSearchPaths) {
        this.mapNumSearchPaths = mapNumSearchPaths;
    }

    public void setMapScale(double mapScale) {
        this.mapScale = mapScale;
    }

    public void setMaps(ArrayList<Maps> maps) {
        this.maps = maps;
    }

    public void setMarkers(ArrayList<Markers> markers) {
        this.markers = markers;
    }

    public void setNodes(ArrayList<Nodes> nodes) {
        this.nodes = nodes;
    }

    public void setNotifications(ArrayList<String> notifications) {
        this.notifications = notifications;
    }

    public void setPathTypes(ArrayList<PathTypes> pathTypes) {
        this.pathTypes = pathTypes;
    }

    public void setPaths(ArrayList<Paths> paths) {
        this.paths = paths;
    }

    public void setPoiCategories(ArrayList<PoiCategories> poiCategories) {
        this.poiCategories = poiCategories;
    }

    public void setPois(ArrayList<Pois> pois) {
        this.pois = pois;
    }

    public void setPromotions(ArrayList<Promotions> promotions) {
        this.promotions = promotions;
    }

    public void setQueueTimeData(PMPQueueTime PMPqueueTime) {
        queueTimeData = PMPqueueTime;
    }

    public void setStepMessages(ArrayList<StepMessages> stepMessages) {
        this.stepMessages = stepMessages;
    }

    public void setTags(ArrayList<Tags> tags) {
        this.tags = tags;
    }

    public void setTileUrlPrefix(String tileUrlPrefix) {
        this.tileUrlPrefix = tileUrlPrefix;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getUuids.
     */
    public void setUuids(ArrayList<Uuids> uuids) {
        this.uuids = uuids;
    }

//endregion
}
