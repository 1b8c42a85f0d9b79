/*
 * Read-only view of a FlatBuffers table with four fields in slots 0 to 3. A field missing from the
 * buffer reads as 0 or null.
 */
package com.rennovex.andisplay.android.flatbuf;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public final class DeviceInfo extends Table {
  public int sequence() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String name() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public int fileCount() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String groupId() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
}
