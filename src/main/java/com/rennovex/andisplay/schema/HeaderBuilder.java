package com.rennovex.andisplay.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public final class HeaderBuilder extends Table {
  /**
   * Reserves two field slots. Call addFlag and addValue only between start and end.
   */
  public static void start(FlatBufferBuilder builder) { builder.startObject(2); }
  /**
   * A value equal to the default 0 is not written unless the builder forces defaults, so readers
   * see the default instead.
   */
  public static void addFlag(FlatBufferBuilder builder, byte flag) { builder.addByte(0, flag, 0); }
  public static void addValue(FlatBufferBuilder builder, int value) { builder.addInt(1, value, 0); }
  /**
   * Returns the table offset that a parent adds, e.g. as the payload of Message.
   */
  public static int end(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
