/*
 * Checks what the share screen does with snapshots and its overlay windows while a StandInReceiver
 * runs on loopback. It covers a picture pushed by the receiver, a group of files sent by hand as
 * length-prefixed FlatBuffers frames followed by raw bytes, the floating icon's drag and hiding,
 * and strokes on the marking board. Each test starts the receiver before building the screen and
 * tears both down after. Overlays are found among the shadow window manager's views, touches are
 * dispatched straight to views, and waits poll through UiWait.until.
 */
package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.android.flatbuf.FrameMessage;
import com.rennovex.andisplay.android.mark.BitmapUtils;
import com.rennovex.andisplay.android.transfer.SnapshotConfig;
import com.rennovex.quickshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import receiver.StandInReceiver;

/** The share screen's snapshots, floating icon and marking overlay against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotAndOverlayTest extends HostTest {

    private StandInReceiver receiver;
    private ActivityController<ShareScreenActivity> controller;

    @Before
    public void openShareScreen() throws Exception {
        receiver = StandInReceiver.start();
        controller = Robolectric.buildActivity(ShareScreenActivity.class, new Intent()
                .putExtra("remote_ip", "127.0.0.1").putExtra("remote_name", "Stand-in")).setup();
    }

    @After
    public void close() {
        // Tears down in the reverse order of setup: the screen first, then the receiver.
        controller.destroy();
        receiver.stop();
    }

    @Test
    public void snapshotPushedByTheReceiverIsSavedWholeAndShown() throws Exception {
        File picture = File.createTempFile("screen", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Just after setup the phone's snapshot port may not be listening yet, so the push is
        // retried while the connection is refused.
        whileRefused(() -> {
            receiver.pushSnapshot(picture, "127.0.0.1");
            return null;
        });
        ImageView view = controller.get().findViewById(R.id.snap_image_view);
        until("the snapshot", () -> view.getDrawable() != null);

        // Saved copies go under the snapshot directory, in a folder named snap- plus today's date
        // as yyyyMMdd, and keep the pushed file's name; the bytes must match exactly.
        File saved = new File(SnapshotConfig.snapshotDir, "snap-" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + "/" + picture.getName());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(View.VISIBLE, controller.get().mSnapContainer.getVisibility());
        // The shown bitmap keeps the picture's 40 pixel width, so it is not scaled here.
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void everyFileOfAGroupSentOnOneConnectionIsSavedWhole() throws Exception {
        // Two random files of different sizes, seeded so each run sends the same bytes.
        byte[][] files = {new byte[25_000], new byte[3_000]};
        new Random(1).nextBytes(files[0]);
        new Random(2).nextBytes(files[1]);
        // Plays the receiver's side by hand on the phone's snapshot port 11109, with a 5 s read
        // timeout so a missing reply fails the test instead of hanging it.
        try (Socket s = whileRefused(() -> new Socket("127.0.0.1", 11109))) {
            s.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            FlatBufferBuilder b = new FlatBufferBuilder(0);
            b.startObject(3); // DeviceInfo: 2 = file count
            b.addInt(2, files.length, 0);
            frame(s, b, 1, b.endObject());
            // Each reply's length is little-endian while readInt reads big-endian, so reverseBytes
            // gives the real count; the reply body is then read and thrown away.
            in.readFully(new byte[Integer.reverseBytes(in.readInt())]);
            for (int i = 0; i < files.length; i++) {
                b = new FlatBufferBuilder(0);
                int name = b.createString("group-" + i + ".bin");
                b.startObject(2); // SessionInfo: 0 = length, 1 = name
                b.addLong(0, files[i].length, 0);
                b.addOffset(1, name, 0);
                frame(s, b, 3, b.endObject());
                in.readFully(new byte[Integer.reverseBytes(in.readInt())]);
                // The file's raw bytes follow its SessionInfo with no framing; the length field
                // just sent marks where they end.
                s.getOutputStream().write(files[i]);
            }
            // After the sending side is closed, the phone must take both files and close the
            // connection itself, which read reports as -1.
            s.shutdownOutput();
            assertEquals(-1, in.read());
        }
        File dir = new File(SnapshotConfig.snapshotDir, "snap-" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertArrayEquals(files[0], Files.readAllBytes(new File(dir, "group-0.bin").toPath()));
        assertArrayEquals(files[1], Files.readAllBytes(new File(dir, "group-1.bin").toPath()));
    }

    /** Calls connect again while the phone's snapshot port is not yet open, for 5 s at most. */
    private static <T> T whileRefused(Callable<T> connect) throws Exception {
        // Sleeps 100 ms between tries. Only ConnectException is retried, and once 5 s have passed
        // the last one is rethrown; a result or any other exception ends the loop at once.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(100)) {
            try {
                return connect.call();
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** One FrameMessage (version 0) of the given kind, with its little-endian length. */
    private static void frame(Socket s, FlatBufferBuilder b, int kind, int payload) throws Exception {
        FrameMessage.startFrameMessage(b);
        FrameMessage.addKind(b, (byte) kind);
        FrameMessage.addPayload(b, payload);
        b.finish(FrameMessage.endFrameMessage(b));
        // sizedByteArray holds just the finished buffer, so the prefix counts its bytes: a 40-byte
        // message goes after 28 00 00 00.
        byte[] data = b.sizedByteArray();
        s.getOutputStream().write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
        s.getOutputStream().write(data);
    }

    @Test
    public void floatingIconShowsWhileMirroringDragsAndHidesWhenMirroringStops() throws Exception {
        startMirroring();
        // The icon's window is the overlay whose first child is an ImageView.
        View box = overlay(v -> ((ViewGroup) v).getChildAt(0) instanceof ImageView);
        until("the icon", () -> box.getVisibility() == View.VISIBLE);

        // The drag moves 290 by 490 from the down point, and the window must end at x 275, y 475.
        touch(box, MotionEvent.ACTION_DOWN, 10, 10);
        touch(box, MotionEvent.ACTION_MOVE, 300, 500);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) box.getLayoutParams();
        assertEquals(275, params.x);
        assertEquals(475, params.y);

        // Stopping mirroring must hide the icon as GONE rather than remove its window, since the
        // same view is still checked.
        controller.get().mMirrorButton.performClick();
        until("the icon hidden", () -> box.getVisibility() == View.GONE);
    }

    @Test
    public void strokeDrawnOnTheMarkingBoardIsErasedAndExitClosesTheBoard() throws Exception {
        startMirroring();
        View panel = overlay(v -> v.findViewById(R.id.mark_start) != null);
        until("the panel", () -> panel.getVisibility() == View.VISIBLE);
        // Starting marking adds the board as another overlay, found by its sketch view.
        panel.findViewById(R.id.mark_start).performClick();
        View board = overlay(v -> v.findViewById(R.id.sketch_view) != null);
        assertEquals(View.VISIBLE, board.getVisibility());

        // One swipe makes one stroke, counted as one drawPath call when the board draws.
        swipe(board, 20, 100, 60);
        assertEquals(1, pathsDrawn(board));
        // The eraser is reached through the palette, and one swipe across the stroke with it must
        // leave no path drawn.
        panel.findViewById(R.id.palette_btn).performClick();
        panel.findViewById(R.id.eraser_btn).performClick();
        swipe(board, 50, 50, 70);
        assertEquals(0, pathsDrawn(board));

        // Exit hides the board rather than removing its window.
        panel.findViewById(R.id.exit_btn).performClick();
        assertEquals(View.GONE, board.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsLoadedAtItsTargetSizeAndAMissingOneGivesNull() throws Exception {
        File picture = File.createTempFile("board", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        // A quarter of 400x300 is 100x75: sampled by 2, then scaled by the remaining half.
        assertEquals(100, BitmapUtils.loadScaledBitmap(controller.get(), picture.getPath(), 0.25f).getWidth());
        // A path with no file behind it gives null rather than an exception.
        assertNull(BitmapUtils.loadScaledBitmap(controller.get(), picture.getPath() + ".gone", 0.25f));
    }

    /**
     * Mirroring is started only once the screen shows connected; the overlays appear after that,
     * so the wait ends when the marking panel's window exists.
     */
    private void startMirroring() throws Exception {
        String connected = controller.get().getString(R.string.status_connected);
        until(connected, () -> connected.equals(controller.get().mStatusTextView.getText().toString()));
        controller.get().mStartMirrorButton.performClick();
        until("the overlays", () -> overlay(v -> v.findViewById(R.id.mark_start) != null) != null);
    }

    /** The overlay window (added to the window manager) that matches. */
    private View overlay(Predicate<View> matches) {
        // The shadow lists every view added as a window; only application overlays are tested, and
        // null comes back if none matches.
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getWindowManager());
        for (View window : windows.getViews()) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && matches.test(window)) {
                return window;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the view's dispatch, with coordinates in the view's own
        // space.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void swipe(View view, float fromX, float toX, float y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        // Down, a move halfway, a move to the end and up: four events along one horizontal line.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    private static int pathsDrawn(View view) {
        int[] paths = {0};
        // A Canvas without a bitmap whose drawPath only counts, so the count is the number of
        // paths the view draws, whatever their paint.
        view.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths[0]++;
            }
        });
        return paths[0];
    }
}
