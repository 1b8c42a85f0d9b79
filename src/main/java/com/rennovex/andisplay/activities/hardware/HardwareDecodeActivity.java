/*
 * Shows the screen stream of one device in a ScreenVideoView, starting with the device described
 * by the launching intent's "data_bundle" extra. After that, DeviceStateChangeEvents received on
 * the main thread switch the view to a newly sending device or close the screen when the shown
 * device stops. The activity is registered on the EventBus only between onStart and onStop. onStop
 * also stops the video and finishes the activity, so it does not survive being moved to the
 * background.
 */
package com.rennovex.andisplay.activities.hardware;

import android.os.Bundle;

import com.rennovex.andisplay.activities.BaseActivity;
import com.rennovex.andisplay.activities.four.ScreenVideoView;
import com.rennovex.andisplay.events.DeviceStateChangeEvent;
import com.rennovex.andisplay.buffer.DeviceInfo;
import com.rennovex.quickshare.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

public class HardwareDecodeActivity extends BaseActivity {

    private ScreenVideoView videoView;
    private String         ipAddr;

    /**
     * Compares the new device with the one currently shown using equals. If they differ, the old
     * stream is stopped first. If they are the same, show is called again without a stop.
     */
    private void startShowing(DeviceInfo deviceInfo) {
        if (!deviceInfo.equals(videoView.getSendingDevice())) {
            Debug.v("stop another showing device.");
            videoView.stopShowing();
        }
        videoView.show(deviceInfo);
    }

    /**
     * Acts only when the stopped device equals the one being shown. Stop events for any other
     * device are ignored, so they cannot close this screen.
     */
    private void stopShowingDevice(DeviceInfo deviceInfo) {
        if (deviceInfo.equals(videoView.getSendingDevice())){
            videoView.clear();
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_decode);
        videoView = (ScreenVideoView) this.findViewById(R.id.hard_video_view);

        Bundle bundle = getIntent().getBundleExtra("data_bundle");
        ipAddr = bundle.getString("ipAddr");
        // Each dimension falls back to 0 when its key is absent from the bundle.
        int width = bundle.getInt("Width",0);
        int height = bundle.getInt("Height",0);
        int phyWidth = bundle.getInt("PhyWidth",0);
        int phyHeight = bundle.getInt("PhyHeight",0);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.address = ipAddr;
        deviceInfo.width = width;
        deviceInfo.height = height;
        deviceInfo.pixelWidth = phyWidth;
        deviceInfo.pixelHeight = phyHeight;
        startShowing(deviceInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(
            DeviceStateChangeEvent e) {
        Debug.v("DeviceStateChangeEvent: " + e.mDevice.address);
        // Event types other than send and stop fall through the switch and change nothing.
        switch (e.mType) {
            case DeviceStateChangeEvent.TYPE_SEND: // connected
                startShowing(e.mDevice);
                break;
            case DeviceStateChangeEvent.TYPE_STOP: // disconnected
                stopShowingDevice(e.mDevice);
                break;
        }
    }

    @Override protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the register call in onStart, so no event handler runs
        // after the activity stops.
        EventBus.getDefault().unregister(this);
        videoView.stopShowing();
        finish();
    }
}
