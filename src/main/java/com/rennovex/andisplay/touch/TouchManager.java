/*
 * Turns Android touch events into compact binary packets and streams them over TCP to port 11110
 * at the device address each event names. onViewTouched fills pooled Frames and offers them to a
 * shared queue, and one TouchSenderThread drains that queue, resending the last frame while a
 * touch is held. The thread starts on the first retainView or touch and stops on the last
 * releaseView or any removeView. setTouchMode broadcasts an intent, and it is deferred until
 * setContext supplies a Context.
 */
package com.rennovex.andisplay.touch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.rennovex.andisplay.buffer.Frame;
import com.rennovex.andisplay.buffer.FramePool;
import com.rennovex.andisplay.buffer.FrameQueue;
import com.rennovex.andisplay.h264.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ru.noties.debug.Debug;

public class TouchManager {

    private static TouchManager instance = null;
    private TouchSenderThread sender = null;

    /**
     * Created with 20; onViewTouched draws packets from it, and the sender returns them by
     * clearing inUse.
     */
    private FramePool packetPool = null;
    private static FrameQueue touchQueue = null;
    /**
     * When false, onViewTouched drops events but still reports them as handled.
     */
    private boolean enabled = true;
    /**
     * Written by onViewTouched from the latest event's action and read by the sender thread to
     * decide whether to repeat the last frame.
     */
    private boolean touching = false;
    /**
     * onViewTouched looks rects up by device address, so a rect applies only when the view name
     * equals that address.
     */
    private HashMap<String, Rect> viewRects;

    /**
     * Holds only the latest mode requested before a Context existed.
     */
    private int pendingMode = 0;
    private boolean modePending = false;
    private Context context;

    private AtomicInteger refCount = new AtomicInteger(0);

    public static TouchManager getInstance() {
        if (instance == null) {
            instance = new TouchManager();
        }
        return instance;
    }

    private TouchManager() {
        packetPool = new FramePool(20);
        touchQueue = new FrameQueue();
        viewRects = new HashMap<String, Rect>();
    }

    public void setContext(Context context) {
        this.context = context;
        // Replays a mode request that arrived while context was null.
        if (modePending) setTouchMode(pendingMode);
    }

    public void retainView(String viewName) {
        refCount.getAndIncrement();
        // Only the first retain starts the sender; later ones just count.
        if (refCount.get() == 1) {
            startSender();
        }
    }

    public void removeView(String viewName) {
        // Stops the sender whatever refCount holds, and removes the rect.
        if (sender != null) {
            sender.stopThread();
            sender = null;
        }
        viewRects.remove(viewName);
    }

    public void setViewRect(String viewName, int left, int top, int width, int height) {
        Rect rect = new Rect(left, top, left + width, top + height);
        viewRects.put(viewName, rect);
    }

    public void releaseView(String viewName) {
        // The last release stops the sender and drops that view's rect.
        if (refCount.decrementAndGet() == 0) {
            removeView(viewName);
        }
    }

    public void startSender() {
        // Does nothing while a sender exists, so repeated calls start one thread at most.
        if (sender == null) {
            sender = new TouchSenderThread();
            sender.start();
        }
    }

    public void setTouchMode(int mode) {
        // Without a Context the mode is stored, and setContext sends it later.
        if (context == null) {
            pendingMode = mode;
            modePending = true;
            return;
        }
        modePending = false;
        Intent intent = new Intent();
        intent.setAction("com.rennovex.andisplay.touch.TOUCH_MODE_CHANGED");
        intent.putExtra("touch_mode", mode);
        context.sendBroadcast(intent);
    }

    /**
     * One thread drains touchQueue for the manager. It owns the socket and the frame currently
     * being sent.
     */
    private final class TouchSenderThread extends Thread {

        private volatile boolean running = true;
        /**
         * Recorded in run so that stopThread can interrupt this thread.
         */
        private Thread thread = null;
        /**
         * Opened lazily to the first frame's address and then reused, whatever later frames'
         * deviceAddress holds, until a write error closes it.
         */
        Socket socket;

        public void stopThread() {
            Debug.v("TouchServiceThread stopThread");
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        @Override
        public void run() {
            // The frame last taken from the queue, kept across passes for resending.
            Frame frame = null;
            thread = Thread.currentThread();
            Debug.i("TouchServiceThread run.");
            // While touching is true, an empty poll keeps the last frame, so it is sent again on
            // every pass until an ACTION_UP or ACTION_CANCEL arrives.
            while (running) {
                Frame newFrame = touchQueue.poll(50L);
                if (newFrame == null) {
                    if (!touching) {
                        // nothing queued and no touch in progress: drop the last frame
                        if (frame != null) {
                            frame.setInUse(false);
                            frame = null;
                        }
                        continue;
                    }
                } else {
                    // Hands the previous frame back to the pool before replacing it.
                    if (frame != null) {
                        frame.setInUse(false);
                    }
                    frame = newFrame;
                }

                // Reached when the queue is empty and touching is true but no frame has been taken
                // yet.
                if (frame == null) {
                    continue;
                }
                if (socket == null) {
                    try {
                        socket = new Socket();
                        Log.d("Robin","mSourceAddr"+frame.deviceAddress);
                        InetSocketAddress remoteAddr = new InetSocketAddress(frame.deviceAddress, 11110);
                        // Connect waits up to 10 seconds. If it fails, socket stays set but
                        // unconnected, so the write below throws and its handler closes and clears
                        // it, and the next pass retries.
                        socket.connect(remoteAddr, 10000);
                        socket.setKeepAlive(true);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }

                if (socket != null) {
                    try {
                        OutputStream os = socket.getOutputStream();
                        // frame.height holds the packet length set by onViewTouched, so only the
                        // filled bytes go out.
                        os.write(frame.data, 0, frame.height);
                        os.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Debug.e("touch socket(%s) error!!!", frame.deviceAddress);
                        try {
                            socket.close();
                            socket = null;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    Debug.e("touch socket(%s) is null!!!", frame.deviceAddress);
                }

            }
            // Closes the connection once running has been cleared.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
            // The pool is released either way. Clearing sender lets startSender create a fresh
            // thread later, unless a newer one has already taken its place.
            packetPool.releaseAll();
            thread = null;
            if (sender == this) sender = null;
            Debug.i("TouchServiceThread exited.");
        }
    }

    /**
     * Builds one packet per event: a 4-byte constant, the 4-byte total size, the low 32 bits of
     * the millisecond clock, and a pointer-count byte. Each pointer then adds six bytes: an action
     * code, its id, and x and y as little-endian 16-bit values scaled to 0..0x1FFF. All integers
     * are little-endian.
     */
    public boolean onViewTouched(String deviceAddr, MotionEvent event, int nativeViewWidth, int nativeViewHeight,
            int clientScreenWidth, int clientScreenHeight) {
        Debug.i("onViewTouched, ip=" + deviceAddr + ", event=" + event);
        if (!enabled) return true;
        int n = event.getPointerCount();
        // Example: two pointers give 13 + 12 = 25 bytes.
        int size = 13 + 6 * n;
        long now = System.currentTimeMillis();
        int ts = (int)(now & 0xFFFFFFFF);
        // getAction keeps the pointer-index bits, so secondary pointer down and up events fall to
        // the default case below.
        int actionType = event.getAction();
        if (sender == null) startSender();

        Frame frame = packetPool.obtain(size);
        // With no free frame, drop the oldest queued packet. If that still frees nothing, release
        // every pooled frame and try once more.
        if (frame == null) {
            Frame queued = touchQueue.poll();
            if (queued != null) queued.setInUse(false);
            frame = packetPool.obtain(size);
            if (frame == null) {
                packetPool.releaseAll();
                frame = packetPool.obtain(size);
            }
        }
        ByteUtils.writeLittleEndianInt(-11163136, frame.data, 0);
        ByteUtils.writeLittleEndianInt(size, frame.data, 4);
        frame.height = size;
        ByteUtils.writeLittleEndianInt(ts, frame.data, 8);
        frame.data[12] = (byte)n;
        int index = 13;

        // Coordinates are scaled against the registered rect for this address, or else against the
        // native view size.
        int clientWidth = nativeViewWidth;
        int clientHeight = nativeViewHeight;
        Rect rect = viewRects.get(deviceAddr);
        if (rect != null) {
            clientWidth = rect.width();
            clientHeight = rect.height();
        }
        for (int i = 0; i < n; i++) {
            int pid = event.getPointerId(i);
            int x = (int)event.getX(i);
            int y = (int)event.getY(i);
            // Makes coordinates relative to the rect and caps them at its size; negative values
            // are clamped further down.
            if (rect != null) {
                x -= rect.left;
                y -= rect.top;
                if (x > rect.width()) x = rect.width();
                if (y > rect.height()) y = rect.height();
            }
            // Normalizes to a 0..8192 scale. Example: x 960 in a width of 1920 gives 4096.
            x = x * 0x2000 / clientWidth;
            y = y * 0x2000 / clientHeight;

            if (clientScreenWidth > 0 && clientScreenHeight > 0) {
                // The view sits centred inside a larger screen: shrink by view/screen and add half
                // the border. Example: view 1280x720 on 1920x1080 maps x 4096 to 2730 + 1365 =
                // 4095.
                if (clientScreenWidth > clientWidth && clientScreenHeight > clientHeight) {
                    // view is smaller than the screen size
                    int bw = (clientScreenWidth - clientWidth);
                    int bh = (clientScreenHeight - clientHeight);
                    x = x * clientWidth / clientScreenWidth + bw * 0x2000 / 2 / clientScreenWidth;
                    y = y * clientHeight / clientScreenHeight + bh * 0x2000 / 2 / clientScreenHeight;
                } else {
                    // Compares the aspect ratios by cross-multiplying, which avoids fractions;
                    // equal ratios leave x and y unchanged.
                    int ratio1 = clientScreenWidth * clientHeight;
                    int ratio2 = clientScreenHeight * clientWidth;
                    if (ratio1 > ratio2) {
                        // screen is wider than the view
                        int scaledW = ratio1 / clientScreenHeight;
                        int bw = (scaledW - clientWidth);
                        x = x * clientWidth / scaledW + bw * 0x2000 / 2 / scaledW;
                    } else if (ratio1 < ratio2) {
                        // screen is taller than the view
                        int scaledH = ratio2 / clientScreenWidth;
                        int bh = (scaledH - clientHeight);
                        y = y * clientHeight / scaledH + bh * 0x2000 / 2 / scaledH;
                    }
                }
            }
            // Clamps to the 13-bit range, so the value always fits in the two bytes written below.
            if (x < 0) x = 0;
            else if (x >= 0x2000) x = 0x1FFF;
            if (y < 0) y = 0;
            else if (y >= 0x2000) y = 0x1FFF;

            // Every pointer gets the same code from the event's action: 0x04 ends the touch and
            // 0x07 marks it as ongoing for the sender.
            switch (actionType) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    frame.data[index++] = 0x04;
                    touching = false;
                    break;
                }

                default:
                    frame.data[index++] = 0x07;
                    touching = true;
                    break;
            }

            Log.d("Robin","id:"+pid+",pointX:"+x+",ponitY:"+y);
            // Ids and coordinates are truncated to bytes, low byte first.
            frame.data[index++] = (byte)pid;
            frame.data[index++] = (byte)(x & 0xFF);
            frame.data[index++] = (byte)((x >> 8) & 0xFF);
            frame.data[index++] = (byte)(y & 0xFF);
            frame.data[index++] = (byte)((y >> 8) & 0xFF);
        }
        // Tells the sender where to connect if it has no socket yet.
        frame.deviceAddress = deviceAddr;
        touchQueue.offer(frame);
        return true;
    }
}
