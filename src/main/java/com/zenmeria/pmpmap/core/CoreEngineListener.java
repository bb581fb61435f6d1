package com.zenmeria.pmpmap.core;

import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.LocationSource;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;

import java.util.List;

/**
 * Engine events: positioning and compass updates, area and zone changes, navigation steps and
 * arrival. CoreEngine relays each to its listeners on the main thread.
 */
public interface CoreEngineListener {
    void didCompassUpdated(double degree);
    void didError(ErrorCode error);
    void didIndoorExitRegion();
    void didIndoorLocationUpdated(LocationSource source, PMPLocation location);
    void didIndoorTransmissionsUpdated(List<PMPBeacon> transmissions);
    void didOutdoorLocationsUpdated();
    void onAreaChanged(Areas area);
    void onArrivalDestination();
    void onBypassDestination();
    void onCalibratingStatusIndexChange(int index);
    void onCameraFacedDown();
    void onCameraFacedFront();
    void onClearSearchResult();
    void onEngineInitialDone();
    void onEntryLiftDetected(double x, double y);
    void onEntryShuttleBusDetected(double x, double y);
    void onInZone(Promotions promotion, boolean entered);
    /**
     * A zone entered or left with the message to show; by default handled like the two-argument
     * form.
     */
    default void onInZone(Promotions promotion, boolean entered, String message) {
        onInZone(promotion, entered);
    }
    void onMapModeChanged(int mode);
    void onPathTypeChecked(int type1, int type2, int type3, int type4, int type5, int type6, int type7);
    void onReroute();
    void onResetBypassDest();
    void onShopNearByPromoMessage(int promoId, int shopId);
    void onShouldShowCalibrationMaskLayer();
    void onStepStepMessageUpdate(int stepType, String fromFloor, String toFloor, String typeString, float distanceRemaining, float timeRemaining);
}
