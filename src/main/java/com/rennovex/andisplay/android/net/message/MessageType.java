/*
 * FlatBuffers table with one byte field, read from ResponseCmd's body union.
 */
package com.rennovex.andisplay.android.net.message;

import com.google.flatbuffers.Table;

@SuppressWarnings ("unused")
public final class MessageType extends Table {

    public byte getType() {
        int o = __offset(4);
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }
}
