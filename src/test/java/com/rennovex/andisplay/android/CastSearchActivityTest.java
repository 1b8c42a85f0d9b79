package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.Host;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.quickshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import receiver.StandInReceiver;

@RunWith(RobolectricTestRunner.class)
public class CastSearchActivityTest extends HostTest {

    private StandInReceiver receiver;
    private ActivityController<CastSearchActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The name and PIN given here are the values that the share-screen extras and the
        // wrong-PIN case are checked against.
        receiver = StandInReceiver.start("--name", "Hall TV", "--pin", "123456", "--relay-port", "10033");
        // This must match the receiver's relay port, 10033, and must be set before the activity is
        // built, because the wait below expects a relay connection straight after setup.
        AppSettings.setConfigCastIp("127.0.0.1");
        AppSettings.setConfigCastPort(10033);
        controller = Robolectric.buildActivity(CastSearchActivity.class).setup();
        until("the relay connection", () -> receiver.await("relay: connection", 0) != null);
    }

    @After
    public void tearDown() {
        controller.destroy();
        receiver.stop();
    }

    /**
     * The lambda presses Start each time until evaluates it, then gives the receiver 200 ms to log
     * "pin=" plus the PIN. Presses that come before the link is ready therefore do not fail the
     * test.
     */
    private void typePinAndStart(String pin) throws Exception {
        CastSearchActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edit_pin)).setText(pin);
        // Start sends the PIN only once the relay connection is up.
        until("the PIN reaching the relay", () -> {
            activity.onClickStart(null);
            return receiver.await("pin=" + pin, 200) != null;
        });
    }

    @Test
    public void relayPinOpensShareScreenWithReceiverAddress() throws Exception {
        typePinAndStart("123456");
        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        until("the share screen", () -> (started[0] = Host.nextStarted()) != null);
        assertEquals(ShareScreenActivity.class.getName(), started[0].getComponent().getClassName());
        // remote_ip is the configured cast address, not one the activity discovered. remote_name
        // and remote_pin echo the receiver's --name and --pin.
        assertEquals("127.0.0.1", started[0].getStringExtra("remote_ip"));
        assertEquals("Hall TV", started[0].getStringExtra("remote_name"));
        assertEquals("123456", started[0].getStringExtra("remote_pin"));
    }

    @Test
    public void oneRelayAnswerOpensOneShareScreenWithHomeScreenBelow() throws Exception {
        // MainActivity needs Wi-Fi on loopback and its permissions granted before it can be set
        // up. It is then paused and stopped, so the keypad screen is the one on top.
        Host.wifiOnLoopback();
        Host.grantHomePermissions();
        // The home screen is stopped under the keypad screen, as when its PIN button opened it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        try {
            typePinAndStart("123456");
            // This peeks rather than takes, so the intent stays queued for the asserts below.
            until("the share screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // The sleep and the main-looper idle give any second start time to be queued. The
            // final assertNull then fails if the one relay answer opened two share screens.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShareScreenActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            assertNull(Host.nextStarted());
        } finally {
            home.destroy();
        }
    }

    @Test
    public void pinReachesTheRelayAgainAfterItDroppedTheConnection() throws Exception {
        receiver.stop();
        // Restarting the receiver drops the activity's relay connection. The new receiver has no
        // name, and only its PIN and relay port matter here.
        receiver = StandInReceiver.start("--pin", "123456", "--relay-port", "10033");
        CastSearchActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edit_pin)).setText("123456");
        // Done connects again when the connection is gone, and sends the PIN once it is up.
        until("the PIN reaching the restarted relay", () -> {
            // onDone is called on every check, so it can reconnect to the restarted relay before
            // the PIN gets through.
            activity.onDone();
            return receiver.await("pin=123456", 200) != null;
        });
    }

    @Test
    public void wrongPinShowsMessageAndOpensNothing() throws Exception {
        // 654321 differs from the receiver's 123456, so the relay rejects it. The toast must match
        // message_wrong_pin_code, and no screen may be started.
        typePinAndStart("654321");
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.message_wrong_pin_code);
        until("the wrong-PIN message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.nextStarted());
    }
}
