/*
 * Builder helpers for a one-field table holding a string offset; MessageHandler uses it as the
 * extra part of a request, carrying the caller's tag.
 */
package com.rennovex.andisplay.android.net.message;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

@SuppressWarnings ("unused")
public final class StringPayload extends Table {

    static public void addValue(FlatBufferBuilder builder, int value) {
        // The offset must come from a string created before startTable.
        builder.addOffset(0, value, 0);
    }

    static public void startTable(FlatBufferBuilder builder) {
        builder.startObject(1);
    }

    static public int endTable(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
