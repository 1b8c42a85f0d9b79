/*
 * Uploads pictures written under the external Pictures directory through SendFilesActivity. The
 * receiving StandInReceiver accepts uploads on a free local port and stores them in a temporary
 * directory. send builds the intent with the port, type 1, the loopback IP and the paths, then
 * waits for the activity to finish. assertReceived finds each upload by its size in the receiver's
 * log, compares the stored file byte for byte, and counts the upload requests. assertRows lays out
 * the list and checks that every row shows success.
 */
package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rennovex.quickshare.R;

import com.rennovex.andisplay.HostTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import receiver.StandInReceiver;

/** Upload of picked pictures (after the upload QR code) to the stand-in receiver on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SendFilesActivityTest extends HostTest {

    /**
     * Pictures must sit in this public directory, because the paths passed to the activity point
     * into it.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private File uploads;
    private int port;
    private StandInReceiver receiver;

    @Before
    public void startReceiver() throws Exception {
        pictures.mkdirs();
        uploads = Files.createTempDirectory("uploads").toFile();
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // receiver can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        receiver = StandInReceiver.start("--upload-port", String.valueOf(port), "--upload-dir", uploads.getPath(),
                "--qr-dir", uploads.getPath());
    }

    @After
    public void stopReceiver() {
        receiver.stop();
    }

    @Test
    public void everyPickedPictureArrivesWholeAndTheScreenCloses() throws Exception {
        // The three sizes differ, so each "size=N of N" log line belongs to one picture only.
        byte[][] data = {picture("a.jpg", 300_000), picture("b.png", 70_000), picture("c.jpg", 1_234)};

        SendFilesActivity activity = send(path("a.jpg"), path("b.png"), path("c.jpg"));

        assertReceived(data);
        assertRows(activity, 3);
        assertEquals(activity.getString(R.string.upload_success_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPathThatIsNoReadableFileIsSkippedAndTheOthersAreSent() throws Exception {
        byte[][] data = {picture("a.jpg", 50_000), picture("c.jpg", 20_000)};

        // deleted.jpg is gone since it was picked; its rows neither show nor shift the others.
        SendFilesActivity activity = send(path("a.jpg"), path("deleted.jpg"), path("c.jpg"));

        // Only the two readable pictures may arrive, and only two rows may show.
        assertReceived(data);
        assertRows(activity, 2);
    }

    private byte[] picture(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size gives the same bytes on every run for a given size.
        new Random(size).nextBytes(bytes);
        Files.write(new File(pictures, name).toPath(), bytes);
        return bytes;
    }

    private String path(String name) {
        return new File(pictures, name).getPath();
    }

    /** Starts the screen with the extras MainActivity gives it after the picker, until it closes. */
    private SendFilesActivity send(String... paths) throws Exception {
        Intent intent = new Intent()
                .putExtra("port", port)
                .putExtra("type", 1)
                .putStringArrayListExtra("ips", new ArrayList<>(Arrays.asList("127.0.0.1")))
                .putStringArrayListExtra("photo_list", new ArrayList<>(Arrays.asList(paths)));
        SendFilesActivity activity = Robolectric.buildActivity(SendFilesActivity.class, intent).setup().get();
        // The screen finishing marks the end of all sends, so the asserts after send run on a
        // completed upload.
        until("the screen to close when all are sent", activity::isFinishing);
        return activity;
    }

    /** Each picture is stored whole by the receiver, and nothing else is. */
    private void assertReceived(byte[]... pictures) throws Exception {
        for (byte[] bytes : pictures) {
            // The path is cut from between "stored " (7 characters) and " size=". For example, "…
            // stored /tmp/u1/a.jpg size=1234 of 1234" yields /tmp/u1/a.jpg, which is then read
            // back and compared.
            String line = receiver.await("size=" + bytes.length + " of " + bytes.length, 5_000);
            String stored = line.substring(line.indexOf("stored ") + 7, line.indexOf(" size="));
            assertArrayEquals(bytes, Files.readAllBytes(new File(stored).toPath()));
        }
        // Every sender had its request accepted before the screen closed.
        assertEquals(pictures.length, receiver.lines().stream().filter(l -> l.startsWith("upload: request")).count());
    }

    private void assertRows(SendFilesActivity activity, int count) {
        RecyclerView rows = activity.findViewById(R.id.rv_send_files);
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView attach its view holders.
        // Without that, findViewHolderForAdapterPosition has none to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(count, rows.getAdapter().getItemCount());
        for (int i = 0; i < count; i++) {
            TextView status = rows.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_item_file_transfer_status);
            // Every row's status text must read upload_state_success.
            assertEquals(activity.getString(R.string.upload_state_success), status.getText().toString());
        }
    }
}
