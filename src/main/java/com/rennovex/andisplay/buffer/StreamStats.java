/*
 * Mutable holder for a stream's byte, frame, latency and dropped-frame counters.
 */
package com.rennovex.andisplay.buffer;

public class StreamStats {

    public long totalBytes;
    public long totalFrames;
    public long lastTimestamp;
    public long minLatency;
    public long maxLatency;
    public long avgLatency;
    public int droppedFrames;

}
