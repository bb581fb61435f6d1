package com.a;

import java.io.IOException;

/**
 * Reads the first image directory (IFD0) of the EXIF block of a JPEG: each tag whose value is one
 * BYTE, SHORT or LONG, such as the orientation.
 */
public class ExifReader {
    public static final int TAG_ORIENTATION = 0x0112;

    private static final int TAG_EXIF_IFD = 0x8769;
    private static final int TAG_GPS_IFD = 0x8825;

    private final KeyedRecordSet ifd0 = new KeyedRecordSet(0);

    /**
     * Offsets to other directories say where data lies, not what it is, so comparisons skip them.
     */
    static boolean isExcludedTag(short tagId) {
        return (tagId & 0xffff) == TAG_EXIF_IFD || (tagId & 0xffff) == TAG_GPS_IFD;
    }

    public void readExif(byte[] jpeg) throws IOException {
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            throw new IOException("Not a JPEG");
        }
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xff;
            int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            if (marker == 0xE1 && pos + 10 <= jpeg.length && new String(jpeg, pos + 4, 4, "ISO-8859-1").equals("Exif")) {
                readTiff(jpeg, pos + 10, pos + 2 + length);
                return;
            }
            if (marker == 0xDA) {
                return;
            }
            pos += 2 + length;
        }
    }

    private void readTiff(byte[] data, int start, int end) throws IOException {
        if (start + 8 > end || end > data.length) {
            throw new IOException("Short EXIF block");
        }
        boolean little = data[start] == 'I';
        int ifd = start + readInt(data, start + 4, 4, little);
        if (ifd + 2 > end) {
            throw new IOException("Bad IFD offset");
        }
        int count = readInt(data, ifd, 2, little);
        for (int i = 0; i < count && ifd + 2 + i * 12 + 12 <= end; i++) {
            int entry = ifd + 2 + i * 12;
            int tag = readInt(data, entry, 2, little);
            int type = readInt(data, entry + 2, 2, little);
            int size = type == 1 ? 1 : type == 3 ? 2 : type == 4 ? 4 : 0;
            if (size > 0 && readInt(data, entry + 4, 4, little) == 1) {
                ifd0.addRecord(new ExifOrientation((short) tag, readInt(data, entry + 8, size, little)));
            }
        }
    }

    private static int readInt(byte[] data, int offset, int size, boolean little) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            int b = data[offset + (little ? size - 1 - i : i)] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * The record of the tag, or null when the image has none.
     */
    public ExifOrientation getTag(int tagId) {
        return ifd0.getRecord((short) tagId);
    }
}
