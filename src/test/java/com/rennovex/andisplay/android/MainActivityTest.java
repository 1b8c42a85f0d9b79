/*
 * Exercises MainActivity, the home screen, against a StandInReceiver on loopback. The receiver
 * answers LAN probes, a relay PIN on port 10033 and the access PIN 4321, and the scans read its QR
 * pictures from target/test-qr. setUp fakes Wi-Fi on loopback with an empty scan list and grants
 * permissions before the activity is built. Taps go through click, which idles the main looper
 * afterwards. Outcomes are read from Host's queue of started intents, from toasts and dialogs, and
 * from the receiver's log lines. tearDown runs the whole pause, stop and destroy lifecycle before
 * it stops the receiver.
 */
package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.Host.nextStarted;
import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.Host;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.andisplay.greendao.dao.SimpleDaoHelper;
import com.rennovex.andisplay.server.ServerBean;
import com.rennovex.quickshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import receiver.StandInReceiver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends HostTest {

    private StandInReceiver receiver;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * This directory is passed to the receiver as --qr-dir, and scan() opens pictures from it by
     * file name.
     */
    private final File qrDir = new File("target/test-qr");

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.wifiOnLoopback();
        // Tests that need a visible network set their own scan results over this empty list, as
        // the saved-receiver test does.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
        Host.grantHomePermissions();
        receiver = StandInReceiver.start("--name", "Hall TV", "--model", "TV-1", "--pin", "123456",
                "--relay-port", "10033", "--access-pin", "4321", "--qr-dir", qrDir.getPath());
        AppSettings.setConfigCastIp("127.0.0.1");
        AppSettings.setConfigCastPort(10033);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        receiver.stop();
    }

    /** A tap, then the main looper runs (ButterKnife re-enables clicks there). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * A found receiver is expected at adapter position 1, not 0. Checking count > 1 first keeps
     * getItem(1) in range while the list is still filling.
     */
    private void waitForListed(String ip) throws Exception {
        ListView list = activity.findViewById(R.id.server_listView);
        until("receiver " + ip + " in the list", () -> list.getAdapter().getCount() > 1
                && ip.equals(((DeviceInfo) list.getAdapter().getItem(1)).getIpAddress()));
    }

    @Test
    public void receiverFoundOnLanIsListedAndTapOpensItsShareScreen() throws Exception {
        waitForListed("127.0.0.1");
        ListView list = activity.findViewById(R.id.server_listView);
        // Position 1 is the same row that waitForListed matched, so the tap opens the receiver
        // that was just found.
        list.performItemClick(null, 1, 1);
        Intent share = nextStarted();
        assertEquals(ShareScreenActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("127.0.0.1", share.getStringExtra("remote_ip"));
        assertEquals("Hall TV", share.getStringExtra("remote_name"));
        // remote_version carries the receiver's --model value, TV-1.
        assertEquals("TV-1", share.getStringExtra("remote_version"));
    }

    @Test
    public void typedAddressWakesThatReceiverAndMalformedOneShowsHint() throws Exception {
        click(R.id.manual_ip_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.server_ip_input_edit);
        // 300 is outside the 0 to 255 range of an IPv4 octet, so the address must be rejected. The
        // hint toast shows, and the receiver logs no probe within 500 ms.
        field.setText("127.0.0.300");
        clickButton(dialog, activity.getString(R.string.confirm_btn_title));
        assertEquals(activity.getString(R.string.invalidate_server_ip_hints), ShadowToast.getTextOfLatestToast());
        assertNull(receiver.await("probe to 127.0.0.1", 500));

        click(R.id.manual_ip_button);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_ip_input_edit)).setText("127.0.0.1");
        clickButton(dialog, activity.getString(R.string.confirm_btn_title));
        // A valid address makes the app probe that receiver, which the receiver's log shows. The
        // receiver must then appear in the list.
        until("the dialog's wake-up", () -> receiver.await("probe to 127.0.0.1", 0) != null);
        waitForListed("127.0.0.1");

        // The log size is taken first so that only later lines are searched. Otherwise the probe
        // already logged by the dialog would satisfy the check.
        int before = receiver.lines().size();
        IPEditTextview inline = activity.findViewById(R.id.input_ip_edit);
        String[] parts = {"127", "0", "0", "1"};
        // The octet fields are taken at child indexes 0, 2, 4 and 6 of IPEditTextview.
        for (int i = 0; i < 4; i++) {
            ((EditText) inline.getChildAt(i * 2)).setText(parts[i]);
        }
        click(R.id.search_ip_btn);
        until("the field's wake-up", () -> receiver.lines().subList(before, receiver.lines().size())
                .stream().anyMatch(line -> line.contains("probe to 127.0.0.1")));
    }

    /**
     * Finds a dialog button by its visible text anywhere under the decor view and clicks the first
     * match. If no view shows that text, get(0) throws IndexOutOfBoundsException.
     */
    private static void clickButton(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void eightDigitPinOpensFoundReceiverAndUnknownPinShowsNotFound() throws Exception {
        // Host reports a receiver nearby, and the asserts expect its name to be Office TV. The
        // eight-digit PIN below must resolve to this device.
        DeviceInfo device = Host.reportReceiverNearby();
        click(R.id.show_more_menu_btn);

        EditText pin8 = activity.findViewById(R.id.edit_pin8);
        // AA=07, BBB=07^23, CCC=07^45
        pin8.setText(String.format("%02d%03d%03d", 7, 7 ^ 23, 7 ^ 45));
        click(R.id.pin_share_btn);
        Intent share = nextStarted();
        assertEquals(device.getIpAddress(), share.getStringExtra("remote_ip"));
        assertEquals("Office TV", share.getStringExtra("remote_name"));

        // Only the last group changes, to 7 ^ 46 = 41, which gives 07016041. This PIN matches no
        // found device, so the not-found toast appears and nothing is started.
        pin8.setText(String.format("%02d%03d%03d", 7, 7 ^ 23, 7 ^ 46));
        click(R.id.pin_share_btn);
        String notFound = activity.getString(R.string.msg_target_device_not_exist);
        until("the not-found message after the ping", () -> notFound.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void sixDigitRelayPinOpensShareScreenOnceAndWrongPinShowsMessage() throws Exception {
        click(R.id.show_more_menu_btn);
        // The relay link is awaited once the more-menu is open, so the later PIN taps are not
        // racing the connection.
        until("the relay connection", () -> receiver.await("relay: connection", 0) != null);
        // The switch button moves the form from the eight-digit edit_pin8 to the six-digit
        // edit_pin.
        click(R.id.switch_pin_code_btn);
        EditText pin = activity.findViewById(R.id.edit_pin);

        pin.setText("654321");
        // The button sends the PIN only once the relay connection is up.
        until("the PIN reaching the relay", () -> {
            click(R.id.pin_share_btn);
            return receiver.await("pin=654321", 200) != null;
        });
        String wrong = activity.getString(R.string.message_wrong_pin_code);
        until("the wrong-PIN message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // Any dialog shown while the wrong PIN was pending must already be closed when the
        // wrong-PIN message is up.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        pin.setText("123456");
        // The link is already up after the first PIN, so the correct PIN is sent with a single tap
        // and no retry.
        click(R.id.pin_share_btn);
        Intent[] share = new Intent[1];
        until("the share screen", () -> (share[0] = nextStarted()) != null);
        assertEquals("127.0.0.1", share[0].getStringExtra("remote_ip"));
        assertEquals("123456", share[0].getStringExtra("remote_pin"));
        // from_cast must be true on this path. The final assertNull makes sure the relay answer
        // started only one share screen.
        assertTrue(share[0].getBooleanExtra("from_cast", false));
        assertNull(nextStarted());
    }

    /**
     * Feeds a picture from qrDir through the flow behind the scan_upload_button.
     */
    private void scan(String picture) throws Exception {
        Host.scan(activity, R.id.scan_upload_button, new File(qrDir, picture));
    }

    @Test
    public void receiverQrCodesSaveTheReceiverAndOpenScanActivity() throws Exception {
        // Both the receiver's own code and a share link must give the same ScanActivity extras and
        // the same saved receiver.
        for (String picture : new String[]{"qr-receiver.png", "qr-share-link.png"}) {
            scan(picture);
            Intent scanIntent = nextStarted();
            assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
            assertEquals("127.0.0.1", scanIntent.getStringExtra("ip"));
            assertEquals("4321", scanIntent.getStringExtra("dpwd"));
            // get(0) reads the stored receiver. The size check after the loop stays at 1, so
            // scanning the same receiver twice does not add a second record.
            assertEquals("Hall TV", SimpleDaoHelper.loadAllServer().get(0).getSname());

            // ScanActivity joins the Wi-Fi network and opens the share screen with the access PIN.
            Robolectric.buildActivity(ScanActivity.class, scanIntent).setup();
            Intent share = nextStarted();
            assertEquals("127.0.0.1", share.getStringExtra("remote_ip"));
            assertEquals("4321", share.getStringExtra("remote_pin"));
        }
        assertEquals(1, SimpleDaoHelper.loadAllServer().size());
        // A share link with a cut-off code opens nothing.
        activity.onActivityResult(1001, 0, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "http://cast.example/v/A"));
        assertNull(nextStarted());
    }

    @Test
    public void uploadQrCodeOpensPickerThenUpload() throws Exception {
        scan("qr-upload.png");
        // The picker opens only after the code's address answers. The test therefore polls with
        // peek, which leaves the request queued for getNextStartedActivityForResult.
        until("the picker after the ping", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        // The picker request must use request code 1002 and allow up to 9 selections.
        assertEquals(9, picker.intent.getIntExtra("max_select_count", 0));

        ArrayList<String> picked = new ArrayList<>(Collections.singletonList("/sdcard/Pictures/a.jpg"));
        // Delivers the picked list as the picker's result. MainActivity must then start
        // SendFilesActivity with port 11120, the receiver's IP and the same list.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        Intent upload = nextStarted();
        assertEquals(SendFilesActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(11120, upload.getIntExtra("port", 0));
        assertEquals(Collections.singletonList("127.0.0.1"), upload.getStringArrayListExtra("ips"));
        assertEquals(picked, upload.getStringArrayListExtra("photo_list"));
    }

    @Test
    public void savedReceiverWithVisibleNetworkIsShownAndTapOpensScanActivity() throws Exception {
        ServerBean bean = new ServerBean();
        bean.setSname("HallTV");
        // The saved SSID equals the SSID of the scan result set below. With that network visible,
        // the grid shows one saved entry.
        bean.setSsid("HallTV");
        bean.setSpwd("secret");
        bean.setDpwd("4321");
        bean.setIp("127.0.0.1");
        SimpleDaoHelper.addServer(bean);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HallTV", "00:11:22:33:44:55", "[WPA2]", -40, 2412)));

        GridView grid = activity.findViewById(R.id.history_listView);
        until("the saved receiver", () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent scanIntent = nextStarted();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        // The tap carries the saved spwd value into ScanActivity.
        assertEquals("secret", scanIntent.getStringExtra("spwd"));
    }

    @Test
    public void recreatedHomeScreenEndsTheOldScanThread() throws Exception {
        // The field activity still holds the first, destroyed instance. Its scanThread is the old
        // thread, and that thread must stop once the new instance is up.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        until("the old scan thread to end", () -> !((Thread) activity.scanThread).isAlive());
    }

    @Test
    public void helpOpensAndCloses() throws Exception {
        // The help dialog must show after the tap and close through its dismiss image.
        click(R.id.help_btn);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.imageview_dismiss_dialog).performClick();
        until("the help to close", () -> !help.isShowing());
    }
}
