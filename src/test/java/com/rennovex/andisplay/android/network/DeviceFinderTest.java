/*
 * Acts as a receiver on UDP port 11105 to check that DeviceFinder sends a probe and turns a
 * well-formed reply into a DeviceInfo given to its listener, with name, model and the loopback
 * address. A second test only checks that calling stop right after start returns.
 */
package com.rennovex.andisplay.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.rennovex.andisplay.Host;
import com.rennovex.andisplay.android.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceFinderTest {

    @Test
    public void findsReceiverAnsweringProbeOnLoopback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.wifiOnLoopback();

        try (DatagramSocket receiver = new DatagramSocket(11105)) {
            // The timeout makes receive fail rather than hang if no probe comes within 5 s.
            receiver.setSoTimeout(5000);
            BlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
            DeviceFinder finder = new DeviceFinder(context);
            finder.setListener(found::add);
            finder.start();
            try {
                DatagramPacket probe = new DatagramPacket(new byte[512], 512);
                receiver.receive(probe);
                // The probe must fill all 512 bytes and start with 1; the rest of it is not
                // checked.
                assertEquals(512, probe.getLength());
                assertEquals(1, probe.getData()[0]);
                byte[] reply = reply("Living room", "TV-55");
                // Sent back to the probe's source address, so the finder's own socket gets the
                // answer.
                receiver.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));

                DeviceInfo device = found.poll(5, TimeUnit.SECONDS);
                assertNotNull(device);
                assertEquals("Living room", device.getDeviceName());
                assertEquals("TV-55", device.getModel());
                assertEquals("127.0.0.1", device.getIpAddress());
            } finally {
                finder.stop();
            }
        }
    }

    /**
     * A fixed six-byte head, then the name and the model, each as a 4-byte little-endian length
     * followed by its UTF-8 bytes; TV-55 goes as 05 00 00 00 and then its five bytes.
     */
    private static byte[] reply(String name, String model) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 4, 127, 0, 0, 1});
        for (String s : new String[]{name, model}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length).array());
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void stopRightAfterStartEndsDiscovery() {
        Host.wifiOnLoopback();
        DeviceFinder finder = new DeviceFinder(RuntimeEnvironment.getApplication());
        finder.start();
        // There is no assertion: the test passes if stop returns and nothing throws.
        finder.stop();
    }
}
