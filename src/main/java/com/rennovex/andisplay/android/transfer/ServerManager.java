/*
 * Runs a TCP server on port 11109 that hands each accepted socket to its own ConnectionHandler,
 * all sharing one listener. Live handlers are kept in a synchronized set. Each one removes itself
 * through onHandlerClosed when its session ends. Each completed file is posted on the default
 * EventBus as a CommandEvent of type 15 carrying the file path.
 */
package com.rennovex.andisplay.android.transfer;

import com.rennovex.andisplay.android.events.CommandEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import ru.noties.debug.Debug;

public class ServerManager {
    private ServerThread serverThread;
    private Set<ConnectionHandler> clients = Collections.synchronizedSet(new HashSet<ConnectionHandler>());

    /**
     * Called from each handler's worker thread, so these callbacks run concurrently across
     * connections.
     */
    private ConnectionHandler.ConnectionListener listener = new ConnectionHandler.ConnectionListener() {
        @Override
        public void onHandlerStarted(ConnectionHandler handler) {
        }

        @Override
        public void onHandlerClosed(ConnectionHandler handler) {
            clients.remove(handler);
        }

        @Override
        public void onTransferStarted(String label, String groupId, int count) {
            Debug.v("onStartFileTransferRequest, groupName=%s, groupId=%s, fileCount=%d",label, groupId, count);
        }

        @Override
        public void onFileStarted(String path, long length) {
            Debug.v("onStartFileTransfer: fileName=%s, filelengh=%d", path, length);
        }

        @Override
        public void onFileCompleted(String path) {
            Debug.v("onCompleteFileTransfer:path=%s", path);
            // Type 15 with the absolute path in arg1 is how other parts of the app learn of a
            // newly received file.
            CommandEvent event = new CommandEvent();
            event.type = 15;
            event.arg1 = path;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onTransferCompleted(String groupId) {
            Debug.v("onCompleteFileTransferRequest:%s", groupId);
        }
    };

    public void start() {
        if (serverThread == null) {
            serverThread = new ServerThread();
            serverThread.start();
        }
    }

    /**
     * Clearing serverThread lets a later start() create a fresh server. The client set is copied
     * first because closing handlers remove themselves from it on their own threads while the loop
     * runs.
     */
    public void stop() {
        if (serverThread != null) {
            serverThread.shutdown();
            serverThread = null;
        }
        for (ConnectionHandler client : new ArrayList<>(clients)) {
            client.close();
        }
    }

    private class ServerThread extends Thread {
        private boolean running = false;
        private ServerSocket serverSocket;
        private Thread acceptThread;

        /**
         * Closing the server socket makes the blocked accept() throw, which ends run(); clearing
         * running alone would not wake it.
         */
        public void shutdown() {
            running = false;

            if (acceptThread != null) {
                acceptThread.interrupt();
                acceptThread = null;
            }

            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                serverSocket = null;
            }
        }

        @Override
        public void run() {
            super.run();

            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                // Binds to port 11109 on all local addresses. With reuse set, a restart can rebind
                // while old connections on the port are still closing.
                InetSocketAddress localAddress = new InetSocketAddress(11109);
                serverSocket.bind(localAddress);

                running = true;
                acceptThread = Thread.currentThread();

                while (running) {
                    Socket client = serverSocket.accept();
                    ConnectionHandler connHandler = new ConnectionHandler(client);
                    connHandler.setListener(listener);
                    // The handler is added before start(), so its own removal in onHandlerClosed
                    // cannot run before it is in the set.
                    clients.add(connHandler);
                    connHandler.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
