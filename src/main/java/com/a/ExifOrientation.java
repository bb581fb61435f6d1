package com.a;

/**
 * One EXIF record: a tag id with a whole-number value, in the IFD ("channel") it was read from.
 */
public class ExifOrientation {
    private final short tagId;
    private final int value;
    private int channel;

    ExifOrientation(short tagId, int value) {
        this.tagId = tagId;
        this.value = value;
    }

    public short getTagId() {
        return tagId;
    }

    void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * The value; defaultValue is for records without one, which this reader does not keep.
     */
    public int getValueAsInt(int defaultValue) {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExifOrientation)) {
            return false;
        }
        ExifOrientation other = (ExifOrientation) obj;
        return other.tagId == tagId && other.value == value && other.channel == channel;
    }

    @Override
    public int hashCode() {
        return tagId * 31 + value;
    }
}
