package com.rennovex.andisplay.schema;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public final class Header extends Table {
  /**
   * Reads field 0 the same way Message.getFlag does, and yields 0 when the field is absent.
   */
  public byte getFlag() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
}
