package com.rennovex.andisplay.activities.four;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rennovex.andisplay.buffer.DeviceInfo;
import com.rennovex.andisplay.buffer.Frame;
import com.rennovex.andisplay.buffer.FrameQueue;
import com.rennovex.andisplay.h264.SpsParser;
import com.rennovex.andisplay.stream.StreamManager;
import com.rennovex.andisplay.touch.TouchManager;

import java.nio.ByteBuffer;

import ru.noties.debug.Debug;

/**
 * Shows one sending device's screen: a thread takes the device's H.264 frames from its
 * StreamManager queue and decodes them with MediaCodec onto this view's surface. Touches on the
 * view go back to the sender through TouchManager.
 */
public class ScreenVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private volatile DeviceInfo sendingDevice;
    private volatile boolean surfaceReady = false;
    private DecodeThread decodeThread;

    public ScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public DeviceInfo getSendingDevice() {
        return sendingDevice;
    }

    /**
     * Starts decoding the device's frames. Called again for the device already shown, it keeps
     * the running decoder.
     */
    public void show(DeviceInfo device) {
        sendingDevice = device;
        if (decodeThread == null) {
            TouchManager.getInstance().retainView(device.address);
            decodeThread = new DecodeThread(device);
            decodeThread.start();
        }
    }

    /**
     * Ends the decoding thread, which then releases its decoder.
     */
    public void stopShowing() {
        if (decodeThread != null) {
            decodeThread.running = false;
            TouchManager.getInstance().releaseView(decodeThread.device.address);
            decodeThread = null;
        }
        sendingDevice = null;
    }

    /**
     * Stops showing and hands the frames still queued for the device back to their pool.
     */
    public void clear() {
        DeviceInfo device = sendingDevice;
        stopShowing();
        if (device != null) {
            StreamManager.getInstance().getQueue(device.address).clear();
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        DeviceInfo device = sendingDevice;
        if (device == null) {
            return super.onTouchEvent(event);
        }
        return TouchManager.getInstance().onViewTouched(device.address, event, getWidth(), getHeight(),
                device.pixelWidth, device.pixelHeight);
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private final class DecodeThread extends Thread {

        private final DeviceInfo device;
        private volatile boolean running = true;

        DecodeThread(DeviceInfo device) {
            this.device = device;
        }

        /**
         * The decoder is made for the first frame once the surface exists, sized from the SPS
         * when that frame carries one, else from the device. Each frame goes back to its pool
         * once it is handed to the decoder.
         */
        @Override public void run() {
            FrameQueue queue = StreamManager.getInstance().getQueue(device.address);
            MediaCodec codec = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                while (running) {
                    if (!surfaceReady) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    Frame frame = queue.poll(100L);
                    if (frame == null) {
                        continue;
                    }
                    if (codec == null) {
                        int[] size = {device.width, device.height};
                        SpsParser.parseSpsResolution(frame.data, size);
                        codec = MediaCodec.createDecoderByType("video/avc");
                        codec.configure(MediaFormat.createVideoFormat("video/avc", size[0], size[1]),
                                getHolder().getSurface(), null, 0);
                        codec.start();
                    }
                    int index = -1;
                    while (running && (index = codec.dequeueInputBuffer(10000)) < 0) {
                        render(codec, info);
                    }
                    if (index >= 0) {
                        ByteBuffer input = codec.getInputBuffers()[index];
                        input.clear();
                        input.put(frame.data, 0, frame.length);
                        codec.queueInputBuffer(index, 0, frame.length, frame.presentationTime, 0);
                    }
                    frame.setInUse(false);
                    render(codec, info);
                }
            } catch (Exception e) {
                Debug.e(e);
            } finally {
                if (codec != null) {
                    codec.release();
                }
            }
        }

        private void render(MediaCodec codec, MediaCodec.BufferInfo info) {
            int index;
            while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index >= 0) {
                    codec.releaseOutputBuffer(index, true);
                }
            }
        }
    }
}
