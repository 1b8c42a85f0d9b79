/*
 * Reads one byte field, state, which gives 0 when the field is absent.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.Table;

public final class Toggle extends Table {
  public byte state() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
}
