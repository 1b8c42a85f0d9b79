/*
 * Builds a FlatBuffers table with one int field, count, in slot 0. Call startCounter, then
 * addCount, then endCounter, which returns the finished table's offset.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class Counter extends Table {

  public static void addCount(FlatBufferBuilder builder, int Count) { builder.addInt(0, Count, 0); }
  public static int endCounter(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }

  public static void startCounter(FlatBufferBuilder builder) { builder.startObject(1); }
}
