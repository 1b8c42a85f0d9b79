/*
 * Writes a three-slot FlatBuffers table with an int count, a status byte and an offset to data,
 * between startResponse and endResponse.
 */
package com.rennovex.andisplay.android.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public final class Response extends Table {
    public static void startResponse(FlatBufferBuilder builder) {
        builder.startObject(3);
    }

    public static void addCount(FlatBufferBuilder builder, int count) {
        builder.addInt(0, count, 0);
    }

    public static void addStatus(FlatBufferBuilder builder, byte status) {
        builder.addByte(1, status, 0);
    }

    /**
     * The data object must already be built before startResponse, because only its offset is
     * stored.
     */
    public static void addData(FlatBufferBuilder builder, int dataOffset) {
        builder.addOffset(2, dataOffset, 0);
    }

    public static int endResponse(FlatBufferBuilder builder) {
        int o = builder.endObject();
        return o;
    }
}
