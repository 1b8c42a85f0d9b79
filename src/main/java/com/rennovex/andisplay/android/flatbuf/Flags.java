/*
 * Builds a two-slot FlatBuffers table that holds one flag byte in slot 0, called as startFlags,
 * addFlag, then endFlags. A flag of 0 equals the default and is not stored.
 */
package com.rennovex.andisplay.android.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public final class Flags extends Table {
  public static void startFlags(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addFlag(FlatBufferBuilder builder, byte flag) { builder.addByte(0, flag, 0); }
  public static int endFlags(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
