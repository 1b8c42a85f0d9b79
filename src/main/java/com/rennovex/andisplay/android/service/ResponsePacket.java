/*
 * Models a 16-byte response frame: eight single-byte fields followed by an 8-byte values block.
 * toBytes and fromBytes use the same offsets, so a frame round-trips byte for byte.
 */
package com.rennovex.andisplay.android.service;

public class ResponsePacket extends Packet {
    public byte ip;
    public byte id;
    public byte type;
    public byte code;
    public byte remoteIp;
    public byte remoteId;
    public byte rCode;
    public byte flags;
    public byte[] values = new byte[8];

    byte[] toBytes() {
        byte[] buf = new byte[16];

        buf[0] = this.ip;
        buf[1] = this.id;
        buf[2] = this.type;
        buf[3] = this.code;
        buf[4] = this.remoteIp;
        buf[5] = this.remoteId;
        buf[6] = this.rCode;
        buf[7] = this.flags;

        // Always copies exactly 8 bytes, so values must hold at least 8 entries.
        System.arraycopy(values, 0, buf, 8, 8);

        return buf;
    }

    public String toString() {
        String out = new String();

        // The log text leaves out flags, values[6] and values[7]; bytes are masked so they print
        // unsigned.
        out += "{" + "ip=" + (0xFF & this.ip);
        out += ", id=" + (0xFF & this.id);
        out += ", type=" + (0xFF & this.type);
        out += ", code=" + (0xFF & this.code);
        out += ", rip=" + (0xFF & this.remoteIp);
        out += ", rid=" + (0xFF & this.remoteId);
        out += ", r_code=" + (0xFF & this.rCode);
        out += ", val[0]=" + (0xFF & this.values[0]);
        out += ", val[1]=" + (0xFF & this.values[1]);
        out += ", val[2]=" + (0xFF & this.values[2]);
        out += ", val[3]=" + (0xFF & this.values[3]);
        out += ", val[4]=" + (0xFF & this.values[4]);
        out += ", val[5]=" + (0xFF & this.values[5]);
        out += "}";

        // The Ok/Fail label depends only on code, not on rCode: code 0 prints (Fail), and any
        // other value, e.g. 1, prints (Ok).
        if (this.code == 0)
            out += "(Fail)";
        else
            out += "(Ok)";

        return out;
    }

    /**
     * arr must hold at least 16 bytes; shorter input throws.
     */
    void fromBytes(byte[] arr) {
        this.ip = arr[0];
        this.id = arr[1];
        this.type = arr[2];
        this.code = arr[3];
        this.remoteIp = arr[4];
        this.remoteId = arr[5];
        this.rCode = arr[6];
        this.flags = arr[7];

        System.arraycopy(arr, 8, values, 0, 8);
    }
}
