/*
 * Converts between ints and 4-byte arrays in little- or big-endian order. Every method needs four
 * readable or writable bytes from its start index.
 */
package com.rennovex.andisplay.android.network2;

public class ByteUtils {

    /**
     * 以小端模式将byte[]转成int
     */
    public static int readIntLE(byte[] src) {
        // Bytes are folded from src[3] down to src[0], so src[0] lands in the low byte. For
        // example, {0x01, 0x02, 0, 0} gives 513, the same as readIntLE(src, 0).
        int value = 0;
        value = (src[3] & 0xFF) + value;
        value = (src[2] & 0xFF) + (value << 8);
        value = (src[1] & 0xFF) + (value << 8);
        value = (src[0] & 0xFF) + (value << 8);
        return value;
    }

    public static int readIntLE(byte[] src, int pos) {
        return src[pos + 0] & 0xFF | (src[pos + 1] & 0xFF) << 8 | (src[pos + 2] & 0xFF) << 16 | (src[pos + 3] & 0xFF) << 24;
    }

    /**
     * 以小端模式将int写入byte[]
     */
    public static void writeIntLE(int value, byte[] dest, int pos) {
        dest[pos + 0] = (byte) ((value) & 0xFF);
        dest[pos + 1] = (byte) ((value >> 8) & 0xFF);
        dest[pos + 2] = (byte) ((value >> 16) & 0xFF);
        dest[pos + 3] = (byte) ((value >> 24) & 0xFF);
    }

    public static void writeIntBE(int value, byte[] dest, int pos) {
        // Most significant byte first: 513 is written as 0, 0, 0x02, 0x01.
        dest[pos + 0] = (byte) ((value >> 24) & 0xFF);
        dest[pos + 1] = (byte) ((value >> 16) & 0xFF);
        dest[pos + 2] = (byte) ((value >> 8) & 0xFF);
        dest[pos + 3] = (byte) ((value) & 0xFF);
    }
}
