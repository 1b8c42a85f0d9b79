/*
 * Reads and builds a four-field FlatBuffers table: a kind byte in slot 0, a data offset in slot 1,
 * a flag byte in slot 2 and an extra offset in slot 3. Readers wrap a buffer with getRootAsMessage
 * and then use the getters. Writers call startMessage, the add methods, then endMessage.
 */
package com.rennovex.andisplay.android.h;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Message，消息对象；Kind，消息数据类型，Data，消息数据对象
 */
public final class Message extends Table {
    public static Message getRootAsMessage(ByteBuffer _bb) {
        return getRootAsMessage(_bb, new Message());
    }

    public static Message getRootAsMessage(ByteBuffer _bb, Message obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The four bytes at the buffer's position hold the table's offset relative to that
        // position. For example, position 0 holding 12 puts the table at 12. Little-endian order
        // is set first because FlatBuffers data is stored that way.
        return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    public void reset(int i, ByteBuffer bb) {
        bb_pos = i;
        this.bb = bb;
    }

    public byte getFlag() {
        int o = __offset(8);
        // A field that is absent from the vtable gives offset 0, and the getter returns the
        // default 0.
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    public Message init(int _i, ByteBuffer _bb) {
        reset(_i, _bb);
        return this;
    }

    public Table getExtra(Table obj) {
        int o = __offset(10);
        return o != 0 ? __union(obj, o) : null;
    }

    public static void startMessage(FlatBufferBuilder builder) {
        builder.startObject(4);
    }

    public byte getKind() {
        int o = __offset(4);
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    public static void addFlag(FlatBufferBuilder builder, byte Flag) {
        builder.addByte(2, Flag, 0);
    }

    /**
     * Returns null when the field is absent; otherwise it fills the caller's obj in place, so obj
     * must be the table type the data holds.
     */
    public Table getData(Table obj) {
        int o = __offset(6);
        return o != 0 ? __union(obj, o) : null;
    }

    public static void addKind(FlatBufferBuilder builder, byte Kind) {
        builder.addByte(0, Kind, 0);
    }

    public static void addExtra(FlatBufferBuilder builder, int ExtraOffset) {
        builder.addOffset(3, ExtraOffset, 0);
    }

    public static void addData(FlatBufferBuilder builder, int DataOffset) {
        builder.addOffset(1, DataOffset, 0);
    }

    public static int endMessage(FlatBufferBuilder builder) {
        int o = builder.endObject();
        return o;
    }
}
