/*
 * Builds the pipeline of each new socket channel. Inbound bytes pass the idle-state handler, then
 * the length-field frame decoder, then the shared MessageHandler. Writes made from
 * MessageHandler's context travel back toward the head through ByteBufferEncoder.
 */
package com.rennovex.andisplay.android.net;

import com.rennovex.andisplay.android.network.ByteBufferEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class PipelineInitializer extends ChannelInitializer<SocketChannel> {

    private MessageHandler handler;

    public PipelineInitializer(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    protected void initChannel(SocketChannel channel) {
        ChannelPipeline pipeline = channel.pipeline();

        // Fires IdleStateEvents after 25 s without reads, 15 s without writes or 10 s without
        // either.
        pipeline.addLast("ping", new IdleStateHandler(
                25L,
                15L,
                10L,
                TimeUnit.SECONDS));

        // Reads a 4-byte big-endian length at offset 0 and strips it: a prefix of 20 yields a
        // 20-byte frame; lengths above 1 MiB raise TooLongFrameException.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(
                1024 * 1024,
                0,
                4,
                0,
                4));

        // out
        pipeline.addLast(new ByteBufferEncoder());

        pipeline.addLast(handler);
    }
}
