package com.fensara.mapsdk.cms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.VertexByDuration;
import com.fensara.mapsdk.cms.model.Nodes;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Use this class if you wish to get any POI within the Indoor Map that is
 * within a certain walking distance from another POI or user current location
 * 
 * To use this class, simply call the static methods provided here.
 */

public class PMPPOIByDuration implements Parcelable {
    /**
     * Used to pass in an instance of PMPPOIByDuration to intent
     */

    public static final Creator<PMPPOIByDuration> CREATOR =
        new Creator<PMPPOIByDuration>() {
            @Override
            public PMPPOIByDuration createFromParcel(Parcel source) {
                return parseParcel(source);
            }
            
            @Override
            public PMPPOIByDuration[] newArray(int size) {
                return createArray(size);
            }

            private PMPPOIByDuration parseParcel(Parcel source) {
                return new PMPPOIByDuration(source);
            }

            private PMPPOIByDuration[] createArray(int size) {
                return new PMPPOIByDuration[size];
            }
        };

    /**
     * The POI object that falls within the walking duration limit
     */

    public Pois poi;

    /**
     * The walking duration required to walk from source to destination. The
     * unit is second
     */

    public float duration;

    protected PMPPOIByDuration(Parcel in) {
        poi = in.readParcelable(Pois.class.getClassLoader());
        duration = in.readFloat();
    }

    public PMPPOIByDuration(Pois poi, float duration) {
        this.poi = poi;
        this.duration = duration;
    }

    /**
     * Get the list of POIs that satisfy the walking duration limit, each POI
     * listed once
     */
    private static List<PMPPOIByDuration> filterByVertex(int vertexId,
        float walkingDuration) {
        // Each POI appears at most once. The first vertex that lists it sets its duration, so the
        // result depends on the order of vertices returned by filterVertexByDuration.
        List<PMPPOIByDuration> response = new ArrayList<PMPPOIByDuration>();
        VertexByDuration[] vertexResponse = CoreEngine.getInstance()
            .filterVertexByDuration(vertexId, walkingDuration);
        Map<Integer, Pois> poisMap = CmsDataManager.getInstance()
            .getResponseData().getPoisMap();
        List<Integer> matchIds = new ArrayList<Integer>();
        for (VertexByDuration vertexByDuration : vertexResponse) {
            Nodes node = vertexByDuration.getNode();
            float duration = vertexByDuration.getDuration();
            // Vertices with no node or no POI ids are skipped. POI ids missing from poisMap are
            // skipped too.
            if (node != null && node.getPoiIds() != null) {
                for (int poiId : node.getPoiIds()) {
                    if (poisMap.containsKey(poiId)
                        && !matchIds.contains(poiId)) {
                        Pois poi = poisMap.get(poiId);
                        response.add(new PMPPOIByDuration(poi, duration));
                        matchIds.add(poiId);
                    }
                }
            }
        }

        return response;
    }

    /**
     * Get the list of POIs that satisfy the walking duration limit with walking
     * start point is user's current location
     * 
     * @param walkingDuration
     *            In second unit
     */
    public static List<PMPPOIByDuration> filterAroundMeByDuration(
        float walkingDuration) {
        // Uses the same start vertex that getAll uses.
        return filterByVertex(-999, walkingDuration);
    }

    /**
     * Get the list of POIs that satisfy the walking duration limit with walking
     * start point is {@code poi}
     * 
     * @param poi
     *            Must not null
     * 
     * @param walkingDuration
     *            In second unit
     * 
     * @throws NullPointerException
     *             If a null POI is pass in
     */
    public static List<PMPPOIByDuration> filterAroundPOIByDuration(Pois poi,
        float walkingDuration) {
        ArrayList<PMPPOIByDuration> list = new ArrayList<PMPPOIByDuration>();
        // Each node of the POI is searched separately. The results are then merged, so a POI
        // reachable from several nodes keeps its best time.
        for (int nodeId : poi.getNodeIds()) {
            List<PMPPOIByDuration> tmpList = filterByVertex(nodeId,
                walkingDuration);
            addAroundPOIToResult(list, tmpList);
        }

        return list;
    }

    /**
     * Merges by POI id, comparing durations in whole minutes rounded up. An entry is replaced only
     * when the new one needs strictly fewer minutes. For example, 61 s and 119 s are both 2
     * minutes, so the existing entry stays.
     */
    public static void addAroundPOIToResult(ArrayList<PMPPOIByDuration> list,
        List<PMPPOIByDuration> response) {
        if (list == null || response == null)
            return;

        for (PMPPOIByDuration pair : response) {
            boolean isFound = false;
            for (int i=0; i<list.size(); i++) {
                PMPPOIByDuration pair2 = list.get(i);
                if (pair.poi.getId() == pair2.poi.getId()) {
                    isFound = true;
                    double min1 = Math.ceil((double) pair.duration / 60);
                    double min2 = Math.ceil((double) pair2.duration / 60);
                    if (min1 < min2) {
                        list.set(i, pair);
                    }
                    break;
                }
            }
            
            if (!isFound) list.add(pair);
        }
    }

    /**
     * Get all POIs in the Indoor Map. It does not include any non-POI nodes in
     * the Indoor Map
     */
    public static List<PMPPOIByDuration> getAll() {
        return filterByVertex(-999, -1);
    }

    /**
     * Inserts {@code poiA} into {@code responseB}, ordered by walking minutes
     * and then by name; entries without a valid duration come last
     */
    public static void addDurationPOI(PMPPOIByDuration poiA, List<PMPPOIByDuration> responseB) {
        if (poiA == null || responseB == null) return;
        
        for (int i=0; i<responseB.size(); i++) {
            PMPPOIByDuration poiB = responseB.get(i);
            if (poiA.duration >= 0.0f && poiA.duration < Float.MAX_VALUE) {
                double min1 = Math.ceil((double) poiB.duration / 60);
                double min2 = Math.ceil((double) poiA.duration / 60);
                if (!(min1 > min2)) {
                    if (!(poiB.duration < 0.0f) && poiB.duration != Float.MAX_VALUE) {
                        if (min1 == min2) {
                            int result = comparePOIName(MapUtils.getLocalizedText(poiB.poi.getName()), MapUtils.getLocalizedText(poiA.poi.getName()));
                            if (result > 0) {
                                responseB.add(i, poiA);
                                return;
                            }
                        }
                        continue;
                    }
                }
                //poiB is a gate or takes longer than poiA
                responseB.add(i, poiA);
                return;
            }
            // An invalid poiA skips past every valid entry. It is placed among the invalid ones by
            // name only.
            if (poiB.duration < 0.0f || poiB.duration == Float.MAX_VALUE) {
                //poiA and poiB are both gates
                int result = comparePOIName(MapUtils.getLocalizedText(poiB.poi.getName()), MapUtils.getLocalizedText(poiA.poi.getName()));
                if (result > 0) {
                    responseB.add(i, poiA);
                    return;
                }
            }
        }
        responseB.add(poiA);
    }

    /**
     * The gate POI of the saved user flight, or null if there is none
     */

    public static Pois getSavedFlightGate() {
        SaveUserFlightResponse saveDepartureFlightResponse = UserCloudClient
            .getInstance().getFlightResponse();
        ResponseData responseData = PMPDataManager.getInstance((Context) null)
            .getResponseData();
        if (saveDepartureFlightResponse != null
            && saveDepartureFlightResponse.getResult() != null
            && saveDepartureFlightResponse.getResult().getGateCode() != null
            && saveDepartureFlightResponse.getResult().getGateCode().length() > 0
            && responseData != null) {
            final String gateCode = saveDepartureFlightResponse.getResult().getGateCode();
            // Returns the first POI whose external id equals the gate code, or null if none
            // matches.
            Pois gatePOI = CollectionUtils.find(
                responseData.getPois(),
                new Predicate<Pois>() {
                    @Override
                    public boolean evaluate(Pois poi) {
                        return poi.getExternalId().equals(gateCode);
                    }
                });
            return gatePOI;
        }

        return null;
    }
    
    /**
     * Stops at the first mismatch or at the first digit in a, so the prefix never contains a
     * digit. For example, "Gate 12" and "Gate 9" give "Gate ", and "A10" with itself gives "A".
     */
    public static String greatestCommonPrefix(String a, String b) {
        int minLength = Math.min(a.length(), b.length());
        for (int i=0; i<minLength; i++) {
            if (a.charAt(i) != b.charAt(i) || "0123456789".contains(a.substring(i, i+1))) {
                return a.substring(0, i);
            }
        }
        return a.substring(0, minLength);
    }
    
    /**
     * Digits right after the shared prefix are compared as numbers, so "Gate 9" sorts before "Gate
     * 12". Equal numbers return 0 even if the text after them differs, as with "Gate 5A" and "Gate
     * 5B".
     */
    public static int comparePOIName(String name1, String name2) {
        String prefix = greatestCommonPrefix(name1, name2);
        if (prefix.length() > 0) {
            String digit1 = "";
            String digit2 = "";
            for (int i=prefix.length(); i<name1.length(); i++) {
                if ("0123456789".contains(name1.substring(i, i+1))) {
                    digit1 += name1.substring(i, i+1);
                } else {
                    break;
                }
            }
            
            for (int i=prefix.length(); i<name2.length(); i++) {
                if ("0123456789".contains(name2.substring(i, i+1))) {
                    digit2 += name2.substring(i, i+1);
                } else {
                    break;
                }
            }
            
            if (digit1.length() > 0 && digit2.length() > 0) {
                int number1 = 0;
                int number2 = 0;
                // A digit run too long for an int leaves the number at 0. That, like a literal 0,
                // falls through to the case-insensitive text comparison.
                try { number1 = Integer.parseInt(digit1); } catch (Exception e) {}
                try { number2 = Integer.parseInt(digit2); } catch (Exception e) {}
                if (number1 > 0 && number2 > 0) {
                    if (number1 < number2) {
                        return -1;
                    } else if (number1 == number2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        }
        
        return name1.compareToIgnoreCase(name2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, poi then duration, must match the read order in the Parcel constructor.
        dest.writeParcelable(poi, flags);
        dest.writeFloat(duration);
    }
}
