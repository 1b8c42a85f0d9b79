package com.rennovex.andisplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.network2.NetUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * What the host (Robolectric) stands in for on a phone: its Wi-Fi network and its camera.
 */
public final class Host {

    private Host() {
    }

    /** Wi-Fi on 127.0.0.1/8, so discovery broadcasts (127.255.255.255) stay on this machine. */
    public static void wifiOnLoopback() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, little-endian as Android stores it
        dhcp.netmask = 0x000000FF;   // 255.0.0.0
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Grants what the home screen asks for at start, so it opens no permission dialog. */
    public static void grantHomePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Reports a receiver found on the LAN at p.q.23.45, where p.q are the first octets of this
     * machine's own address (as 8-digit PINs assume), and returns it.
     */
    public static DeviceInfo reportReceiverNearby() {
        String[] own = NetUtils.getLocalIpAddress().split("\\.");
        DeviceInfo device = new DeviceInfo();
        device.setIpAddress(own[0] + "." + own[1] + ".23.45");
        device.setDeviceName("Office TV");
        device.setModel("TV-2");
        DeviceFinderEvent.OnFoundDeviceEvent found = new DeviceFinderEvent.OnFoundDeviceEvent();
        found.arg1 = device;
        EventBus.getDefault().post(found);
        return device;
    }

    /** The next activity any screen started, taken off the list; null when there is none. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Taps the scan button, puts the picture in front of the camera stand-in and hands its result
     * back to the screen that asked.
     */
    public static void scan(Activity activity, int scanButton, File picture) throws Exception {
        Files.copy(picture.toPath(), new File(Environment.getExternalStorageDirectory(), "camera.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        activity.findViewById(scanButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        nextStarted();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
