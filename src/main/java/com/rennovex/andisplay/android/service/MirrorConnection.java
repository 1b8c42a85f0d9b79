/*
 * Keeps one TCP link to a mirroring receiver at hostIp, port 11102, and exchanges fixed-size
 * packets over it with five worker threads. startThread launches a ConnectThread that opens the
 * socket and then starts the send, read, ping, process and timeout threads; that thread's
 * stopThread closes the socket and stops them all. Outgoing requests become RequestPacket objects
 * queued to the send thread, while incoming 16-byte frames are read, passed through XorCipher and
 * handed to the process thread. The process thread dispatches on byte 2 to request, response or
 * command handlers, which post CommandEvent objects on the EventBus or call the
 * ConnectionListener. Blocking calls put an Exchange in pendingRequests and poll until the process
 * thread fills in the matching response or a timeout passes.
 */
package com.rennovex.andisplay.android.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.events.RequestEvent;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.andisplay.android.network2.ByteUtils;
import com.rennovex.andisplay.android.network2.StoppableThread;
import com.rennovex.andisplay.android.network2.XorCipher;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

/**
 * Overrides ServiceHook's startThread and stopThread to bring the link up and down; the worker
 * thread fields below are set on each successful connect and nulled by ConnectThread.stopThread.
 */
public class MirrorConnection extends ServiceHook {

    /**
     * Exchanges waiting for a reply, matched by request code in processResponse. Callers of
     * waitForResponse add and remove entries while the process thread scans them, so a concurrent
     * queue is used; if two waiters share a code, the first in queue order gets the response.
     */
    private LinkedBlockingQueue<Exchange> pendingRequests = new LinkedBlockingQueue<>();
    /**
     * One byte that identifies this sender. It is stamped into packet.ip of every request and
     * reply and compared with the target byte of a device status. It stays 1 until setLocalIp is
     * called.
     */
    private byte localIp = 1;
    private SendCommandThread sendThread;
    private ReadDataThread readThread;
    private PingThread pingThread;
    private DataProcessThread processThread;
    private String hostIp;
    /**
     * Written by the process thread for every frame and read by TimeoutThread; zero means nothing
     * received yet, and TimeoutThread then starts the clock from its first check.
     */
    private long lastReceiveTime;
    private TimeoutThread timeoutThread;
    private ConnectionListener listener;
    private ConnectThread connectThread;
    /**
     * Cached by requestSyncHostType once read, with its colons removed.
     */
    String bluetoothAddress = null;
    /**
     * Set true whenever a stop request is queued and false when requestSend's device status query
     * times out.
     */
    boolean authPending = false;

    public MirrorConnection() {
        if (pendingRequests == null) {
            pendingRequests = new LinkedBlockingQueue<>();
        }
    }

    private void stopConnectThread() {
        if (connectThread != null) {
            connectThread.stopThread();
        }
    }

    /**
     * Reports any failed connect attempt as onDisconnected; ConnectThread calls it whenever its
     * run ends without connecting.
     */
    private void notifyConnectFailed() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    private void notifyConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void notifyConnecting() {
        if (listener != null) {
            listener.onConnecting();
        }
    }

    /**
     * Reads the adapter's private mService field by reflection and calls getAddress on that
     * object, returning its string form. A missing field or method, or an access or invocation
     * failure, is printed and yields null, as do a null service and a null address.
     */
    public static String getBluetoothAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // The field is private, so setAccessible is needed before get can read it.
            Field mServiceField = BluetoothAdapter.class.getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(bluetoothAdapter);

            if (btManagerService != null) {
                // getMethod looks up a public method on the service object's runtime class, not on
                // a declared interface.
                Method getAddressMethod = btManagerService.getClass().getMethod("getAddress");
                if (getAddressMethod != null) {
                    Object bluetoothAddress = getAddressMethod.invoke(btManagerService);
                    if (bluetoothAddress != null) {
                        return bluetoothAddress.toString();
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fire-and-forget: sendCommand queues the packet with no payload copied in, and nothing waits
     * for a reply. The five helpers below work the same way and differ only in code.
     */
    private void sendPauseMirror() {
        sendCommand((byte) 4, (byte) -123, null);
    }

    private void sendResumeMirror() {
        sendCommand((byte) 4, (byte) -124, null);
    }

    private void sendGetAppVersion() {
        sendCommand((byte) 4, RequestPacket.REQUEST_GET_APP_VERSION, null);
    }

    private void sendRequestCode106() {
        sendCommand((byte) 4, (byte) -106, null);
    }

    private void sendRequestCode126() {
        sendCommand((byte) 4, (byte) -126, null);
    }

    private void sendRequestCode125() {
        sendCommand((byte) 4, (byte) -125, null);
    }

    /**
     * Maps each RequestEvent type to one send method. The arg casts must match: types 1 and 6
     * expect a String, 2 a Boolean, 3, 7, 8 and 15 Integers, and 5 Bytes; a wrong box type throws
     * ClassCastException, and unlisted types are ignored. Events reach this method only while it
     * is registered, that is, between startThread and stopThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(RequestEvent event) {
        switch (event.type) {
            case 1: {
                sendLongString((String) event.arg1);
                break;
            }
            case 2: {
                boolean status = (boolean) event.arg1;
                sendSetKeyStatus(status);
                break;
            }
            case 3: {
                sendIntValue((int) event.arg1);
                break;
            }
            case 4: {
                sendGetAppVersion();
                break;
            }
            case 5: {
                sendParamPair((byte) event.arg1, (byte) event.arg2);
                break;
            }
            case 6: {
                String hostName = (String) event.arg1;
                sendNameText(hostName);
                break;
            }
            case 7: {
                sendParamTriple((int) event.arg1, (int) event.arg2, (int) event.arg3);
                break;
            }
            case 8: {
                sendResolution((int) event.arg1, (int) event.arg2);
                break;
            }
            case 9: {
                sendRequestCode126();
                break;
            }
            case 10: {
                sendRequestCode125();
                break;
            }
            case 11: {
                sendResumeMirror();
                break;
            }
            case 12: {
                sendPauseMirror();
                break;
            }
            case 13: {
                sendStopMirrorService();
                break;
            }
            case 14: {
                sendRequestCode106();
                break;
            }
            case 15: {
                sendIntCode((int) event.arg1);
                break;
            }
            case 40: {
                sendRequestForce();
                break;
            }
            case 41: {
                sendRequestRelease();
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * Stops and drops the connect thread, whose own stopThread closes the socket and stops every
     * worker. It then unregisters, so no more RequestEvents are handled.
     */
    @Override
    public void stopThread() {
        if (connectThread != null) {
            connectThread.stopThread();
            connectThread = null;
        }

        EventBus.getDefault().unregister(this);
    }

    public void setHost(String host) {
        this.hostIp = host;
    }

    public void sendGetStatus() {
        sendCommand((byte) 4, (byte) 100, null);
    }

    /**
     * Blocks for up to 2000 ms. Only a reply with code 1 and values[0] equal to 1 posts
     * CommandEvent type 4; a timeout or any other reply does nothing.
     */
    public void checkAuthenType() {
        ResponsePacket response = sendAndWaitResponse((byte) 4, (byte) 25, null, 2000);
        if (response != null && response.code == 1) {
            byte type = response.values[0];
            Debug.v("Robin->authenType:" + type);
            if (type == 0x01) {
                CommandEvent evt = new CommandEvent();
                evt.type = 4;
                EventBus.getDefault().post(evt);
            }
        }
    }

    public void sendRequestCode39() {
        sendCommand((byte) 4, (byte) 39, null);
    }

    /**
     * Sent with id 3 and first value byte 1. No one waits for the answer, so it reaches
     * processResponse's REQUEST_GET_DEV_STATUS case, which posts the outcome as a type 22 event.
     */
    public void sendGetDevStatus() {
        byte[] values = new byte[12];
        values[0] = 1;
        sendCommand((byte) 3, RequestPacket.REQUEST_GET_DEV_STATUS, values);
    }

    /**
     * Blocking negotiation that may wait twice for 2000 ms each, so it belongs off the main
     * thread. It returns 1 when the request is granted (reply code 1) or when the device status
     * shows mirroring to this localIp, 2 when status byte 2 is 2, and 0 otherwise, including both
     * timeouts. Example: localIp 1 and a status with values[2]=1 and values[3]=3 queue a stop
     * request aimed at 3 and return 0, so the caller has to try again.
     */
    public int requestSend() {
        int result = 0;
        byte[] values = new byte[12];
        values[0] = 0;
        Debug.e("requestSend sendRequest ");

        Debug.e("requestSend sendRequestAndWaitResponse ");
        ResponsePacket response = sendAndWaitResponse((byte) 4, RequestPacket.REQUEST_SEND, values, 2000);
        if (response != null) {
            if (response.code == 1) {
                result = 1;
            } else {
                values = new byte[12];
                values[0] = 1;
                ResponsePacket devStatusResponse = sendAndWaitResponse((byte) 3, RequestPacket.REQUEST_GET_DEV_STATUS, values, 2000);
                if (devStatusResponse == null) {
                    authPending = false;
                } else {
                    Debug.e("devStatusResponse:" + devStatusResponse.toString());
                    // Status layout as read here: values[1] device type, [2] connection state, [3]
                    // target ip, [4] forced flag; only [2] and [3] affect the result.
                    byte devType = devStatusResponse.values[1];
                    byte connected = devStatusResponse.values[2];
                    byte targetIp = devStatusResponse.values[3];
                    byte forced = devStatusResponse.values[4];
                    Debug.e("requestSend response devType:" + devType + ",connected:" + connected + ",targetIp:" + targetIp + ",forced:" + forced);
                    if (connected == 1) {  //如果正在mirror
                        if (localIp == targetIp) {
                            Debug.e("requestSend success");
                            result = 1;
                        } else {
                            Debug.e("requestSend ctrlRequestStop:" + targetIp);
                            sendRequestStop((byte) 4, targetIp);
                        }
                    } else if (connected == 2) {
                        result = 2;
                    } else {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Non-blocking form of requestSend's first step. The answer goes through processResponse,
     * which on a non-1 code asks for device status and finally posts CommandEvent type 22 with
     * arg1 1, 0 or 2.
     */
    public void sendRequestStart() {
        byte[] values = new byte[12];
        values[0] = 0;
        Debug.e("requestSend sendRequest ");
        sendCommand((byte) 4, RequestPacket.REQUEST_SEND, values);
    }

    /**
     * Queues REQUEST_STOP with target byte 0, not the REQUEST_PING packet that PingThread sends,
     * and sets authPending on the way. It always returns true, because sendCommand does.
     */
    public boolean sendPing() {
        return sendRequestStop((byte) 4, (byte) 0);
    }

    public void sendRequestForce() {
        sendCommand((byte) 4, (byte) 40, null);
    }

    public void sendRequestRelease() {
        sendCommand((byte) 4, (byte) 41, null);
    }

    public void sendStopMirrorService() {
        Debug.d("==sendRequestStopMirrorService==");
        sendCommand((byte) 4, (byte) -121, null);
    }

    /**
     * Byte 0 of the payload holds the character count, masked to 8 bits, and bytes 1 to 11 hold up
     * to 11 UTF-8 bytes; longer names are cut. Example: "Café" gives value[0]=4 followed by its 5
     * UTF-8 bytes.
     */
    private void sendNameText(String text) {
        byte[] value = new byte[12];
        value[0] = (byte) (text.length() & 0xff);
        try {
            byte[] bytes = text.getBytes("UTF-8");
            System.arraycopy(bytes, 0, value, 1, Math.min(bytes.length, 11));
            sendCommand((byte) 4, (byte) 22, value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public boolean isReadThreadRunning() {
        return readThread != null && readThread.isRunning();
    }

    /**
     * Uses the same layout as sendNameText but code 35, and waits 2000 ms. It is true only for
     * reply code 1; no events are posted either way. key must not be null.
     */
    public boolean authenticate(String key) {
        byte[] value = new byte[12];
        value[0] = (byte) (key.length() & 0xff);
        try {
            byte[] bytes = key.getBytes("UTF-8");
            System.arraycopy(bytes, 0, value, 1, Math.min(bytes.length, 11));
            ResponsePacket response = sendAndWaitResponse((byte) 4, (byte) 35, value, 2000);
            if (response != null) {
                if (response.code == 1) {
                    Debug.d("Robin Authentication success!!");
                    return true;
                }
                Debug.d("Robin Authentication failed!!");
                return false;
            }
            Debug.d("Robin Authentication failed!!");
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Sends the text in chunks of up to 12 chars and 12 UTF-8 bytes: the first chunk with code 15,
    // the rest with code 16
    private void sendLongString(String text) {
        boolean firstPacket = true;
        // Each pass sends one chunk and shortens text, so the loop ends once text is empty.
        while (text.length() > 0) {
            try {
                ByteBuffer buffer = ByteBuffer.allocate(12);
                int len = text.length();
                byte[] bytes;
                if (len > 12) {
                    bytes = text.substring(0, 12).getBytes("UTF-8");
                } else {
                    bytes = text.substring(0, len).getBytes("UTF-8");
                }
                // Where 12 chars take more than 12 UTF-8 bytes, the chunk takes fewer chars.
                while (bytes.length > 12) {
                    // Example: 12 three-byte characters encode to 36 bytes; len goes 11 (33
                    // bytes), 10, 9, and so on down to 4 (12 bytes), and that chunk is sent.
                    len = Math.min(len, 12) - 1;
                    bytes = text.substring(0, len).getBytes("UTF-8");
                }
                if ((buffer.position() + bytes.length) <= 12) {
                    buffer.put(bytes);
                    // len stays above 12 only when a full 12-character chunk fit without
                    // shrinking; after any shrink len is at most 11. Example: 20 ASCII characters
                    // send 12 with the first code and then the last 8 with the tail code.
                    if (len > 12) {
                        text = text.substring(12);
                    } else {
                        text = text.substring(len);
                    }

                    if (firstPacket) {
                        // array() passes the whole 12-byte backing array; bytes past the chunk are
                        // zero, because ByteBuffer.allocate zero-fills.
                        sendCommand((byte) 4, RequestPacket.REQUEST_SET_DEV_NAME, buffer.array());
                        firstPacket = false;
                    } else {
                        sendCommand((byte) 4, RequestPacket.REQUEST_ADD_DEV_NAME_TAIL, buffer.array());
                    }

                    buffer.clear();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocalIp(byte ip) {
        localIp = ip;
    }

    /**
     * Creates a connect thread only when none exists, so a second call while connected opens no
     * second socket; EventBus registration happens on every call, so pair each call with
     * stopThread.
     */
    @Override
    public void startThread() {
        if (connectThread == null) {
            connectThread = new ConnectThread();
            connectThread.start();
        }

        EventBus.getDefault().register(this);
    }

    private void sendSetKeyStatus(boolean status) {
        byte[] value = new byte[12];
        value[0] = status ? (byte) 1 : (byte) 0;
        sendCommand((byte) 4, (byte) 12, value);
    }

    /**
     * Width and height go in as 16-bit little-endian values in bytes 0 to 3; example: 1920x1080
     * gives 0x80, 0x07, 0x38, 0x04, and higher bits are dropped.
     */
    private void sendResolution(int width, int height) {
        byte[] value = new byte[12];
        value[0] = (byte) (width & 0xff);
        value[1] = (byte) ((width >> 8) & 0xff);
        value[2] = (byte) (height & 0xff);
        value[3] = (byte) ((height >> 8) & 0xff);

        sendCommand((byte) 4, RequestPacket.REQUEST_SET_DISPLAY_SIZE, value);
    }

    /**
     * ByteUtils.writeIntLE fills bytes 0 to 3 of the 12-byte payload; the rest stay zero.
     */
    private void sendIntValue(int value) {
        byte[] values = new byte[12];
        ByteUtils.writeIntLE(value, values, 0);
        sendCommand((byte) 4, (byte) 17, values);
    }

    /**
     * Each parameter keeps only its low 8 bits; example: 300 is sent as 44.
     */
    private void sendParamPair(int param1, int param2) {
        byte[] value = new byte[12];
        value[0] = (byte) (param1 & 0xff);
        value[1] = (byte) (param2 & 0xff);
        sendCommand((byte) 4, (byte) 20, value);
    }

    private void sendParamTriple(int param1, int param2, int param3) {
        byte[] value = new byte[12];
        value[0] = (byte) (param1 & 0xff);
        value[1] = (byte) (param2 & 0xff);
        value[2] = (byte) (param3 & 0xff);
        sendCommand((byte) 4, (byte) 21, value);
    }

    private void sendIntCode(int code) {
        byte[] values = new byte[12];
        ByteUtils.writeIntLE(code, values, 0);
        sendCommand((byte) 4, (byte) -118, values);
    }

    /**
     * Puts the target sender's ip in value[0] and sets authPending before queueing; the boolean is
     * sendCommand's, so it is always true.
     */
    private boolean sendRequestStop(byte id, byte targetIp) {
        byte[] values = new byte[12];
        values[0] = targetIp;
        authPending = true;
        return sendCommand(id, RequestPacket.REQUEST_STOP, values);
    }

    /**
     * Builds a type 1 request stamped with localIp and queues it. values may be at most the length
     * of packet.value, or the copy throws. The true it returns does not say whether the packet was
     * queued, since sendPacket only logs when there is no send thread.
     */
    private boolean sendCommand(byte id, byte code, byte[] values) {
        RequestPacket packet = new RequestPacket();
        packet.id = id;
        packet.ip = localIp;
        packet.code = code;
        packet.type = 1;
        if (values != null) {
            System.arraycopy(values, 0, packet.value, 0, values.length);
        }
        sendPacket(packet);
        return true;
    }

    /**
     * Builds the same packet as sendCommand but goes through waitForResponse, so the calling
     * thread blocks for up to timeout.
     */
    private ResponsePacket sendAndWaitResponse(byte id, byte code, byte[] values, int timeout/*in milliseconds*/) {
        RequestPacket packet = new RequestPacket();
        packet.id = id;
        packet.ip = localIp;
        packet.code = code;
        packet.type = 1;

        if (values != null) {
            System.arraycopy(values, 0, packet.value, 0, values.length);
        }
        Debug.v("sendRequestAndWaitResponse request:" + packet.toString());
        return waitForResponse(packet, timeout);
    }

    /**
     * Polls every 50 ms until the process thread sets status 2 or time reaches timeout; 2000 ms
     * allows at most 40 sleeps. Status 0 means waiting, 1 timed out and 2 answered. It returns
     * null on timeout.
     */
    private ResponsePacket waitForResponse(RequestPacket request, int timeout/*in milliseconds*/) {
        Exchange exchange = new Exchange();
        exchange.request = request;
        Debug.e("getResponseResult");
        try {
            // The queue is unbounded, so put does not block; if it is interrupted, the exchange is
            // never queued and the wait ends in a timeout.
            pendingRequests.put(exchange);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Sent only once the exchange is queued, so that a quick response finds it there.
        sendPacket(request);

        int time = 0;
        while (exchange.status == 0 &&
                time < timeout) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time += 50;
        }

        // Reaching the limit counts as a timeout even if status turned 2 during the last sleep.
        if (time >= timeout) {
            exchange.status = 1;
            // Removing the entry means a late response with this code is not matched here and
            // falls through to processResponse's switch.
            pendingRequests.remove(exchange);
            Debug.e("getResponseResult STATUS_TIMEOUT");
            return null;
        } else {
            Debug.e("getResponseResult SUCCESS" + exchange.request.toString());
            pendingRequests.remove(exchange);
            return exchange.response;
        }
    }

    /**
     * Before a connection and after teardown, sendThread is null and the packet is dropped with
     * only a log line.
     */
    public void sendPacket(Packet packet) {
        if (null != sendThread) {
            sendThread.enqueue(packet);
        } else {
            Debug.e("null == mSendCommandThread");
        }
    }

    /**
     * The first call starts a thread that turns Bluetooth on if needed, checks once a second until
     * the adapter reports enabled, reads the address by reflection and sends code 30. The payload
     * is 12 zero bytes when no address is found, or otherwise the address with colons removed.
     * Later calls reuse the cached address and send from the caller's thread.
     */
    public void requestSyncHostType(Context context) {
        Debug.v("Robin->requestSyncHostType");
        if (bluetoothAddress == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                    while (!bluetoothAdapter.isEnabled()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    bluetoothAddress = getBluetoothAddress();
                    Debug.v("Robin->bluetooth address from Reflection :" + bluetoothAddress);
                    if (bluetoothAddress == null) {
                        byte[] value = new byte[12];
                        int i = 0;
                        while (i < 12) {
                            value[i] = 0;
                            i++;
                        }
                        sendCommand((byte) 4, (byte) 30, value);
                    } else {
                        bluetoothAddress = bluetoothAddress.replace(":", "");
                        Debug.v("Robin->bluetooth address:" + bluetoothAddress);
                        // getBytes uses the platform default charset; a colon-separated address of
                        // 17 characters becomes 12, which fits the 12-byte value sendCommand
                        // copies into.
                        byte[] value = bluetoothAddress.getBytes();
                        sendCommand((byte) 4, (byte) 30, value);
                    }
                }
            };
            thread.start();
        } else if (bluetoothAddress != null) {
            bluetoothAddress = bluetoothAddress.replace(":", "");
            Debug.v("Robin->bluetooth address:" + bluetoothAddress);
            byte[] value = bluetoothAddress.getBytes();
            sendCommand((byte) 4, (byte) 30, value);
        }
    }

    /**
     * Like authenticate but with code 26 and event posting: CommandEvent 26 on reply code 1, and 5
     * on any other code or a timeout. An encoding failure returns false and posts nothing.
     */
    public boolean sendAuthentication(String key) {
        byte[] value = new byte[12];
        value[0] = (byte) (key.length() & 0xff);
        try {
            byte[] bytes = key.getBytes("UTF-8");
            System.arraycopy(bytes, 0, value, 1, Math.min(bytes.length, 11));
            ResponsePacket responsePacket = sendAndWaitResponse((byte) 4, (byte) 26, value, 2000);
            if (responsePacket != null) {
                if (responsePacket.code == 1) {
                    Debug.d("Robin Authentication success!!");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 26;
                    EventBus.getDefault().post(evt);
                    return true;
                } else {
                    Debug.d("Robin Authentication failed!!");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 5;
                    EventBus.getDefault().post(evt);
                    return false;
                }
            } else {
                Debug.d("Robin Authentication failed!!");
                CommandEvent event = new CommandEvent();
                event.type = 5;
                EventBus.getDefault().post(event);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called on the read thread; frames are dropped while processThread is null.
     */
    private void dispatchData(ByteArray data) {
        if (processThread != null) {
            processThread.enqueue(data);
        }
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Listener callbacks made from here run on the process thread.
     */
    private void notifyCommandResult(RequestPacket packet, boolean needShow) {
        if (listener != null) {
            listener.onCommandResult(packet, needShow);
        }
    }

    private void notifyCommand(RequestPacket packet) {
        if (listener != null) {
            listener.onCommand(packet);
        }
    }

    /**
     * Callbacks arrive on worker threads: onConnecting, onConnected and onDisconnected from
     * ConnectThread, and onCommand and onCommandResult from DataProcessThread, so implementations
     * must hand UI work to the main thread.
     */
    public interface ConnectionListener {
        void onConnecting();

        void onConnected();

        void onCommand(RequestPacket packet);

        void onCommandResult(RequestPacket request, boolean needShow);

        void onDisconnected();
    }

    /**
     * Sends one prebuilt request every 300 ms while running. localIp is copied when the thread is
     * built, so a later setLocalIp does not change the pings of a running thread.
     */
    private class PingThread extends StoppableThread {
        private RequestPacket pingPacket;

        public PingThread() {
            buildPingPacket();
        }

        private void buildPingPacket() {
            pingPacket = new RequestPacket();
            pingPacket.code = RequestPacket.REQUEST_PING;
            pingPacket.type = 1;
            pingPacket.id = 4;
            pingPacket.ip = localIp;
        }

        @Override
        public void run() {
            Debug.v("PingThread started");
            super.run();
            try {
                while (isRunning()) {
                    sendPacket(pingPacket);
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Debug.e("got interrupted exception when send ping data.");
            }
            Debug.v("PingThread exit");
        }
    }

    /**
     * Reads the socket as a stream of fixed 16-byte frames and hands each to the process thread.
     */
    private class ReadDataThread extends StoppableThread {
        private Socket socket;

        public ReadDataThread(Socket socket) {
            this.socket = socket;
        }

        /**
         * read may return fewer bytes than asked, so it loops until size bytes arrive. End of
         * stream throws EOFException; with the 5000 ms read timeout set in ConnectThread, 5 s of
         * silence also throws, and either way the thread ends.
         */
        private void readFully(InputStream is, byte[] buffer, int size) throws IOException {
            int index = 0;
            while (index < size) {
                int count = is.read(buffer, index, size - index);
                if (count >= 0) {
                    index += count;
                } else {
                    Debug.e("read data error.");
                    Debug.e("read data error. isClosed:" + socket.isClosed());
                    Debug.e("read data error. isConnected:" + socket.isConnected());
                    Debug.e("read data error. isInputShutdown:" + socket.isInputShutdown());
                    Debug.e("read data error. isOutputShutdown:" + socket.isOutputShutdown());
                    throw new EOFException();
                }
            }
        }

        @Override
        public void run() {
            Debug.v("ReadDataThread started");
            super.run();

            try {
                InputStream is = socket.getInputStream();
                byte[] data = new byte[16];
                while (isRunning()) {
                    Debug.v("going to read data.");
                    readFully(is, data, 16);
                    // The frame is decoded in place before it is copied out.
                    XorCipher.xorCrypt(data, 0, 16);
                    // A new ByteArray per frame is needed because data is reused by the next read
                    // while the process thread may still hold the previous frame.
                    ByteArray ba = new ByteArray(16);
                    System.arraycopy(data, 0, ba.bytes, 0, 16);
                    dispatchData(ba);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Every exit, including a close by stopThread, posts CommandEvent type 3 to report the
            // disconnect.
            Debug.v("ReadDataThread exit");
            Log.d("Robin", "sendCommand ====COMMAND_SOCKET_DISCONNECTED====");
            CommandEvent evt = new CommandEvent();
            evt.type = 3;
            EventBus.getDefault().post(evt);
        }
    }

    /**
     * Runs all handling of incoming frames on one thread, in arrival order, feeding off dataQueue,
     * which the read thread fills.
     */
    private class DataProcessThread extends StoppableThread {
        private LinkedBlockingQueue<ByteArray> dataQueue;

        public DataProcessThread() {
            dataQueue = new LinkedBlockingQueue<>();
            if (dataQueue == null) {
                dataQueue = new LinkedBlockingQueue<>();
            }
        }

        /**
         * Handles frames whose byte 2 is 3 by turning codes into CommandEvent types; code -128
         * posts only when value[1] is 6, code 28 posts type 6 and then type 3, and no reply is
         * sent for any code.
         */
        private void processCommand(RequestPacket packet) {
            Debug.v("processCommand:" + packet);
            switch (packet.code) {
                case 29: {
                    Debug.v("processCommand COMMAND_SCREEN_ROTATION_CHANGED");
                    break;
                }
                case -128: {
                    Debug.v("processCommand COMMAND_SET_DEVICE_STATUS");
                    if (packet.value[1] == 0x06) {
                        CommandEvent evt = new CommandEvent();
                        evt.type = 2;
                        EventBus.getDefault().post(evt);
                    }
                    break;
                }
                case 28: {
                    Debug.v("processCommand COMMAND_INVALIDATE_AUTHENTICATION");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 6;
                    EventBus.getDefault().post(evt);

                    CommandEvent evtr = new CommandEvent();
                    evtr.type = 3;
                    EventBus.getDefault().post(evtr);
                    break;
                }
                case -127: {
                    Debug.v("processCommand COMMAND_SET_KEY_STATUS");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 1;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case -18: {
                    CommandEvent evt = new CommandEvent();
                    evt.type = 28;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case -120: {
                    Debug.v("processCommand REQUEST_MIRROT_STAR_DISPLAY");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 12;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case -19: {
                    Debug.v("processCommand REQUEST_MIRROT_STAR_DISPLAY");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 32;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case -117: {
                    Debug.v("processCommand REQUEST_MIRROT_RESTAR_DISPLAY");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 34;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case -122: {
                    Debug.v("processCommand REQUEST_FORCE_OLDEST_MIRROR_STOP");
                    CommandEvent evtr = new CommandEvent();
                    evtr.type = 6;
                    EventBus.getDefault().post(evtr);
                    break;
                }
                default: {
                    Debug.v("processCommand default");
                    break;
                }
            }
        }


        /**
         * Passes the packet to the listener with needShow true and then acknowledges it with code
         * 1.
         */
        private void handleStatusCommand(RequestPacket packet) {
            notifyCommandResult(packet, true);
            sendReply(packet, (byte) 1, null);
        }

        private void handleQueryResult(RequestPacket packet) {
            int value = ByteUtils.readIntLE(packet.value, 0);
            if (value == 1) {
                byte result = packet.value[4];
            }
        }

        private void acknowledgeCommand(RequestPacket request) {
            sendReply(request, (byte) 1, null);
        }


        /**
         * Handles frames whose byte 2 is 1. Codes 0, 1, 2 and 8 are acknowledged with code 1; the
         * other listed codes only post events, and codes not listed are ignored without a reply.
         */
        private void processRequest(RequestPacket packet) {
            Debug.v("processRequest:" + packet);
            switch (packet.code) {
                case 0: {
                    acknowledgeCommand(packet);
                    break;
                }
                case 1: {
                    handleRequestNoAck(packet);
                    break;
                }
                case 2: {
                    handleRequestForward(packet);
                    break;
                }
                case 18: {
                    handleQueryResult(packet);
                    break;
                }
                case 8: {
                    handleStatusCommand(packet);
                    break;
                }
                case 100: {
                    Debug.v("REQUEST_CHECK_FUNCTIONS:");
                    byte[] value = packet.value;
                    CommandEvent evt = new CommandEvent();
                    evt.type = 20;
                    evt.arg1 = value;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case 30: {
                    // Builds the string from all value bytes with the default charset, including
                    // any trailing zero bytes, and stores it in AppSettings before posting type
                    // 11.
                    String mirrorAddress = new String(packet.value);
                    Debug.v("REQUEST_GET_BLUETOOTH_ADDRESS:" + mirrorAddress);
                    AppSettings.setBluetoothAddress(mirrorAddress);
                    CommandEvent evt = new CommandEvent();
                    evt.type = 11;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case 31: {
                    Debug.v("REQUEST_OPEN_BLUETOOTH:");
                    byte[] value = packet.value;
                    CommandEvent evt = new CommandEvent();
                    // The pair state is stored before the type 10 event is posted, so subscribers
                    // that read AppSettings see the new value.
                    AppSettings.setServerBluetoothPairState(value[0]);
                    evt.type = 10;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case 24: {
                    Debug.v("REQUEST_KEY_FRAME:" + packet.toString());
                    CommandEvent evt = new CommandEvent();
                    evt.type = 31;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case 38: {
                    if (packet.code != 0) {
                        Debug.v("REQUEST_UPDATE_FRAME_RATE:" + packet.toString());
                        byte[] value = packet.value;
                        CommandEvent evt = new CommandEvent();
                        evt.type = 30;
                        evt.arg1 = value;
                        EventBus.getDefault().post(evt);
                    }
                    break;
                }
                case 37: {
                    Debug.v("REQUEST_DISCONNECT_BLUETOOTH:");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 21;
                    EventBus.getDefault().post(evt);
                    break;
                }
                case 39: {
                    Debug.v("REQUEST_GET_RECEIVER_INFO:");
                    byte[] value = packet.value;
                    CommandEvent evt = new CommandEvent();
                    evt.type = 29;
                    evt.arg1 = value;
                    EventBus.getDefault().post(evt);
                    break;
                }
            }
        }


        private void handleRequestNoAck(RequestPacket packet) {
            notifyCommandResult(packet, false);
            sendReply(packet, (byte) 1, null);
        }

        private void handleRequestForward(RequestPacket packet) {
            notifyCommand(packet);
            sendReply(packet, (byte) 1, null);
        }

        /**
         * Byte 2 of each frame selects the packet kind. lastReceiveTime is updated for every
         * frame, including unknown kinds, so any traffic keeps TimeoutThread from firing.
         */
        @Override
        public void run() {
            Debug.v("ProcessDataThread started");
            super.run();
            while (isRunning()) {
                try {
                    ByteArray data = dataQueue.take();
                    Debug.v("receive data:" + data);
                    lastReceiveTime = System.currentTimeMillis();
                    byte signal = data.bytes[2];
                    switch (signal) {
                        case 1: {
                            RequestPacket packet = new RequestPacket();
                            packet.fromBytes(data.bytes);
                            processRequest(packet);
                            break;
                        }
                        case 2: {
                            ResponsePacket packet = new ResponsePacket();
                            packet.fromBytes(data.bytes);
                            processResponse(packet);
                            break;
                        }
                        case 3: {
                            RequestPacket packet = new RequestPacket();
                            packet.fromBytes(data.bytes);
                            processCommand(packet);
                            break;
                        }
                        default: {
                            Debug.e("unknown data");
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Debug.v("ProcessDataThread exit");
        }

        private void processResponse(ResponsePacket packet) {
            Debug.v("processResponse:" + packet);
            // A response that a request waits for (requestSend's codes 1 and 9 too) goes to that
            // request alone; the cases below handle the rest, and others are dropped.
            for (Exchange exchange : pendingRequests) {
                if (exchange.request.code == packet.rCode) {
                    exchange.response = packet;
                    exchange.status = 2;
                    return;
                }
            }
            // Only responses that no waiter claimed reach this switch, for example the answers to
            // sendRequestStart and sendGetDevStatus.
            switch (packet.rCode) {
                case RequestPacket.REQUEST_SEND: {
                    Debug.e("requestSend response result:" + packet.code);
                    // A refusal starts an asynchronous status query whose answer is handled by the
                    // next case; acceptance posts type 22 with arg1 1 at once.
                    if (packet.code != 0x01) {
                        sendGetDevStatus();
                    } else {
                        CommandEvent evt = new CommandEvent();
                        evt.type = 22;
                        evt.arg1 = 0x01;
                        EventBus.getDefault().post(evt);
                    }
                    break;
                }
                case RequestPacket.REQUEST_GET_DEV_STATUS: {
                    byte devType = packet.values[1];
                    byte connected = packet.values[2];
                    byte targetIp = packet.values[3];
                    byte forced = packet.values[4];
                    Debug.e("requestSend response devType:" + devType + ",connected:" + connected + ",targetIp:" + targetIp + ",forced:" + forced + ",mLocalIP" + localIp);
                    // Outcomes: arg1 1 when mirroring goes to this localIp, 0 after a stop request
                    // to the other sender, 2 when the state is 2; any other state posts nothing.
                    if (connected == 1) {  //如果正在mirror
                        if (localIp == targetIp) {
                            Debug.e("requestSend success");
                            CommandEvent evtr = new CommandEvent();
                            evtr.type = 22;
                            evtr.arg1 = 0x01;
                            EventBus.getDefault().post(evtr);
                        } else {
                            Debug.e("requestSend ctrlRequestStop:" + targetIp);
                            sendRequestStop((byte) 4, targetIp);
                            CommandEvent evtr = new CommandEvent();
                            evtr.type = 22;
                            evtr.arg1 = 0x00;
                            EventBus.getDefault().post(evtr);
                        }
                    } else if (connected == 2) {
                        CommandEvent evtr = new CommandEvent();
                        evtr.type = 22;
                        evtr.arg1 = 0x2;
                        EventBus.getDefault().post(evtr);
                    }
                    break;
                }
                case 39: {
                    // Forwarded only when the reply code is nonzero; a zero code is dropped
                    // without an event.
                    if (packet.code != 0) {
                        Debug.v("REQUEST_GET_RECEIVER_INFO:" + packet.toString());
                        byte[] value = packet.values;
                        CommandEvent evt = new CommandEvent();
                        evt.type = 29;
                        evt.arg1 = value;
                        EventBus.getDefault().post(evt);
                    }
                    break;
                }
                case 100: {
                    if (packet.code != 0) {
                        Debug.v("REQUEST_CHECK_FUNCTIONS:");
                        byte[] value = packet.values;
                        CommandEvent evt = new CommandEvent();
                        evt.type = 20;
                        evt.arg1 = value;
                        EventBus.getDefault().post(evt);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Called from the read thread; the queue is unbounded, so put does not wait for the
         * consumer.
         */
        public void enqueue(ByteArray data) {
            try {
                dataQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Addresses the reply by copying the request's id and ip into remoteId and remoteIp and
         * its code into rCode, the field that processResponse matches on for responses this side
         * receives.
         */
        private void sendReply(RequestPacket request, byte code, byte[] values) {
            ResponsePacket reply = new ResponsePacket();
            reply.id = 4;
            reply.type = 2;
            reply.remoteId = request.id;
            reply.remoteIp = request.ip;
            reply.code = code;
            reply.ip = localIp;
            reply.rCode = request.code;
            if (values != null) {
                System.arraycopy(values, 0, reply.values, 0, values.length);
            }
            sendPacket(reply);
        }
    }

    /**
     * Checks every 500 ms and posts CommandEvent type 3 when no frame has arrived for more than
     * 10000 ms. It keeps posting on every check while the silence lasts, until it is stopped;
     * example: a last frame at t gives the first post at the first check after t+10 s.
     */
    private class TimeoutThread extends StoppableThread {
        @Override
        public void run() {
            super.run();
            while (isRunning()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (lastReceiveTime == 0) {
                    lastReceiveTime = System.currentTimeMillis();
                }

                if ((System.currentTimeMillis() - lastReceiveTime) > 10000) {
                    Debug.v("==Timeout Thread==sendCommand ====COMMAND_SOCKET_DISCONNECTED====");
                    CommandEvent evt = new CommandEvent();
                    evt.type = 3;
                    EventBus.getDefault().post(evt);
                }
            }
        }
    }

    /**
     * The only writer to the socket, so packets queued from any thread go out one whole packet at
     * a time in queue order. An IO error or interrupt ends it and posts CommandEvent type 3.
     */
    private class SendCommandThread extends StoppableThread {
        private Socket socket;
        private LinkedBlockingQueue<Packet> sendQueue = new LinkedBlockingQueue<>();

        public SendCommandThread(Socket socket) {
            if (sendQueue == null) {
                sendQueue = new LinkedBlockingQueue<>();
            }
            this.socket = socket;
        }

        public void enqueue(Packet packet) {
            try {
                sendQueue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            Debug.v("SendCommandThread started");
            super.run();
            try {
                OutputStream os = socket.getOutputStream();
                while (isRunning()) {
                    Packet packet = sendQueue.take();
                    byte[] data = packet.toBytes();
                    XorCipher.xorCrypt(data, 0, data.length);
                    os.write(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Debug.v("SendCommandThread exit");
            Log.d("Robin", "sendCommand ====COMMAND_SOCKET_DISCONNECTED====");
            CommandEvent evt = new CommandEvent();
            evt.type = 3;
            EventBus.getDefault().post(evt);
        }
    }

    /**
     * Makes one connection attempt; a new attempt needs a new instance, which startThread creates
     * only after stopThread has cleared the old one.
     */
    private class ConnectThread extends StoppableThread {
        private Socket socket;
        private boolean connected = false;


        /**
         * Closes the socket first so that blocked socket reads and writes fail and their threads
         * exit, then stops each worker and nulls its field so sendPacket and dispatchData drop
         * anything sent later.
         */
        @Override
        public void stopThread() {
            Debug.v("stopthread===");
            super.stopThread();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sendThread != null) {
                sendThread.stopThread();
                sendThread = null;
            }

            if (readThread != null) {
                readThread.stopThread();
                readThread = null;
            }

            if (pingThread != null) {
                pingThread.stopThread();
                pingThread = null;
            }

            if (processThread != null) {
                processThread.stopThread();
                processThread = null;
            }
            if (timeoutThread != null) {
                timeoutThread.stopThread();
                timeoutThread = null;
            }
        }

        /**
         * Connects with a 3000 ms timeout and sets a 5000 ms read timeout, then starts the
         * workers. The send thread comes first because PingThread's sendPacket drops packets while
         * sendThread is null.
         */
        @Override
        public void run() {
            super.run();

            try {
                notifyConnecting();
                socket = new Socket();
                // hostIp must be set through setHost before startThread; getByName accepts a
                // literal address or resolves a host name.
                InetAddress address = InetAddress.getByName(hostIp);
                InetSocketAddress endpoint = new InetSocketAddress(address, 11102);
                socket.connect(endpoint, 3000);
                socket.setSoTimeout(5000); //read timeout
                Debug.d("connected ok.");

                sendThread = new SendCommandThread(socket);
                sendThread.start();

                readThread = new ReadDataThread(socket);
                readThread.start();

                pingThread = new PingThread();
                pingThread.start();

                processThread = new DataProcessThread();
                processThread.start();

                timeoutThread = new TimeoutThread();
                timeoutThread.start();

                notifyConnected();
                connected = true;
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                stopConnectThread();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Debug.v("ConnectThread exit");
            // Any failure before connected is set, whichever exception caused it, reaches the
            // listener as onDisconnected.
            if (!connected) {
                notifyConnectFailed();
            }
        }
    }
}
