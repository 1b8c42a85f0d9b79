/*
 * Builds a one-field FlatBuffers table whose slot 0 points at an object that is already finished.
 * Call startLink, addTarget, then endLink to get the offset.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class Link extends Table {

  public static void addTarget(FlatBufferBuilder builder, int TargetOffset) { builder.addOffset(0, TargetOffset, 0); }
  public static int endLink(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }

  public static void startLink(FlatBufferBuilder builder) { builder.startObject(1); }
}
