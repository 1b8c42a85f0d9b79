/*
 * Opens one TCP connection at a time to a host and port and reports its life cycle through a
 * ConnectionListener. Each connect call starts a new ConnectThread, which first reports
 * onDisconnected and tears down the previous channel and event loop group. It then builds a fresh
 * Bootstrap with the shared PipelineInitializer and blocks on the connect future. Success leads to
 * onConnected and, once the channel later closes, onDisconnected. Failures map to onError codes:
 * -1 when the connect future fails, -2 when the wait is interrupted, -3 for any other exception
 * from the wait. The bootstrap, group and channel fields are shared between these threads and
 * disconnect.
 */
package com.rennovex.andisplay.android.net;

import com.rennovex.andisplay.android.network.ConnectionListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.EventExecutorGroup;

import ru.noties.debug.Debug;

public class NettyClient {

    private Bootstrap bootstrap;
    private EventLoopGroup workerGroup;
    /**
     * Set only after sync returns normally and cleared by disconnect; stays null while a connect
     * is still pending.
     */
    private Channel channel;
    private ChannelFutureListener connectListener = null;

    private PipelineInitializer initializer;

    public NettyClient(PipelineInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * Each call builds a new Bootstrap and event loop group and replaces the fields, after it has
     * released the previous channel and group.
     */
    public void connect(String host, int port, ConnectionListener listener) {
        // Returns at once; all listener callbacks arrive on the new thread or on the event loop,
        // never on the caller's thread.
        new ConnectThread(host, port, listener).start();
    }

    private class ConnectThread extends Thread {

        private String host;
        private int port;
        private ConnectionListener callback;

        public ConnectThread(String host, int port, ConnectionListener connectionListener) {
            this.host = host;
            this.port = port;
            callback = connectionListener;
        }

        @Override
        public void run() {
            super.run();

            // The connecting state is reported through onDisconnected, and so is a later close of
            // the connection.
            notifyDisconnected();

            // If an older channel is still open, closing it fires that channel's close listener,
            // so the listener can receive a second onDisconnected here.
            disconnect();
            bootstrap = new Bootstrap();
            workerGroup = new NioEventLoopGroup();
            bootstrap.group(workerGroup)
                    .channel(NioSocketChannel.class)
                    .handler(initializer);
            // Disables Nagle's algorithm so small request frames are sent without waiting to
            // coalesce.
            bootstrap.option(ChannelOption.TCP_NODELAY, true);

            // Runs on the event loop thread, so onConnected, onError(-1) and onDisconnected on a
            // close are called there, not on this thread.
            connectListener = new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) {
                    if (channelFuture.isSuccess()) {
                        notifyConnected();
                        // Registered only after success, so onDisconnected is reported for any
                        // later close, including the one caused by disconnect.
                        channelFuture.channel().closeFuture().addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture closeFuture) {
                                notifyDisconnected();
                            }
                        });
                        Debug.d("connect to remote server success.");
                    } else {
                        notifyFailed(-1);
                    }
                }
            };

            Debug.v("going to connect to %s:%d", host, port);
            ChannelFuture future = bootstrap.connect(host, port);
            future.addListener(connectListener);
            try {
                // sync rethrows the cause of a failed connect, which lands in the generic catch
                // below as -3.
                future = future.sync();
                channel = future.channel();
            } catch (InterruptedException e) {
                e.printStackTrace();
                notifyFailed(-2);
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailed(-3);

            }

        }

        private void notifyDisconnected() {
            if (callback != null) {
                callback.onDisconnected();
            }
        }

        private void notifyConnected() {
            if (callback != null) {
                callback.onConnected();
            }
        }

        private void notifyFailed(int reason) {
            if (callback != null) {
                callback.onError(reason);
            }
        }
    }


    /**
     * Safe to call with nothing open, because both steps check for null; the channel is closed
     * before its group is shut down, and shutdownGracefully does not wait for termination.
     */
    public void disconnect() {
        Channel currentChannel = channel;
        if (currentChannel != null) {
            currentChannel.close();
            channel = null;
        }

        EventExecutorGroup group = workerGroup;
        if (group != null) {
            group.shutdownGracefully();
            workerGroup = null;
        }
    }

}
