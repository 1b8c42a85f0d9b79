/*
 * Process-wide entry point that owns one ConnectionHandler and the TcpClient whose pipeline uses
 * it, and forwards connect, disconnect and every send to them. Since the same handler serves each
 * connection, calls made while no channel is active are dropped by the handler.
 */
package com.rennovex.andisplay.android.network;

import com.rennovex.andisplay.android.model.AppInfo;

public class ConnectionManager {

    private static ConnectionManager instance = new ConnectionManager();

    private ConnectionHandler handler;
    private TcpClient client;

    private ConnectionManager() {
        handler = new ConnectionHandler();
        client = new TcpClient(new PipelineInitializer(handler));
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void connect(String ipAddress, int port, ConnectionListener listener) {
        client.connect(ipAddress, port, listener);
    }

    public void disconnect() {
        client.disconnect();
    }

    public void requestAppsInfo() {
        handler.requestAppsInfo();
    }

    /**
     * Launching sends the package name as a text message through sendText.
     */
    public void launchApp(AppInfo info) {
        handler.sendText(info.packageName);
    }

    public void sendKeyCode(int keyCode) {
        handler.sendKeyCode(keyCode);
    }

    public void sendTouchEvent(int x, int y, int action) {
        handler.sendTouchEvent(x, y, action);
    }

    public void setListener(AppsInfoListener listener) {
        handler.setListener(listener);
    }
}
