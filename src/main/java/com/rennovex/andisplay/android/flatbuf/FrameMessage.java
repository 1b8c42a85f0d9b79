/*
 * Reads and builds the root FlatBuffers table of a frame: a version byte, a kind byte and a
 * payload table. Building runs startFrameMessage, the add calls, then endFrameMessage. The payload
 * must be finished before startFrameMessage because only its offset is stored here.
 */
package com.rennovex.andisplay.android.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class FrameMessage extends Table {
  public static FrameMessage getRootAsFrameMessage(ByteBuffer _bb) { return getRootAsFrameMessage(_bb, new FrameMessage()); }
  /**
   * Switches the buffer to little-endian, then takes the int at its position as the root table's
   * offset, counted from that position.
   */
  public static FrameMessage getRootAsFrameMessage(ByteBuffer _bb, FrameMessage obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public FrameMessage __assign(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public byte version() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte kind() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Points the caller's table object at the payload. The caller chooses that object's concrete
   * class.
   */
  public Table payload(Table obj) { int o = __offset(8); return o != 0 ? __union(obj, o) : null; }

  public static void startFrameMessage(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addVersion(FlatBufferBuilder builder, byte version) { builder.addByte(0, version, 0); }
  public static void addKind(FlatBufferBuilder builder, byte kind) { builder.addByte(1, kind, 0); }
  public static void addPayload(FlatBufferBuilder builder, int payloadOffset) { builder.addOffset(2, payloadOffset, 0); }
  public static int endFrameMessage(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
