/*
 * Read-only view of a FlatBuffers table with name, label and value strings and a byte payload
 * vector. init points it at a table already located in a buffer.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class Record extends Table {
  public void reset(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public Record init(int _i, ByteBuffer _bb) { reset(_i, _bb); return this; }

  public String label() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String value() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public int payloadLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Callers keep j below payloadLength(); an absent payload reads as 0.
   */
  public byte payload(int j) { int o = __offset(8); return o != 0 ? bb.get(__vector(o) + j * 1) : 0; }
}
