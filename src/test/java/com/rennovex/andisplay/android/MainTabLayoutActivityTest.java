/*
 * Exercises MainTabLayoutActivity, whose pages include a LAN search fragment and a PIN fragment.
 * It runs against a StandInReceiver on loopback that serves probes, the relay on port 10033, the
 * access PIN 4321, and QR pictures in target/test-qr-tab with share links on qrlink.example. Tests
 * reach the fragments through fragment() and check the same outcomes as the home-screen tests:
 * Host's queue of started intents, toasts, and the receiver's log. setUp sets the cast address
 * before building the activity, and tearDown runs its full lifecycle before stopping the receiver.
 */
package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.Host.nextStarted;
import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.Host;
import com.rennovex.andisplay.android.fragments.PinCodeFragment;
import com.rennovex.andisplay.android.fragments.SearchLanFragment;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.quickshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import receiver.StandInReceiver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabLayoutActivityTest extends HostTest {

    private StandInReceiver receiver;
    private ActivityController<MainTabLayoutActivity> controller;
    private MainTabLayoutActivity activity;
    /**
     * This QR directory is separate from the home-screen test's.
     */
    private final File qrDir = new File("target/test-qr-tab");

    @Before
    public void setUp() throws Exception {
        Host.wifiOnLoopback();
        receiver = StandInReceiver.start("--name", "Hall TV", "--model", "TV-1", "--pin", "123456",
                "--relay-port", "10033", "--access-pin", "4321", "--qr-dir", qrDir.getPath(),
                "--share-host", "qrlink.example");
        AppSettings.setConfigCastIp("127.0.0.1");
        AppSettings.setConfigCastPort(10033);
        controller = Robolectric.buildActivity(MainTabLayoutActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        receiver.stop();
    }


    /**
     * Returns the first attached fragment of the given class. If none is attached, it throws an
     * AssertionError naming the class, which fails the test.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void opensOnPinTabWithThreeTitledTabs() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The activity must build exactly three tabs. Each tab's custom view must show the title
        // at the same index of bottom_tab_bar_titles.
        assertEquals(3, tabs.getTabCount());
        String[] titles = activity.getResources().getStringArray(R.array.bottom_tab_bar_titles);
        for (int i = 0; i < 3; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tabTextView);
            assertEquals(titles[i], title.getText().toString());
        }
        // The pager starts on index 1 of 3, the middle tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tabViewPager)).getCurrentItem());
    }

    @Test
    public void lanTabListsFoundReceiverOpensItAndWifiOffClearsIt() throws Exception {
        ListView list = fragment(SearchLanFragment.class).getView().findViewById(R.id.server_listView);
        // A count of 2 means the row at position 0 plus the one found receiver at position 1,
        // which is then tapped.
        until("the receiver in the LAN tab", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        Intent share = nextStarted();
        assertEquals(ShareScreenActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("127.0.0.1", share.getStringExtra("remote_ip"));

        // With Wi-Fi off the receiver is out of reach.
        receiver.stop();
        shadowOf(Looper.getMainLooper()).idle();
        ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Turning Wi-Fi off alone is not enough. The DISCONNECTED network-state broadcast is what
        // the activity reacts to, and idling the looper delivers it.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, off));
        shadowOf(Looper.getMainLooper()).idle();
        // The list must drop back to its single fixed row, and the SSID label must show
        // msg_wifi_disable.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.msg_wifi_disable),
                ((TextView) activity.findViewById(R.id.connected_ssid_name)).getText().toString());
    }

    @Test
    public void pinTabOpensReceiverByEightAndSixDigitPins() throws Exception {
        DeviceInfo device = Host.reportReceiverNearby();

        PinCodeFragment pinTab = fragment(PinCodeFragment.class);
        EditText pin8 = pinTab.getView().findViewById(R.id.edit_pin8);
        // This is the same 07016042 PIN as in the home-screen test, and it resolves to the device
        // Host reported.
        pin8.setText(String.format("%02d%03d%03d", 7, 7 ^ 23, 7 ^ 45));
        pinTab.onDone();
        assertEquals(device.getIpAddress(), nextStarted().getStringExtra("remote_ip"));

        pinTab.getView().findViewById(R.id.switch_pin_code_btn).performClick();
        EditText pin = pinTab.getView().findViewById(R.id.edit_pin);
        pin.setText("654321");
        // Done sends the PIN only once the relay connection is up.
        until("the wrong PIN reaching the relay", () -> {
            pinTab.onDone();
            return receiver.await("pin=654321", 200) != null;
        });
        String wrong = activity.getString(R.string.message_wrong_pin_code);
        until("the wrong-PIN message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());

        pin.setText("123456");
        // The relay link is already up, so one onDone sends the correct PIN.
        pinTab.onDone();
        Intent[] share = new Intent[1];
        until("the share screen", () -> (share[0] = nextStarted()) != null);
        assertEquals("127.0.0.1", share[0].getStringExtra("remote_ip"));
        assertEquals("123456", share[0].getStringExtra("remote_pin"));
    }

    @Test
    public void pinTabSendsThePinAgainAfterTheRelayDroppedTheConnection() throws Exception {
        // The first link is awaited before the receiver is killed. The test therefore covers a
        // connection that existed and was dropped, not one that was never made.
        until("the relay connection", () -> receiver.await("relay: connection", 0) != null);
        receiver.stop();
        receiver = StandInReceiver.start("--pin", "123456", "--relay-port", "10033", "--qr-dir", qrDir.getPath());
        PinCodeFragment pinTab = fragment(PinCodeFragment.class);
        pinTab.getView().findViewById(R.id.switch_pin_code_btn).performClick();
        ((EditText) pinTab.getView().findViewById(R.id.edit_pin)).setText("123456");
        until("the PIN reaching the restarted relay", () -> {
            // Each check calls onDone again, which must open a new link to the restarted relay and
            // then send the PIN.
            pinTab.onDone();
            return receiver.await("pin=123456", 200) != null;
        });
    }

    @Test
    public void scanTabResultsGoWhereTheHomeScreensDo() throws Exception {
        // A share link with a cut-off code opens nothing.
        activity.onActivityResult(1001, 0, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "http://qrlink.example/v/A"));
        assertNull(nextStarted());
        // Both the receiver code and the share link must open ScanActivity carrying the access PIN
        // 4321.
        for (String picture : new String[]{"qr-receiver.png", "qr-share-link.png"}) {
            Host.scan(activity, R.id.scan_upload_button, new File(qrDir, picture));
            Intent scan = nextStarted();
            assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
            assertEquals("4321", scan.getStringExtra("dpwd"));
        }
        // The picker opens once an address of the code answers a ping.
        Host.scan(activity, R.id.scan_upload_button, new File(qrDir, "qr-upload.png"));
        // The request code is checked so that only the picker's request, 1002, satisfies the wait.
        until("the picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && shadowOf(activity).peekNextStartedActivityForResult().requestCode == 1002);
    }
}
