/*
 * Service hook that owns an unbounded blocking queue of request/response exchanges; the
 * constructor only creates the empty queue.
 */
package com.rennovex.andisplay.android.service;

import android.media.MediaCodec;

import java.util.concurrent.LinkedBlockingQueue;

public class PacketQueue extends ServiceHook {
    private LinkedBlockingQueue<Exchange> queue;

    public PacketQueue() {
        new MediaCodec.BufferInfo();

        queue = new LinkedBlockingQueue<Exchange>();
        if (queue == null) {
            queue = new LinkedBlockingQueue<Exchange>();
        }
    }
}
