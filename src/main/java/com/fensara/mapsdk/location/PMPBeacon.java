/*
 * Extends the AltBeacon Beacon with map data (a location, type, threshold, scale ratio and outdoor
 * path) so that a radio beacon can be placed on a map. Beacons are built either from BaseDevices
 * records, with the device's major as id2 and a zero id3, or from a scanned beacon whose id3 is
 * checked with a table-driven CRC-8 before id2 is rewritten. A scanned beacon is matched to
 * LocationTracker's beacon list by major, and the matched record's map data is copied into it
 * through combineWithLocation. Parceling writes the Beacon fields first, then the subclass fields
 * in one fixed order.
 */
package com.fensara.mapsdk.location;

import android.graphics.PointF;
import android.os.Parcel;

import com.fensara.mapsdk.beacon.BaseDevices;

import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * class for beacon, which additionally contains PMPLocation object
 */
public class PMPBeacon extends Beacon {

    private PMPLocation location;
    private int beaconType;
    private double threshold;
    /**
     * Multiplies the beacon's distance in getScaleDistance.
     */
    private double mapScaleRatio;
    private double outdoorPathRatio;
    private boolean usingForTrilateration = false;
    private List<PointF> outdoorPath;
    /**
     * Filled from bits 8-11 of id3 by the decoding constructor, so it ranges from 0 to 15.
     */
    private int batteryLevel = 0;

    /**
     * CRC-8 lookup table: crc8_arr indexes it with the running checksum XOR the next byte.
     */
    private int[] crcTable = {0x0, 0xD5, 0x7F, 0xAA, 0xFE, 0x2B, 0x81, 0x54, 0x29, 0xFC, 0x56, 0x83, 0xD7, 0x2, 0xA8, 0x7D, 0x52,
                0x87, 0x2D, 0xF8, 0xAC, 0x79, 0xD3, 0x6, 0x7B, 0xAE, 0x4, 0xD1, 0x85, 0x50, 0xFA, 0x2F, 0xA4, 0x71, 0xDB,
                0xE, 0x5A, 0x8F, 0x25, 0xF0, 0x8D, 0x58, 0xF2, 0x27, 0x73, 0xA6, 0xC, 0xD9, 0xF6, 0x23, 0x89, 0x5C, 0x8,
                0xDD, 0x77, 0xA2, 0xDF, 0xA, 0xA0, 0x75, 0x21, 0xF4, 0x5E, 0x8B, 0x9D, 0x48, 0xE2, 0x37, 0x63, 0xB6, 0x1C,
                0xC9, 0xB4, 0x61, 0xCB, 0x1E, 0x4A, 0x9F, 0x35, 0xE0, 0xCF, 0x1A, 0xB0, 0x65, 0x31, 0xE4, 0x4E, 0x9B, 0xE6,
                0x33, 0x99, 0x4C, 0x18, 0xCD, 0x67, 0xB2, 0x39, 0xEC, 0x46, 0x93, 0xC7, 0x12, 0xB8, 0x6D, 0x10, 0xC5, 0x6F,
                0xBA, 0xEE, 0x3B, 0x91, 0x44, 0x6B, 0xBE, 0x14, 0xC1, 0x95, 0x40, 0xEA, 0x3F, 0x42, 0x97, 0x3D, 0xE8, 0xBC,
                0x69, 0xC3, 0x16, 0xEF, 0x3A, 0x90, 0x45, 0x11, 0xC4, 0x6E, 0xBB, 0xC6, 0x13, 0xB9, 0x6C, 0x38, 0xED, 0x47,
                0x92, 0xBD, 0x68, 0xC2, 0x17, 0x43, 0x96, 0x3C, 0xE9, 0x94, 0x41, 0xEB, 0x3E, 0x6A, 0xBF, 0x15, 0xC0, 0x4B,
                0x9E, 0x34, 0xE1, 0xB5, 0x60, 0xCA, 0x1F, 0x62, 0xB7, 0x1D, 0xC8, 0x9C, 0x49, 0xE3, 0x36, 0x19, 0xCC, 0x66,
                0xB3, 0xE7, 0x32, 0x98, 0x4D, 0x30, 0xE5, 0x4F, 0x9A, 0xCE, 0x1B, 0xB1, 0x64, 0x72, 0xA7, 0xD, 0xD8, 0x8C,
                0x59, 0xF3, 0x26, 0x5B, 0x8E, 0x24, 0xF1, 0xA5, 0x70, 0xDA, 0xF, 0x20, 0xF5, 0x5F, 0x8A, 0xDE, 0xB, 0xA1,
                0x74, 0x9, 0xDC, 0x76, 0xA3, 0xF7, 0x22, 0x88, 0x5D, 0xD6, 0x3, 0xA9, 0x7C, 0x28, 0xFD, 0x57, 0x82, 0xFF,
                0x2A, 0x80, 0x55, 0x1, 0xD4, 0x7E, 0xAB, 0x84, 0x51, 0xFB, 0x2E, 0x7A, 0xAF, 0x5, 0xD0, 0xAD, 0x78, 0xD2,
                0x7, 0x53, 0x86, 0x2C, 0xF9};

    // placeholder key values, indexed by the 4-bit key index
    private int[] keyStore = new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * Reads in the same order that writeToParcel writes; changing either side alone misaligns
     * every later field.
     */
    protected PMPBeacon(Parcel in) {
        super(in);
        location = in.readParcelable(PMPLocation.class.getClassLoader());
        beaconType = in.readInt();
        threshold = in.readDouble();
        mapScaleRatio = in.readDouble();
        outdoorPath = in.readArrayList(PointF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(location, flags);
        out.writeInt(beaconType);
        out.writeDouble(threshold);
        out.writeDouble(mapScaleRatio);
        out.writeList(outdoorPath);
    }

    public PMPBeacon() {}

    /**
     * The super call copies the Beacon fields and combineWithLocation copies the map data by
     * reference; batteryLevel and usingForTrilateration are not copied and keep their defaults.
     */
    public PMPBeacon(PMPBeacon visiblePMPBeacon) {
        super(visiblePMPBeacon);
        combineWithLocation(visiblePMPBeacon);
    }

    public PMPBeacon(BaseDevices visibleBaseDevice, String uuid, double mapScaleRatio) {
        super();

        // Identifier order is id1 = UUID, id2 = major, id3 = minor, which getMajorIntValue and
        // getMinorIntValue rely on.
        mIdentifiers.add(Identifier.parse(uuid));
        mIdentifiers.add(Identifier.fromInt((int)visibleBaseDevice.getMajorNo()));
        mIdentifiers.add(Identifier.fromInt(0));

        // An RSSI of 0 makes transmissionWithCLBeacon return null for this beacon.
        mRssi = 0;

        // The map id is cast to int and formatted as a decimal string, e.g. 12.0 becomes "12".
        location = new PMPLocation(visibleBaseDevice.getX(), visibleBaseDevice.getY(), visibleBaseDevice.getZ(), String.format("%d", (int)visibleBaseDevice.getMapId()));
        beaconType = (int)visibleBaseDevice.getMapDeviceTypeId();
        threshold = visibleBaseDevice.getThreshold();
        // With no device options, outdoorPathRatio stays 0.0 and outdoorPath stays null.
        if (visibleBaseDevice.getDeviceOptions()!= null) {
            if (visibleBaseDevice.getDeviceOptions().getOutdoorPathRatio() != null) {
                try {
                    // A value that does not parse leaves outdoorPathRatio at 0.0.
                    outdoorPathRatio = Double.valueOf(visibleBaseDevice.getDeviceOptions().getOutdoorPathRatio());
                } catch (NumberFormatException e) {
                    // Intentionally Left Blank
                }
            }
            outdoorPath = visibleBaseDevice.getDeviceOptions().getNearbyOutdoorNodes();
        }

        this.mapScaleRatio = mapScaleRatio;
    }

    /**
     * Same as the constructor above, except that beaconType comes from the argument instead of the
     * device's map device type.
     */
    public PMPBeacon(BaseDevices visibleBaseDevice, String uuid, int beaconType, double mapScaleRatio) {
        super();

        mIdentifiers.add(Identifier.parse(uuid));
        mIdentifiers.add(Identifier.fromInt((int)visibleBaseDevice.getMajorNo()));
        mIdentifiers.add(Identifier.fromInt(0));

        mRssi = 0;

        location = new PMPLocation(visibleBaseDevice.getX(), visibleBaseDevice.getY(), visibleBaseDevice.getZ(), String.format("%d", (int)visibleBaseDevice.getMapId()));
        this.beaconType = beaconType;
        threshold = visibleBaseDevice.getThreshold();
        if (visibleBaseDevice.getDeviceOptions()!= null) {
            if (visibleBaseDevice.getDeviceOptions().getOutdoorPathRatio() != null) {
                try {
                    outdoorPathRatio = Double.valueOf(visibleBaseDevice.getDeviceOptions().getOutdoorPathRatio());
                } catch (NumberFormatException e) {
                    // Intentionally Left Blank
                }
            }
            outdoorPath = visibleBaseDevice.getDeviceOptions().getNearbyOutdoorNodes();
        }

        this.mapScaleRatio = mapScaleRatio;
    }

    /**
     * Decodes the secured major: id3 packs the key index (bits 12-15),
     * the battery level (bits 8-11) and a CRC-8 checksum (bits 0-7).
     */
    public PMPBeacon(Beacon decryptedBeacon) {
        super(decryptedBeacon);
        // Named secureMinor but read from id2, the slot that getMajorIntValue returns and that
        // this constructor overwrites.
        int secureMinor    = decryptedBeacon.getId2().toInt();
        int secrcint       = decryptedBeacon.getId3().toInt();
        // Keeps only the low 16 bits.
        int realMinor      = (secureMinor) & 0xffff;
        int keyIndex       = (secrcint >> 12) & 0xf;
        batteryLevel       = (secrcint >> 8) & 0xf;
        int checksum       = secrcint & 0xff;
        // Key index 0 means no encoding: id2 is written back unchanged and the checksum is not
        // checked.
        if (keyIndex == 0) {
            mIdentifiers.set(1, Identifier.fromInt(secureMinor));
        } else {
            long checkCode = checksum & 0xFF;
            // The CRC covers 24 bits: key index in bits 20-23, battery in 16-19, realMinor in
            // 0-15. E.g. keyIndex 3, battery 10 and realMinor 0x1234 give 0x3A1234, so crc8Bit
            // hashes the bytes 0x3A, 0x12, 0x34 and compares the result with the low byte of id3.
            if ( crc8Bit( (batteryLevel << 16) | (keyIndex << 20) | realMinor,24) == (checkCode)) {
                mIdentifiers.set(1, Identifier.fromInt(realMinor^keyStore[keyIndex]));
            } else {
                // A failed checksum sets id2 to 0, so this beacon matches only records whose major
                // is 0.
                mIdentifiers.set(1, Identifier.fromInt(0));
            }
        }
    }

    private native PMPBeacon decryptBeacon(Beacon beacon);

    /**
     * Finds the first beacon in LocationTracker's list with the same major; if one is found, its
     * map data is copied into clBeacon, which is then returned, otherwise null.
     */
    static PMPBeacon findBeaconByCLBeacon(final PMPBeacon clBeacon) {

            PMPBeacon pmpBeacon = (PMPBeacon) CollectionUtils.find(LocationTracker.getInstance().beacons,
                    new Predicate() {
                        public boolean matchesMajor(PMPBeacon beacon) {
                            return (beacon.getMajorIntValue() == clBeacon.getMajorIntValue());
                        }

                        @Override
                        public boolean evaluate(Object object) {
                            return matchesMajor((PMPBeacon) object);
                        }
                    }

            );

        if (pmpBeacon != null) {
            return clBeacon.combineWithLocation(pmpBeacon);
        }
        return null;
    }

    public static PMPBeacon transmissionWithCLBeacon(PMPBeacon beacon) {

        // A zero RSSI gives null without searching the tracker's list.
        if (beacon.getRssi() == 0) {
            return null;
        }

        return findBeaconByCLBeacon(beacon);
    }

    /**
     * Assigns references, so this beacon and the source share the same PMPLocation and outdoor
     * path list; returns this so that calls can be chained.
     */
    public PMPBeacon combineWithLocation(PMPBeacon visiblePMPBeacon) {
        this.location = visiblePMPBeacon.getLocation();
        this.beaconType = visiblePMPBeacon.getBeaconType();
        this.threshold = visiblePMPBeacon.getThreshold();
        this.mapScaleRatio = visiblePMPBeacon.getMapScaleRatio();
        this.outdoorPathRatio = visiblePMPBeacon.getOutdoorPathRatio();
        this.outdoorPath = visiblePMPBeacon.getOutdoorPath();
        return this;
    }
    /**
     * Splits the low length/8 bytes of input, most significant first, e.g. length 24 with 0x3A1234
     * gives [0x3A, 0x12, 0x34]; bits above those bytes are ignored.
     */
    int crc8Bit(int input, int length) {
        int bytelength = length/8;
        int arr[] = new int[bytelength];
        for (int i = 0;i < bytelength; i++) {
            arr[i] = (input>>((bytelength-i-1)*8))&0xff;
        }
        return crc8_arr(arr,bytelength);
    }
    /**
     * Starts at 0 and replaces the checksum with a table entry for each byte, so the result is
     * always one of the table's values.
     */
    int crc8_arr(int ucData[], int length) {
        int checkSum= 0x00;
        int i;
        for (i=0;i<length;i++) {
            checkSum = crcTable[ checkSum ^ ucData[i] ];
        }
        return( checkSum );
    }
    /**
     * Getter for the battery level
     *
     * @return Int value of the battery level
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Getter for the PMP beacon type
     *
     * @return beacon type
     */
    public int getBeaconType() {
        return beaconType;
    }

    /**
     * Getter for the location
     *
     * @return location
     */
    public PMPLocation getLocation() {
        return location;
    }

    /**
     * Getter for the major (Major as Int)
     *
     * @return int value of the major
     */
    public int getMajorIntValue() {
        // Major is id2, the identifier set from the device's major or rewritten by the decoding
        // constructor.
        return getId2().toInt();
    }

    /**
     * Getter for the map scale ratio
     *
     * @return map scale ratio
     */
    public double getMapScaleRatio() {
        return mapScaleRatio;
    }

    /**
     * Getter for the minor (Minor as Int)
     *
     * @return int value of the minor
     */
    public int getMinorIntValue() {
        // Minor is id3: 0 for beacons built from BaseDevices, and the packed key, battery and
        // checksum word for scanned ones.
        return getId3().toInt();
    }

    /**
     * Getter for the outdoor path
     * @return a list of the outdoor path points
     */
    public List<PointF> getOutdoorPath(){
        return outdoorPath;
    }

    /**
     * Getter for the outdoor path ratio
     * @return outdoor path ratio
     */
    public double getOutdoorPathRatio() {
        return outdoorPathRatio;
    }

    /**
     * Getter for the RSSI
     *
     * @return int value of the RSSI
     */
    public int getRssiIntValue() {
        return getRssi();
    }

    /**
     * Getter for the scale distance
     *
     * @return double value of the scale distance
     */
    public double getScaleDistance() {
        // Converts the estimated distance with the map scale ratio, e.g. 2.5 × 10 = 25; with the
        // ratio left at 0 the result is 0.
        return this.getDistance() * mapScaleRatio;

    }

    /**
     * Getter for the threshold
     *
     * @return threshold
     */
    public double getThreshold() {
        return threshold;
    }

    /**
     * Getter for usingForTrilateration
     */
    public boolean getUsingForTrilateration() {
        return usingForTrilateration;
    }

    /**
     * Predicate matching beacons with the same major
     *
     * @return major predicate
     */
    public java.util.function.Predicate<PMPBeacon> majorEqualsTo() {

        // Compares each tested beacon's major with this beacon's major at test time.
        return new java.util.function.Predicate<PMPBeacon>() {

            public boolean matchesMajor(final PMPBeacon beacon) {
                return beacon.getMajorIntValue() == getMajorIntValue();
            }

            @Override
            public boolean test(PMPBeacon object) {
                return matchesMajor(object);
            }
        };
    }

    /**
     * Setter for the batteryLevel
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Setter for the PMP beacon type
     */
    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    /**
     * Setter for the location
     */
    public void setLocation(PMPLocation location) {
        this.location = location;
    }

    /**
     * Setter for the map scale ratio
     */
    public void setMapScaleRatio(double mapScaleRatio) {
        this.mapScaleRatio = mapScaleRatio;
    }

    /**
     * Setter for the outdoor path
     */
    public void setOutdoorPath(List<PointF> outdoorPath) {
        this.outdoorPath = outdoorPath;
    }

    /**
     * Setter for the outdoor path ratio
     */
    public void setOutdoorPathRatio(double outdoorPathRatio) {
        this.outdoorPathRatio = outdoorPathRatio;
    }

    /**
     * Setter for the threshold
     */
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Setter for the usingForTrilateration
     */
    public void setUsingForTrilateration(boolean usingForTrilateration) {
        this.usingForTrilateration = usingForTrilateration;
    }

    /**
     * Default string representation of the Beacon
     *
     * @return Default string representation of the Beacon
     */
    @Override
    public String toString() {
        return "{" +
                getId1() + " :" +
                ", major=" + getId2() +
                ", minor=" + getId3() +
                ", RSSI "  + getRssi() +
                ", accuracy " + getDistance() +
                "}";
    }

    /**
     * Predicate matching beacons with the same UUID
     *
     * @return uuid predicate
     */
    public java.util.function.Predicate<PMPBeacon> uuidEqualsTo() {
        return new java.util.function.Predicate<PMPBeacon>() {

            public boolean matchesUuid(final PMPBeacon beacon) {
                // Compares the UUIDs by their string forms, not by Identifier equality.
                return beacon.getId1().toString().equals(getId1().toString());
            }

            @Override
            public boolean test(PMPBeacon object) {
                return matchesUuid(object);
            }
        };
    }


    /**
     * Declared as Creator<Beacon> but builds PMPBeacon instances, so unparceling goes through the
     * Parcel constructor and restores the subclass fields.
     */
    public static final Creator<Beacon> CREATOR =
            new Creator<Beacon>() {

                public PMPBeacon readBeacon(Parcel parcel) {
                    return new PMPBeacon(parcel);
                }

                public PMPBeacon[] createBeaconArray(int size) {
                    return new PMPBeacon[size];
                }

                public PMPBeacon createFromParcel(Parcel in) {
                    return readBeacon(in);
                }

                public PMPBeacon[] newArray(int size) {
                    return createBeaconArray(size);
                }


            };
}
