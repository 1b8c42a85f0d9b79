/*
 * Builds a FlatBuffers table of three int fields in slots 0 to 2. The add calls between startStats
 * and endStats may come in any order, and a value of 0 matches the default.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class Stats extends Table {

  public static void addFirst(FlatBufferBuilder builder, int First) { builder.addInt(0, First, 0); }

  public static void startStats(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addThird(FlatBufferBuilder builder, int Third) { builder.addInt(2, Third, 0); }
  public static int endStats(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }

  public static void addSecond(FlatBufferBuilder builder, int Second) { builder.addInt(1, Second, 0); }
}
