/*
 * Builds a FlatBuffers table with no fields. Calling startEmpty and then endEmpty returns the
 * offset of an empty object.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class Empty extends Table {

  public static int endEmpty(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }

  public static void startEmpty(FlatBufferBuilder builder) { builder.startObject(0); }
}
