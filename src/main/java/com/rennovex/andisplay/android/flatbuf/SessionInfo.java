/*
 * Read-only view of a table with a long length and a string label. Missing fields read as 0L and
 * null.
 */
package com.rennovex.andisplay.android.flatbuf;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public final class SessionInfo extends Table {
  public long length() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public String label() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
}
