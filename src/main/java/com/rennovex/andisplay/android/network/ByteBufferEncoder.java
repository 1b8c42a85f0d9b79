/*
 * Frames each outgoing ByteBuffer with a 4-byte length before its bytes, the prefix the frame
 * decoder in PipelineInitializer expects.
 */
package com.rennovex.andisplay.android.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

public class ByteBufferEncoder extends MessageToByteEncoder<ByteBuffer> {

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuffer bb, ByteBuf out) {
        // Only unread bytes count; position 16 and limit 64 give 48.
        int length = bb.limit() - bb.position();
        out.writeInt(length);
        out.writeBytes(bb);
    }
}
