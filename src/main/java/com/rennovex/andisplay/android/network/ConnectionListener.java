/*
 * Callbacks for connection success, an error code and disconnection, passed to TcpClient.
 */
package com.rennovex.andisplay.android.network;

public interface ConnectionListener {
    void onConnected();

    void onError(int code);

    void onDisconnected();
}
