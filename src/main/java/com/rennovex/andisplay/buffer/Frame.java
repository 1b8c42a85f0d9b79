/*
 * Carries one frame's bytes with its size, timestamps, source address and flags, plus an in-use
 * flag that the pool and queue set and read.
 */
package com.rennovex.andisplay.buffer;

public class Frame {

    public int length = 0;
    public long captureTime = 0;
    public long receiveTime = 0;
    public long decodeTime = 0;
    public long renderTime = 0;
    public long presentationTime = 0;
    public int width = 0;
    public int height = 0;
    public byte[] data = null;
    public String deviceAddress;
    public byte flags;
    private boolean inUse = false;

    public Frame() {
        data = null;
    }

    /**
     * Synchronized so that a flag set on one thread is seen by the others.
     */
    public synchronized void setInUse(boolean v) {
        inUse = v;
    }

    public synchronized boolean isInUse() {
        return inUse;
    }
}
