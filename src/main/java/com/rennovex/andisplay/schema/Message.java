/*
 * FlatBuffers reader and builder for a table with a flag byte and a union payload. Reading starts
 * at getRootAsMessage. Building runs start, then addFlag and addPayload, then end, and the payload
 * table has to be finished before start is called.
 */
package com.rennovex.andisplay.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class Message extends Table {
  public static Message getRootAsMessage(ByteBuffer _bb) { return getRootAsMessage(_bb, new Message()); }
  /**
   * Switches the caller's buffer to little-endian, then reads the root offset at the current
   * position and adds that position to it to locate the table.
   */
  public static Message getRootAsMessage(ByteBuffer _bb, Message obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public Message init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public byte getFlag() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Table getPayload(Table obj) { int o = __offset(6); return o != 0 ? __union(obj, o) : null; }

  public static void start(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addFlag(FlatBufferBuilder builder, byte flag) { builder.addByte(0, flag, 0); }
  public static void addPayload(FlatBufferBuilder builder, int offset) { builder.addOffset(1, offset, 0); }
  public static int end(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
