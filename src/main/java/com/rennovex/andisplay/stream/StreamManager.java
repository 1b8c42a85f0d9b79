/*
 * Routes incoming frames to the queue their consumer reads. When ModeManager reports mode 1, every
 * frame goes to one shared queue; otherwise it goes to the queue stored under the frame's device
 * address. On a keyframe the target queue is emptied first, so the keyframe is next in line. In
 * debug builds it also logs a frames-per-second count.
 */
package com.rennovex.andisplay.stream;

import com.rennovex.andisplay.mode.ModeManager;
import com.rennovex.andisplay.buffer.Frame;
import com.rennovex.andisplay.buffer.FrameQueue;

import java.util.concurrent.ConcurrentHashMap;

import ru.noties.debug.Debug;

public class StreamManager {

    private static StreamManager instance = null;
    private FrameQueue defaultQueue = null;
    /**
     * Per-address queues. A frame whose address has no entry is logged and dropped.
     */
    private ConcurrentHashMap<String, FrameQueue> queueMap;
    private long lastFpsTime = 0;
    private int frameCount = 0;

    private StreamManager() {
        defaultQueue = new FrameQueue();
        queueMap = new ConcurrentHashMap<String, FrameQueue>();
    }

    public static StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    public FrameQueue getQueue(String address) {
        FrameQueue queue = null;
        // mode 1 uses the shared default queue
        if (ModeManager.getInstance().getMode() == 1) {
            queue = defaultQueue;
        } else {
            queue = queueMap.get(address);
        }

        return queue;
    }


    public void dispatchFrame(Frame frame) {
        FrameQueue queue = null;

        if (ModeManager.getInstance().getMode() == 1) {
            queue = defaultQueue;
        } else {
            queue = queueMap.get(frame.deviceAddress);
        }

        if (queue == null) {
            Debug.e("when get  data, but the list is null, should not happened.");
            return;
        }
        if (Debug.isDebug()) {
            long now = System.currentTimeMillis();
            if (now > (lastFpsTime + 1000)) {
                Debug.v(frameCount + "fps");
                lastFpsTime = now;
                frameCount = 0;
            }
            frameCount++;
        }

        if (isIFrame(frame.data)) {
            if (Debug.isDebug()) {
                frameCount -= 2;
                Debug.e("isIFrame, left=" + queue.size());
            }
            // clear marks each dropped frame not in use, so a FramePool can hand it out again.
            queue.clear();
        }

        queue.offer(frame);
    }

    private boolean isIFrame(byte[] data) {
        // Matches 0x65 at index 3, or at index 4 when index 3 holds 0x01. For example, bytes 00 00
        // 01 65 and 00 00 00 01 65 both match. Indexes 0 to 2 are not checked, and data shorter
        // than 4 bytes never matches.
        if (data != null && data.length >= 4 && (
                ((data[3] & 0xff) == 0x65) ||
                        (data[3] == 0x01 && data.length > 4 && (data[4] & 0xff) == 0x65)
        )) {
            return true;
        }
        return false;
    }


}
