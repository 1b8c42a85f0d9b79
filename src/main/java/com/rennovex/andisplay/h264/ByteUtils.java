/*
 * Converts between ints and four raw bytes, reading big-endian from the start of an array and
 * writing little-endian at a given offset.
 */
package com.rennovex.andisplay.h264;

public class ByteUtils {
    /**
     * Reads only data[0] to data[3]; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static int readBigEndianInt(byte[] data) {
        int value = (data[0] & 0xff);
        value = (value << 8) + (data[1] & 0xff);
        value = (value << 8) + (data[2] & 0xff);
        value = (value << 8) + (data[3] & 0xff);
        return value;
    }

    public static void writeLittleEndianInt(int value, byte[] buf, int offset) {
        buf[offset + 0] = (byte)(value & 0xff);
        buf[offset + 1] = (byte)((value >> 8) & 0xff);
        buf[offset + 2] = (byte)((value >> 16) & 0xff);
        buf[offset + 3] = (byte)((value >> 24) & 0xff);
    }

}
