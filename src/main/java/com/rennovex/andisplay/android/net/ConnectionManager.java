/*
 * Eager singleton that builds one MessageHandler and one NettyClient wired through a
 * PipelineInitializer; connect and disconnect go to the client and sendRequest to the handler,
 * which only writes once a channel is active.
 */
package com.rennovex.andisplay.android.net;

import com.rennovex.andisplay.android.network.ConnectionListener;

public class ConnectionManager {
    private static ConnectionManager instance = new ConnectionManager();
    private NettyClient client;
    private MessageHandler handler;

    private ConnectionManager() {
        handler = new MessageHandler();
        client = new NettyClient(new PipelineInitializer(handler));
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void connect(String host, int port, ConnectionListener listener) {
        client.connect(host, port, listener);
    }

    public void disconnect() {
        client.disconnect();
    }

    public void sendRequest(String tag) {
        handler.sendRequest(tag);
    }


}
