/*
 * Models a fixed 16-byte request frame: four header bytes (ip, id, type, code) followed by a
 * 12-byte value payload. toBytes writes the fields in that order and fromBytes reads the same
 * layout back, so for a 16-byte input the two undo each other. The code byte holds one of the
 * REQUEST_ constants, and toString maps it back to its name for logging.
 */
package com.rennovex.andisplay.android.service;

public class RequestPacket extends Packet {
    public byte ip;
    public byte id;
    public byte type;
    public byte code;
    /**
     * The payload is 12 bytes so that, after the four header bytes, a frame is exactly 16 bytes;
     * toBytes copies value.length bytes, so a longer array assigned here overflows the buffer and
     * throws.
     */
    public byte[] value = new byte[12];

    /**
     * Request codes run consecutively from 0x00 to 0x17; a code outside that range still
     * serializes, but toString gives it no name.
     */
    public static final byte REQUEST_PING                  = 0x00;
    public static final byte REQUEST_SEND                  = 0x01;
    public static final byte REQUEST_STOP                  = 0x02;
    public static final byte REQUEST_GET_ONLINE_STATUS     = 0x03;
    public static final byte REQUEST_GET_AMOUNT_TRANSMITTER = 0x04;
    public static final byte REQUEST_GET_IP_OF_TRANSMITTER  = 0x05;
    public static final byte REQUEST_GET_AMOUNT_DISPLAY     = 0x06;
    public static final byte REQUEST_GET_IP_OF_DISPLAY      = 0x07;
    public static final byte REQUEST_FORCE_SEND             = 0x08;
    public static final byte REQUEST_GET_DEV_STATUS         = 0x09;
    public static final byte REQUEST_GET_HOST_IP            = 0x0A;
    public static final byte REQUEST_SET_HOST               = 0x0B;
    public static final byte REQUEST_SET_TOUCH              = 0x0C;
    public static final byte REQUEST_SET_DISPLAY_SIZE       = 0x0D;
    public static final byte REQUEST_GET_APP_VERSION        = 0x0E;
    public static final byte REQUEST_SET_DEV_NAME           = 0x0F;
    public static final byte REQUEST_ADD_DEV_NAME_TAIL      = 0x10;
    public static final byte REQUEST_SET_TOUCH_MODE         = 0x11;
    public static final byte REQUEST_GESTURE                = 0x12;
    public static final byte REQUEST_GET_HOST_TYPE          = 0x13;
    public static final byte REQUEST_SYNC_CLIENT_TYPE          = 0x14;
    public static final byte REQUEST_SYNC_CLIENT_VERSION          = 0x15;
    public static final byte REQUEST_SYNC_CLIENT_CODE          = 0x16;
    public static final byte REQUEST_GET_APP_ADDRESS = 0x17;

    /**
     * Returns a new 16-byte array on each call; if value is shorter than 12, the trailing bytes
     * stay zero.
     */
    public byte[] toBytes() {
        byte[] buf = new byte[16];

        buf[0] = ip;
        buf[1] = id;
        buf[2] = type;
        buf[3] = code;

        System.arraycopy(this.value, 0, buf, 4, this.value.length);

        return buf;
    }

    public String toString() {
        String out = new String();

        // Masking with 0xFF prints each byte as unsigned, e.g. a stored -1 prints as 255.
        out += "{" + "ip=" + (0xFF & this.ip);
        out += ", id=" + (0xFF & this.id);
        out += ", type=" + (0xFF & this.type);
        out += ", code=" + (0xFF & this.code);
        // Only the first three payload bytes are shown; the other nine are left out of the log
        // text.
        out += ", val[0]=" + (0xFF & this.value[0]);
        out += ", val[1]=" + (0xFF & this.value[1]);
        out += ", val[2]=" + (0xFF & this.value[2]);
        out += "}";

        out += "(";
        // A code that matches no case leaves an empty "()" at the end; e.g. code 0x0C gives
        // "(REQUEST_SET_TOUCH)".
        switch (this.code) {
            case REQUEST_PING:
                out += "REQUEST_PING";
                break;
            case REQUEST_SEND:
                out += "REQUEST_SEND";
                break;
            case REQUEST_STOP:
                out += "REQUEST_STOP";
                break;
            case REQUEST_GET_ONLINE_STATUS:
                out += "REQUEST_GET_ONLINE_STATUS";
                break;
            case REQUEST_GET_AMOUNT_TRANSMITTER:
                out += "REQUEST_GET_AMOUNT_TRANSMITTER";
                break;
            case REQUEST_GET_IP_OF_TRANSMITTER:
                out += "REQUEST_GET_IP_OF_TRANSMITTER";
                break;
            case REQUEST_GET_AMOUNT_DISPLAY:
                out += "REQUEST_GET_AMOUNT_DISPLAY";
                break;
            case REQUEST_GET_IP_OF_DISPLAY:
                out += "REQUEST_GET_IP_OF_DISPLAY";
                break;
            case REQUEST_FORCE_SEND:
                out += "REQUEST_FORCE_SEND";
                break;
            case REQUEST_GET_DEV_STATUS:
                out += "REQUEST_GET_DEV_STATUS";
                break;
            case REQUEST_GET_HOST_IP:
                out += "REQUEST_GET_HOST_IP";
                break;
            case REQUEST_SET_HOST:
                out += "REQUEST_SET_HOST";
                break;
            case REQUEST_SET_TOUCH:
                out += "REQUEST_SET_TOUCH";
                break;
            case REQUEST_SET_DISPLAY_SIZE:
                out += "REQUEST_SET_DISPLAY_SIZE";
                break;
            case REQUEST_GET_APP_VERSION:
                out += "REQUEST_GET_APP_VERSION";
                break;
            case REQUEST_SET_DEV_NAME:
                out += "REQUEST_SET_DEV_NAME";
                break;
            case REQUEST_ADD_DEV_NAME_TAIL:
                out += "REQUEST_ADD_DEV_NAME_TAIL";
                break;
            case REQUEST_SET_TOUCH_MODE:
                out += "REQUEST_SET_TOUCH_MODE";
                break;
            case REQUEST_GESTURE:
                out += "REQUEST_GESTURE";
                break;
            case REQUEST_GET_HOST_TYPE:
                out += "REQUEST_GET_HOST_TYPE";
                break;
            case REQUEST_SYNC_CLIENT_TYPE:
                out += "REQUEST_SYNC_CLIENT_TYPE";
                break;
            case REQUEST_SYNC_CLIENT_VERSION:
                out += "REQUEST_SYNC_CLIENT_VERSION";
                break;
            case REQUEST_SYNC_CLIENT_CODE:
                out += "REQUEST_SYNC_CLIENT_CODE";
                break;
            case REQUEST_GET_APP_ADDRESS:
                out += "REQUEST_GET_APP_ADDRESS";
                break;
        }

        out += ")";

        return out;
    }

    /**
     * Reads the layout that toBytes writes. arr must hold at least 16 bytes, or the indexing or
     * the copy throws, and any bytes past 16 are ignored. The payload is copied into the existing
     * value array.
     */
    void fromBytes(byte[] arr) {
        this.ip = arr[0];
        this.id = arr[1];
        this.type = arr[2];
        this.code = arr[3];

        System.arraycopy(arr, 4, value, 0, 12);
    }
}
