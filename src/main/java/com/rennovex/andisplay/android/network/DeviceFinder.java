/*
 * Discovers devices on the local network over UDP and can send wake packets to one of them. start
 * runs a short setup thread that opens one DatagramSocket shared by a broadcaster, a receiver and
 * a sender. The broadcaster sends a 512-byte packet to the broadcast address on port 11105 every
 * 100 ms, the receiver parses replies into DeviceInfo for the listener, and the sender sends wake
 * packets on request. stop waits for that setup, closes the socket and cancels both loops, after
 * which start may run again.
 */
package com.rennovex.andisplay.android.network;

import android.content.Context;

import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.network2.ByteUtils;
import com.rennovex.andisplay.android.network2.NetUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import ru.noties.debug.Debug;

public class DeviceFinder {

    /**
     * Non-null from start until stop; a second start while it is set does nothing.
     */
    private FinderThread finderThread;
    private DeviceFoundListener listener;
    private Context context;

    /**
     * Written by FinderThread; stop reads them only after joining it, so the join makes these
     * writes visible.
     */
    private DiscoveryBroadcaster broadcastThread;
    private DiscoveryReceiver receiverThread;
    private DiscoverySender sender;

    /**
     * Filled in by FinderThread before the broadcaster starts, which reads it for its packet.
     */
    private InetAddress broadcastAddress;

    public DeviceFinder(Context context) {
        this.context = context;
    }

    /**
     * Closing the socket makes a blocked receive throw. The threads leave their loops once cancel
     * has cleared running. The finder thread's short setup is waited for first, so that the socket
     * and the threads it makes are there to release.
     */
    public void stop() {
        if (finderThread != null) {
            try {
                finderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finderThread.closeSocket();
            // Clearing the field lets a later start build a fresh socket and threads.
            finderThread = null;
        }

        if (broadcastThread != null) {
            broadcastThread.cancel();
            broadcastThread = null;
        }

        if (receiverThread != null) {
            receiverThread.cancel();
            receiverThread = null;
        }
    }

    public void start() {
        Debug.v("start.");
        if (finderThread == null) {
            finderThread = new FinderThread();
            finderThread.start();
        }
    }

    /**
     * One-shot setup: if a step throws, the steps after it don't run, but threads already started
     * keep their references, so stop still cancels them.
     */
    private class FinderThread extends Thread {
        private DatagramSocket socket;

        @Override
        public void run() {
            super.run();
            Debug.v("finder thread started.");
            try {
                broadcastAddress = NetUtils.getBroadcastAddress(context);
                socket = new DatagramSocket();
                broadcastThread = new DiscoveryBroadcaster(socket);
                broadcastThread.start();

                receiverThread = new DiscoveryReceiver(socket);
                receiverThread.start();

                sender = new DiscoverySender(socket);
            } catch (SocketException | UnknownHostException e) {
                e.printStackTrace();
            }
        }

        public void closeSocket() {
            // socket stays null where the setup failed.
            if (socket != null) {
                socket.close();
            }
        }
    }


    private class DiscoverySender {
        private DatagramSocket socket;

        public DiscoverySender(DatagramSocket socket) {
            this.socket = socket;
        }

        /**
         * Each call starts its own thread, which sends six identical 512-byte packets with first
         * byte 1 to host on port 11105 (i runs 0 through 5), sharing the finder's socket.
         */
        public void sendWakePacket(final String host) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        byte[] buffer = new byte[512];
                        buffer[0] = 1;
                        // getByName may resolve a host name; an unknown host only prints a stack
                        // trace and nothing is sent.
                        InetAddress address = InetAddress.getByName(host);
                        InetSocketAddress sockAddr = new InetSocketAddress(address, 11105);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, sockAddr);

                        for (int i = 0; i <= 5; i++) {
                            socket.send(packet);
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    /**
     * Sends the same packet every 100 ms until cancel; a failed send or interrupted sleep is
     * printed and the loop goes on, so only running ends it.
     */
    private class DiscoveryBroadcaster extends Thread {

        // Set from the start, so that a cancel that comes before run still ends the thread.
        private volatile boolean running = true;
        private DatagramSocket socket;

        public DiscoveryBroadcaster(DatagramSocket socket) {
            this.socket = socket;
        }

        public void cancel() {
            this.running = false;
        }

        @Override
        public void run() {
            super.run();
            Debug.v("broadcast thread started");
            byte buf[] = new byte[512];
            buf[0] = 1;

            DatagramPacket pack = new DatagramPacket(buf, buf.length, broadcastAddress, 11105);
            while (running) {
                try {
                    Debug.v("going to broadcast data.");
                    socket.send(pack);
                    Thread.sleep(100L);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads datagrams of up to 100 bytes from the shared socket and hands each to parseResponse;
     * after stop closes the socket, receive throws and the loop exits once cancel clears running.
     */
    private class DiscoveryReceiver extends Thread {

        private DatagramSocket socket;
        // Set from the start, so that a cancel that comes before run still ends the thread.
        private volatile boolean running = true;

        public DiscoveryReceiver(DatagramSocket socket) {
            this.socket = socket;
        }

        public void cancel() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            Debug.v("receiver thread started.");
            // Datagrams longer than 100 bytes are cut to 100, so length never exceeds the array.
            byte buf[] = new byte[100];
            DatagramPacket pack = new DatagramPacket(buf, buf.length);
            while (running) {
                try {
                    socket.receive(pack);
                    Debug.v("got data:" + pack.getLength());
                    parseResponse(pack);
                    // receive shrinks the packet's length to the datagram just read, so it is
                    // reset to 100 for the next receive; without this, later datagrams would be
                    // cut to the size of this one.
                    pack.setLength(buf.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // Response layout: type byte (2), ip length byte, ip bytes, then length-prefixed name and model strings.
        private void parseResponse(DatagramPacket pkt) throws UnsupportedEncodingException, UnknownHostException {
            InetAddress remoteAddr = pkt.getAddress();
            DeviceInfo device;
            byte[] buf = pkt.getData();


            StringBuilder builder = new StringBuilder();
            for (byte b : buf) {
                builder.append("," + b);
            }

            Debug.v("content:" + builder.toString());

            // Each check below keeps the next read inside the received bytes and returns quietly
            // on a short or malformed reply. Example: 20 bytes of 2, 4, four IP bytes, name length
            // 3, three name bytes, model length 3, three model bytes give offsets 2, 6 and 13, and
            // pass every check, since 13 is not over 20 - 4 and 3 is not over 20 - 13 - 4.
            int length = pkt.getLength();
            if (length < 2) {
                return;
            }

            int offset = 2;
            int type = buf[0] & 0xFF;
            if (type != 2) {
                return;
            }

            device = new DeviceInfo();

            // The IP length byte is read unsigned (0 to 255) and must fit in the bytes after the
            // 2-byte header.
            int next = buf[1] & 0xFF;
            if (next > length - offset) {
                return;
            }
            byte[] b = new byte[next];
            System.arraycopy(buf, 2, b, 0, next);
            InetAddress inet = InetAddress.getByAddress(b);
            Debug.v("ip=%s", inet.getHostAddress());
            Debug.v("offset=%d", offset);
            offset += next;
            Debug.v("offset=%d", offset);

            if (offset > length - 4) {
                return;
            }
            next = ByteUtils.readIntLE(buf, offset);
            if (next < 0 || next > length - offset - 4) {
                return;
            }
            b = new byte[next];
            System.arraycopy(buf, offset + 4, b, 0, next);
            String deviceName = new String(b, "UTF-8");
            offset += 4 + next;
            Debug.v("offset=%d", offset);

            if (offset > length - 4) {
                return;
            }
            next = ByteUtils.readIntLE(buf, offset);
            if (next < 0 || next > length - offset - 4) {
                return;
            }
            b = new byte[next];
            System.arraycopy(buf, offset + 4, b, 0, next);
            String model = new String(b, "UTF-8");

            // The stored ip comes from the sender's address; the ip bytes in the body are only
            // logged.
            device.setIpAddress(remoteAddr.getHostAddress());
            device.setDeviceName(deviceName);
            device.setModel(model);
            Debug.v(device);
            // The listener runs on the receiver thread, once for each valid reply, with no
            // de-duplication here.
            notifyDeviceFound(device);
        }
    }

    public interface DeviceFoundListener {
        void onDeviceFound(DeviceInfo device);
    }

    private void notifyDeviceFound(DeviceInfo device) {
        if (this.listener != null) {
            listener.onDeviceFound(device);
        }
    }

    public void setListener(DeviceFoundListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after start's setup has created sender; until then, or where the setup failed,
     * it sends nothing.
     */
    public void sendWakeUp(String hostAddr) {
        if (sender != null) {
            sender.sendWakePacket(hostAddr);
        }
    }
}
