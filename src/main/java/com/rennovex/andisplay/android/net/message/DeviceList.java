/*
 * FlatBuffers table accessor for a device report: a vector of address strings plus host name and
 * device id strings, filled in by ResponseCmd.getExtra.
 */
package com.rennovex.andisplay.android.net.message;

import com.google.flatbuffers.Table;

@SuppressWarnings ("unused")
public final class DeviceList extends Table {

    public String getAddress(int j) {
        int o = __offset(4);
        // Each vector element is a 4-byte offset to a string, so index j reads at vector start
        // plus j*4, for example 8 for j = 2.
        return o != 0 ? __string(__vector(o) + j * 4) : null;
    }

    public int getAddressCount() {
        int o = __offset(4);
        return o != 0 ? __vector_len(o) : 0;
    }

    public String getHostName() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getDeviceId() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }
}
