/*
 * FlatBuffers table used for both directions of the protocol, with the field slots cmd 0, body 1,
 * tag 2 and extra 3. Static methods write it in a builder between startTable and endTable;
 * instance getters read it from a received buffer after fromBuffer wraps it.
 */
package com.rennovex.andisplay.android.net.message;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings ("unused")
public final class ResponseCmd extends Table {

    static public ResponseCmd fromBuffer(ByteBuffer _bb) {
        ResponseCmd obj = new ResponseCmd();
        initFromBuffer(_bb, obj);
        return obj;
    }

    public void setBuffer(int i, ByteBuffer buffer) {
        bb_pos = i;
        bb = buffer;
    }

    static public ResponseCmd initFromBuffer(ByteBuffer _bb, ResponseCmd obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The first 4 bytes at the buffer position are the root offset; adding the position gives
        // the table start. Little-endian order is required by the FlatBuffers format.
        obj.wrap((_bb.getInt(_bb.position()) + _bb.position()), _bb);
        return obj;
    }

    public byte getTag() {
        // Field slot n sits at vtable offset 4 + 2n: cmd 4, body 6, tag 8, extra 10.
        int o = __offset(8);
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    public ResponseCmd wrap(int i, ByteBuffer buffer) {
        setBuffer(i, buffer);
        return this;
    }

    public Table getExtra(Table obj) {
        int o = __offset(10);
        // Fills the caller's table object in place and returns it, or returns null when the field
        // is absent, leaving obj unpositioned.
        return o != 0 ? __union(obj, o) : null;
    }

    static public void startTable(FlatBufferBuilder builder) {
        // Reserves four field slots, matching the ids 0 to 3 used by the add methods.
        builder.startObject(4);
    }

    public byte getCmd() {
        int o = __offset(4);
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    static public void addTag(FlatBufferBuilder builder, byte tag) {
         // Values equal to the default 0 are not written, and the getter reads a missing field
         // back as 0.
         builder.addByte(2, tag, 0);
    }

    public Table getBody(Table obj) {
        int o = __offset(6);
        return o != 0 ? __union(obj, o) : null;
    }

    static public void addCmd(FlatBufferBuilder builder, byte cmd) {
         builder.addByte(0, cmd, 0);
    }

    static public void addExtra(FlatBufferBuilder builder, int extraOffset) {
        builder.addOffset(3, extraOffset, 0);
    }

    static public void addBody(FlatBufferBuilder builder, int bodyOffset) {
        builder.addOffset(1, bodyOffset, 0);
    }

    static public int endTable(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
