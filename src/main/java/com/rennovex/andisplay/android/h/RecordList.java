/*
 * Starts and reads a FlatBuffers table holding one vector of Record tables. record(j) follows the
 * j-th 4-byte offset in that vector to its Record.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class RecordList extends Table {

  public static void startRecordList(FlatBufferBuilder builder) { builder.startObject(1); }
  public Record record(int j) { return record(new Record(), j); }
  /**
   * Reuses obj instead of allocating a new one, and returns null when the vector is absent.
   */
  public Record record(Record obj, int j) { int o = __offset(4); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int recordLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static int endRecordList(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
