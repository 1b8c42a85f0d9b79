/*
 * Builds a one-field FlatBuffers table whose slot 0 holds an offset to another object. That object
 * must be finished before startHolder is called.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class Holder extends Table {

  public static void addItem(FlatBufferBuilder builder, int ItemOffset) { builder.addOffset(0, ItemOffset, 0); }
  public static int endHolder(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }

  public static void startHolder(FlatBufferBuilder builder) { builder.startObject(1); }
}
