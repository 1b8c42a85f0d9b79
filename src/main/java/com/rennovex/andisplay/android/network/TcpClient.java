package com.rennovex.andisplay.android.network;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import ru.noties.debug.Debug;

/**
 * Netty TCP client. Each connect() builds its own Bootstrap and event loop group on a new thread,
 * so the caller never blocks on the connect.
 */
public class TcpClient {

    // Set on the connect thread and released from the caller's thread.
    private volatile Channel channel;
    private PipelineInitializer handler;
    private Bootstrap bootstrap;
    private ChannelFutureListener connectListener = null;
    private volatile EventLoopGroup group;

    private class ConnectThread extends Thread {

        private ConnectionListener listener;
        private String host;
        private int port;

        public ConnectThread(String host, int port, ConnectionListener listener) {
            this.host = host;
            this.port = port;
            this.listener = listener;
        }

        private void notifyConnected() {
            if (listener != null) {
                listener.onConnected();
            }
        }

        private void notifyDisconnected() {
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        private void notifyError(int err) {
            if (listener != null) {
                listener.onError(err);
            }
        }

        @Override
        public void run() {
            super.run();
            notifyDisconnected();

            // Bootstrap and group are replaced on every connect, so the previous connection and its
            // group are released first.
            disconnect();
            bootstrap = new Bootstrap();
            group = new NioEventLoopGroup();
            bootstrap
                    .group(group)
                    .channel(NioSocketChannel.class)
                    .handler(handler)
                    .option(ChannelOption.TCP_NODELAY, true);

            connectListener = new ChannelFutureListener() {

                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        notifyConnected();
                        Debug.d("connect to remote server success.");
                    } else {
                        notifyError(-1);
                    }
                }

            };

            Debug.v("going to connect to %s:%d", host, port);
            // The listener runs on the event loop and reports -1 on failure; await() below only
            // waits here for the same result.
            ChannelFuture f = bootstrap.connect(host, port);
            f.addListener(connectListener);
            try {
                // await() does not rethrow a failed connect's cause, so one failure reports only -1
                // from the listener. -2 means this thread was interrupted while waiting.
                f = f.await();
                channel = f.channel();
            } catch (InterruptedException e) {
                e.printStackTrace();
                notifyError(-2);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(-3);
            }
        }
    }

    public TcpClient(PipelineInitializer handler) {
        this.handler = handler;
    }

    public void connect(String host, int port, ConnectionListener l) {
        new ConnectThread(host, port, l).start();
    }

    /**
     * Can run before any connect or more than once; each field is nulled after release, so a
     * repeat call does nothing.
     */
    public void disconnect() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
    }
}
