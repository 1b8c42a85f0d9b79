/*
 * Recycles Frame objects and their byte buffers up to a fixed count, so a frame need not be
 * allocated for each payload. obtain picks a free frame whose buffer fits exactly or exceeds the
 * request by the least. Failing that, it grows the pool, or once the pool is full it gives a free
 * frame a new buffer. releaseAll marks every pooled frame free again. Both methods lock on the
 * pool.
 */
package com.rennovex.andisplay.buffer;

import java.util.ArrayList;

import ru.noties.debug.Debug;

public class FramePool {

    private ArrayList<Frame> frames;
    private final int capacity;


    public FramePool(int size) {
        capacity = size;
        frames = new ArrayList<Frame>();
    }

    synchronized public void releaseAll() {
        int size = frames.size();
        for (int i = 0; i < size; ++i) {
            frames.get(i).setInUse(false);
        }
    }

    synchronized public Frame obtain(int size) {

        int frameCount = frames.size();
        int index = -1;
        int bestDiff = Integer.MAX_VALUE;
        Frame last = null;

        // Requests of 2 MiB (2,097,152 bytes) or more get null before the pool is scanned.
        if (size >= 2 * 1024 * 1024) {
            Debug.e("Request too big buffer, size=" + size);
            return null;
        }

        for (int i = 0; i < frameCount; ++i) {
            Frame frame = frames.get(i);
            if (frame.isInUse() == false) {
                int d = frame.data.length - size;

                // A larger buffer wins only if its excess beats the best so far. For example, with
                // free buffers of 100 and 60 bytes, a 50-byte request picks the 60 (excess 10). A
                // smaller buffer only becomes the fallback.
                if (d > 0 && d < bestDiff) {
                    bestDiff = d;
                    index = i;
                    last = frame;
                } else if (d == 0) {
                    frame.setInUse(true);
                    return frame;
                } else {
                    last = frame;
                }
            }
        }

        if (index >= 0) {
            Frame f = frames.get(index);
            f.setInUse(true);
            return f;

        } else if (frameCount >= capacity) {
            // pool is full: reuse the last free frame with a new buffer
            if (last != null) {
                last.data = null;
                // Only frames smaller than the request reach here, so the new buffer is sized to
                // fit, and the old contents are lost.
                last.data = new byte[size];
                last.setInUse(true);
                return last;

            }
            // Reached when the pool is full and every frame is in use.
            return null;
        } else {
            Frame newFrame = new Frame();
            newFrame.data = new byte[size];
            frames.add(newFrame);
            newFrame.setInUse(true);
            return newFrame;
        }

    }
}
