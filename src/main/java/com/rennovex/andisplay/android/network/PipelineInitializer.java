/*
 * Builds each new channel's pipeline: idle detection, inbound length-prefixed framing, outbound
 * framing by ByteBufferEncoder, then the shared ConnectionHandler.
 */
package com.rennovex.andisplay.android.network;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class PipelineInitializer extends ChannelInitializer<SocketChannel> {

    private ConnectionHandler connectionHandler;

	public PipelineInitializer(ConnectionHandler handler) {
		
        this.connectionHandler = handler;
	}

	@Override
	protected void initChannel(SocketChannel channel) {
		ChannelPipeline pipeline = channel.pipeline();
		pipeline.addLast("ping", new IdleStateHandler(25, 15, 10, TimeUnit.SECONDS));
		// Frames up to 1048576 bytes by a 4-byte length at offset 0 that counts only the body, and
		// strips those 4 bytes.
		pipeline.addLast(new LengthFieldBasedFrameDecoder(1048576, 0, 4, 0, 4));
        // Placed before the handler, since writes through the handler's context travel toward the
        // head and must pass it.
        pipeline.addLast(new ByteBufferEncoder());
		pipeline.addLast(connectionHandler);

	}

}
