/*
 * Wraps a fixed-size byte array whose toString prints each signed byte after a space, e.g. " 1
 * -1".
 */
package com.rennovex.andisplay.android.service;

public class ByteArray {
    public byte[] bytes;

    public ByteArray(int size) {
        this.bytes = new byte[size];
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (byte i : this.bytes) {
            sb.append(" ").append(i);
        }

        return sb.toString();
    }
}
