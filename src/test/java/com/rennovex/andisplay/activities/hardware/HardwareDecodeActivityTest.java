/*
 * Runs HardwareDecodeActivity under Robolectric with an AVC decoder that records each configured
 * format and each input buffer, and feeds it frames through StreamManager tagged with the sender's
 * address. Each test opens the screen, creates the video view's surface by hand, and afterwards
 * closes the screen and waits for decoder threads to end so no frame crosses into the next test.
 * The tests check decoding and the return of frames to the pool, the size read from an SPS, touch
 * messages reaching StandInReceiver, and that a stop event closes only the screen of its own
 * sender.
 */
package com.rennovex.andisplay.activities.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.activities.four.ScreenVideoView;
import com.rennovex.andisplay.buffer.DeviceInfo;
import com.rennovex.andisplay.buffer.Frame;
import com.rennovex.andisplay.buffer.FramePool;
import com.rennovex.andisplay.events.DeviceStateChangeEvent;
import com.rennovex.andisplay.stream.StreamManager;
import com.rennovex.quickshare.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import receiver.StandInReceiver;

@RunWith(RobolectricTestRunner.class)
public class HardwareDecodeActivityTest extends HostTest {

    /**
     * The screen is opened for this address and frames are tagged with it; stop events are matched
     * against it.
     */
    private static final String SENDER = "127.0.0.1";
    // SPS of a 1280x720 stream, PPS, IDR slice start
    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0xDA, 0x01, 0x40,
            0x16, (byte) 0xE4, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9A, 0x02, 0x04};

    /**
     * Filled by the codec callbacks and read by the tests with five-second timed polls.
     */
    private final BlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();
    private final BlockingQueue<MediaFormat> configured = new LinkedBlockingQueue<>();
    private ActivityController<HardwareDecodeActivity> controller;
    private HardwareDecodeActivity activity;
    private ScreenVideoView view;

    @Before
    public void startScreen() {
        // Registered before the activity starts so its video/avc decoder is this one; 4096 is the
        // size of each input and output buffer.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] b = new byte[in.remaining()];
                        in.get(b);
                        decoded.add(b);
                    }

                    @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configured.add(format);
                    }
                }));
        Bundle bundle = new Bundle();
        bundle.putString("ipAddr", SENDER);
        // These extras are not the size the decoder is configured with; the tests expect the size
        // from the stream's SPS.
        bundle.putInt("Width", 640);
        bundle.putInt("Height", 360);
        Intent intent = new Intent().putExtra("data_bundle", bundle);
        controller = Robolectric.buildActivity(HardwareDecodeActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.hard_video_view);
        // the window system creates the view's surface
        SurfaceHolder holder = view.getHolder();
        // The fake holder creates no surface itself, so each registered callback gets
        // surfaceCreated here, as the window system would.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @After
    public void closeScreen() throws InterruptedException {
        controller.pause().stop().destroy();
        // a stopped decoder ends within its 100 ms poll; until then it could take the next test's frame
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by class name because the thread type is nested in ScreenVideoView; each
            // join waits at most 5 s.
            if (thread.getClass().getName().endsWith("ScreenVideoView$DecodeThread")) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void dispatchedFramesAreDecodedAndReturnedToPool() throws Exception {
        FramePool pool = new FramePool(8);
        List<Frame> frames = new ArrayList<>();
        for (byte[] data : new byte[][]{KEY_FRAME, P_FRAME, P_FRAME}) {
            frames.add(dispatch(pool, data));
        }

        // The format carries 1280x720 from the key frame's SPS, not the 640x360 passed in the
        // extras.
        MediaFormat format = configured.poll(5, TimeUnit.SECONDS);
        assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));
        assertArrayEquals(KEY_FRAME, decoded.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(P_FRAME, decoded.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(P_FRAME, decoded.poll(5, TimeUnit.SECONDS));
        // An empty queue for SENDER means the decoder took all three frames off it.
        assertEquals(0, StreamManager.getInstance().getQueue(SENDER).size());
        long deadline = System.currentTimeMillis() + 5000;
        while (frames.get(2).isInUse() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        for (Frame frame : frames) assertFalse(frame.isInUse());
    }

    @Test
    public void touchReachesSenderAsNormalisedPacket() throws Exception {
        StandInReceiver receiver = StandInReceiver.start();
        try {
            // Example: on a 480x800 view, x is 120 and y 400, so the message must carry
            // 120*8192/480 = 2048 and 400*8192/800 = 4096.
            int x = view.getWidth() / 4, y = view.getHeight() / 2;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            String down = receiver.await("action=7", 5000);
            assertNotNull(down);
            // Coordinates are scaled to 0..0x2000 of the view's size with integer division, and
            // the single pointer has id 0.
            assertTrue(down, down.contains("pointers=1 ") && down.endsWith("[action=7 id=0 x="
                    + x * 0x2000 / view.getWidth() + " y=" + y * 0x2000 / view.getHeight() + "]"));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            assertNotNull(receiver.await("action=4", 5000));
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void highProfileSpsWithShortScalingListGivesItsSize() throws Exception {
        // SPS of a 1280x720 High profile stream whose first scaling list ends after one delta
        byte[] sps = {0, 0, 0, 1, 0x67, 0x64, 0, 0x1F, (byte) 0xAD, (byte) 0x84, 0x40, 0x74, 0x02, (byte) 0x80, 0x2D,
                (byte) 0xC8};
        // The SPS alone is dispatched, and the decoder is still configured with its size.
        dispatch(new FramePool(1), sps);

        MediaFormat format = configured.poll(5, TimeUnit.SECONDS);
        assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    @Test
    public void cancelledTouchEndsThePressAndClosedViewClosesTheConnection() throws Exception {
        StandInReceiver receiver = StandInReceiver.start();
        try {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertNotNull(receiver.await("action=7", 5000));
            // A cancel must end the press as a lift does, sending the same up message.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
            assertNotNull(receiver.await("action=4", 5000));

            // Stopping the shown sender closes the screen, and with it the touch connection the
            // receiver sees end.
            postStop(SENDER);
            assertNotNull(receiver.await("touch: connection closed", 5000));
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void stopEventClosesOnlyForTheShownDevice() {
        // An event for another address leaves the screen open.
        postStop("127.0.0.2");
        assertFalse(activity.isFinishing());

        postStop(SENDER);
        assertTrue(activity.isFinishing());
    }

    /** A frame of the pool holding data, from SENDER, handed to the stream manager. */
    private static Frame dispatch(FramePool pool, byte[] data) {
        Frame frame = pool.obtain(data.length);
        System.arraycopy(data, 0, frame.data, 0, data.length);
        // length records how many bytes of frame.data hold the frame.
        frame.length = data.length;
        frame.deviceAddress = SENDER;
        StreamManager.getInstance().dispatchFrame(frame);
        return frame;
    }

    /** The stop event of the sender at address. */
    private static void postStop(String address) {
        DeviceInfo device = new DeviceInfo();
        device.address = address;
        EventBus.getDefault().post(new DeviceStateChangeEvent(DeviceStateChangeEvent.TYPE_STOP, device));
    }
}
