/*
 * Drives the share screen against a StandInReceiver started with a name and access PIN. It covers
 * authentication, starting and stopping mirroring, the link-lost status, retrying a refused PIN
 * from the dialog, text requests posted on EventBus, and MirrorConnection used on its own.
 * Progress is seen through the status text, toasts and what the receiver logs, polled with
 * UiWait.until. setUp starts the receiver; tearDown destroys any opened screen first and then
 * stops the receiver.
 */
package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rennovex.quickshare.R;

import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.android.events.RequestEvent;
import com.rennovex.andisplay.android.service.MirrorConnection;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import receiver.StandInReceiver;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenActivityTest extends HostTest {

    private StandInReceiver receiver;
    private ActivityController<ShareScreenActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh receiver that accepts PIN 4321, and the tests open the screen
        // with it or with 1111 to be refused.
        receiver = StandInReceiver.start("--name", "Hall TV", "--access-pin", "4321");
    }

    @After
    public void tearDown() {
        // The last test uses MirrorConnection without opening the screen, so the controller can
        // still be null here.
        if (controller != null) {
            controller.destroy();
        }
        receiver.stop();
    }

    private ShareScreenActivity open(String pin) {
        controller = Robolectric.buildActivity(ShareScreenActivity.class, new Intent()
                .putExtra("remote_ip", "127.0.0.1").putExtra("remote_name", "Hall TV")
                .putExtra("remote_version", "TV-1").putExtra("remote_pin", pin)).setup();
        return controller.get();
    }

    private void waitForStatus(ShareScreenActivity activity, int text) throws Exception {
        String expected = activity.getString(text);
        until(expected, () -> expected.equals(activity.mStatusTextView.getText().toString()));
    }

    @Test
    public void authenticatesStartsAndStopsMirroringThenShowsLinkLost() throws Exception {
        ShareScreenActivity activity = open("4321");
        assertEquals("127.0.0.1", activity.mDeviceIpTextView.getText().toString());
        // Either of the two logged codes counts as the PIN check having happened; each await is
        // made with no wait of its own, since until does the repeating.
        until("the PIN check", () -> receiver.await("code=35", 0) != null || receiver.await("code=26", 0) != null);
        waitForStatus(activity, R.string.status_connected);

        activity.mStartMirrorButton.performClick();
        waitForStatus(activity, R.string.status_mirroring);
        assertTrue(receiver.isMirroring());

        activity.mMirrorButton.performClick();
        waitForStatus(activity, R.string.status_idle);
        assertFalse(receiver.isMirroring());

        // Stopping the receiver under the open screen must move the status to link lost, not to
        // idle.
        receiver.stop();
        waitForStatus(activity, R.string.status_link_lost);
    }

    @Test
    public void wrongPinShowsMessageAndTypedPinIsTriedAgain() throws Exception {
        ShareScreenActivity activity = open("1111");
        String wrong = activity.getString(R.string.message_wrong_pin_code);
        until("the wrong-PIN message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("4321");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click queued on the main thread before mirroring is started.
        shadowOf(Looper.getMainLooper()).idle();

        activity.mStartMirrorButton.performClick();
        waitForStatus(activity, R.string.status_mirroring);
    }

    @Test
    public void longHostNameAndNonAsciiTextReachReceiver() throws Exception {
        waitForStatus(open("4321"), R.string.status_connected);
        request(6, "Living-room phone");
        request(1, "Grüße aus Köln und München");
        // Only these logged pieces are checked: the host name is expected cut to Living-room, and
        // the non-ASCII text is expected split, with these as two of its pieces.
        assertNotNull(receiver.await("text=\"Living-room\"", 10000));
        assertNotNull(receiver.await("text=\"Köln und M\"", 10000));
        assertNotNull(receiver.await("text=\"ünchen\"", 10000));
    }

    /**
     * Posts a request on the default EventBus as the screen's own controls would; the type numbers
     * are passed as they stand.
     */
    private static void request(int type, String text) {
        RequestEvent event = new RequestEvent();
        event.type = type;
        event.arg1 = text;
        EventBus.getDefault().post(event);
    }

    @Test
    public void requestSendReportsMirroringStarted() throws Exception {
        MirrorConnection connection = new MirrorConnection();
        connection.setHost("127.0.0.1");
        connection.startThread();
        try {
            // The link is used only once its read thread runs; sendAuthentication must then return
            // true for the right PIN, and requestSend must return 1 with the receiver mirroring.
            until("the link", connection::isReadThreadRunning);
            assertTrue(connection.sendAuthentication("4321"));
            assertEquals(1, connection.requestSend());
            assertTrue(receiver.isMirroring());
        } finally {
            // Stopped in finally so a failed assertion does not leave the read thread running into
            // the next test.
            connection.stopThread();
        }
    }
}
