package com.rennovex.andisplay.buffer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Unbounded queue, with a bounded wait in offer when it grows long.
 */
public class FrameQueue {

    private LinkedBlockingQueue<Frame> queue = null;

    public FrameQueue() {
        queue = new LinkedBlockingQueue<Frame>();
        if (queue == null) {
            queue = new LinkedBlockingQueue<Frame>();
        }
    }


    public void offer(Frame frame) {
        try {
            long now = System.currentTimeMillis();
            // wait up to 5 seconds while more than 40 frames are queued
            while (queue.size() > 40) {
                Thread.sleep(10);
                if (System.currentTimeMillis() > now + 5000) {
                    break;
                }
            }
            queue.put(frame);
        } catch (InterruptedException e) {
            // an interrupt only cuts the wait short: the frame is still queued
            queue.offer(frame);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns null if interrupted while waiting.
     */
    public Frame take() {
        Frame frame = null;
        try {
            frame = queue.take();
        } catch (InterruptedException e) {
        }
        return frame;
    }

    public int size() {
        return queue.size();
    }

    /**
     * Returns null on timeout or interrupt.
     */
    public Frame poll(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        return null;
    }

    /**
     * Takes the oldest queued frame without waiting; null when the queue is empty.
     */
    public Frame poll() {
        return queue.poll();
    }

    /**
     * Drained frames are marked free so FramePool can hand their buffers out again.
     */
    public void clear() {
        Frame one;
        while ((one = queue.poll()) != null) {
            one.setInUse(false);
        }

    }
}
