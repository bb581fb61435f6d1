/*
 * Holds at most one record per tag id for a single channel number. addRecord stamps the set's
 * channel onto each record and replaces any earlier record with the same tag id. equals treats two
 * sets as equal when channel and size match and when every record of the other set equals the
 * record stored here under its tag id, skipping tags that ExifReader.isExcludedTag flags.
 */
package com.a;

import java.util.HashMap;
import java.util.Map;

class KeyedRecordSet {
    private static final int[] indexes = new int[]{0, 1, 2, 3, 4};
    private final Map<Short, ExifOrientation> records = new HashMap();
    private int counter = 0;
    private final int channel;

    KeyedRecordSet(int channel) {
        this.channel = channel;
    }

    protected static int[] getIndexes() {
        return indexes;
    }

    /**
     * Returns the record displaced under the same tag id, or null when the id was new.
     */
    protected ExifOrientation addRecord(ExifOrientation record) {
        record.setChannel(this.channel);
        return this.records.put(record.getTagId(), record);
    }

    protected ExifOrientation getRecord(short tagId) {
        return this.records.get(tagId);
    }

    /**
     * The order follows HashMap iteration, so it is not insertion order.
     */
    protected ExifOrientation[] getRecords() {
        return this.records.values().toArray(new ExifOrientation[this.records.size()]);
    }

    protected int getChannel() {
        return this.channel;
    }

    protected int size() {
        return this.records.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            if (obj instanceof KeyedRecordSet) {
                KeyedRecordSet other = (KeyedRecordSet) obj;
                if (other.getChannel() == this.channel && other.size() == this.size()) {
                    ExifOrientation[] otherRecords = other.getRecords();
                    int count = otherRecords.length;

                    for (int i = 0; i < count; ++i) {
                        ExifOrientation record = otherRecords[i];
                        if (!ExifReader.isExcludedTag(record.getTagId()) && !record.equals(this.records.get(record.getTagId()))) {
                            return false;
                        }
                    }

                    return true;
                }
            }

            return false;
        }
    }
}
