package com.fensara.mapsdk.location;

import com.fensara.mapsdk.cms.model.Devices;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.zenmeria.pmpmap.PMPDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wayfinding beacons known from the CMS devices, each with its place on the map, so that
 * heard beacons can be matched by major (PMPBeacon.transmissionWithCLBeacon).
 */
public class LocationTracker {
    private static LocationTracker instance;

    public List<PMPBeacon> beacons = new ArrayList<PMPBeacon>();

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /**
     * Rebuilds the known beacons from the loaded CMS data; without data the list stays empty.
     */
    public void start() {
        List<PMPBeacon> list = new ArrayList<PMPBeacon>();
        ResponseData data = PMPDataManager.getInstance(null).getResponseData();
        if (data != null && data.getDevices() != null) {
            for (Devices device : data.getDevices()) {
                if (device.getBleWayFindingUuid() != null) {
                    list.add(new PMPBeacon(device, device.getBleWayFindingUuid(), data.getMapScale()));
                }
            }
        }
        beacons = list;
    }

    public void stop() {
        beacons = new ArrayList<PMPBeacon>();
    }
}
