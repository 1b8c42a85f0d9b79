/*
 * Builder helpers for a one-field table holding a string offset; MessageHandler always writes it
 * as the request body, holding an empty string.
 */
package com.rennovex.andisplay.android.net.message;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

@SuppressWarnings ("unused")
public final class TextPayload extends Table {

    static public void addValue(FlatBufferBuilder builder, int value) {
        builder.addOffset(0, value, 0);
    }

    static public void startTable(FlatBufferBuilder builder) {
        builder.startObject(1);
    }

    static public int endTable(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
