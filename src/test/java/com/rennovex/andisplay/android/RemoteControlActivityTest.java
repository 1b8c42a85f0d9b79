package com.rennovex.andisplay.android;

import static com.rennovex.andisplay.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovex.quickshare.R;

import com.rennovex.andisplay.Host;
import com.rennovex.andisplay.HostTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import receiver.StandInReceiver;

/** Remote control opened from the share screen, against the stand-in receiver on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest extends HostTest {

    private StandInReceiver receiver;
    private ActivityController<ShareScreenActivity> share;
    private ActivityController<RemoteControlActivity> remote;

    @Before
    public void openFromShareScreen() throws Exception {
        // The receiver is started with no arguments, so its default settings are used.
        receiver = StandInReceiver.start();
        share = Robolectric.buildActivity(ShareScreenActivity.class,
                new Intent().putExtra("remote_ip", "127.0.0.1")).setup();
        share.get().findViewById(R.id.rc_button).performClick();
        remote = Robolectric.buildActivity(RemoteControlActivity.class, Host.nextStarted()).setup();
        assertNotNull(receiver.await("flag=19", 10000)); // the link's first ping
    }

    @After
    public void close() {
        remote.destroy();
        share.destroy();
        receiver.stop();
    }

    @Test
    public void keyButtonReachesReceiverAsItsKeyCode() throws Exception {
        remote.get().findViewById(R.id.vol_plus).performClick();
        // 24 is Android's KeyEvent.KEYCODE_VOLUME_UP, so the vol_plus button must arrive as that
        // key code.
        assertNotNull(receiver.await("key code=24", 10000));
    }

    @Test
    public void appsButtonShowsReceiverAppsWithIconsAndTapLaunchesOne() throws Exception {
        remote.get().findViewById(R.id.apps).performClick();
        RecyclerView list = remote.get().findViewById(R.id.app_list_recyclerView);
        // The receiver's app list must fill three rows. Row 1 must be Video, with a bitmap icon 48
        // pixels wide.
        until("the app list", () -> list.getChildCount() == 3);
        View row = list.getChildAt(1);
        assertEquals("Video", ((TextView) row.findViewById(R.id.app_name_textView)).getText().toString());
        ImageView icon = row.findViewById(R.id.app_icon_view);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // The tap goes to the centre of row 1 and is dispatched as touch events to the
        // RecyclerView. The list's own touch handling, not performClick, must launch the app.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        assertNotNull(receiver.await("launch package=org.standin.video (Video)", 10000));
    }

    @Test
    public void appsWaitDialogClosesWhenTheScreenRotatesBeforeTheReply() throws Exception {
        receiver.stop(); // so that no reply comes
        remote.get().findViewById(R.id.apps).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // recreate destroys the old instance. Its loading dialog must already be dismissed when
        // recreate returns, even though no reply ever came.
        remote.recreate();
        assertFalse(loading.isShowing());
    }

    @Test
    public void dragAndTapOnPadReachReceiverAsPointerEvents() throws Exception {
        View pad = remote.get().findViewById(R.id.touchPad);
        // A drag from (10,10) to (20,30) and a release must reach the receiver as a move pointer
        // event. The following tap must reach it as a left-click.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 20, 30);
        touch(pad, MotionEvent.ACTION_UP, 20, 30);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 30); // a tap: released at once
        touch(pad, MotionEvent.ACTION_UP, 20, 30);
        assertNotNull(receiver.await("pointer x=15 y=30 action=0 (move)", 10000));
        assertNotNull(receiver.await("action=1 (left-click)", 10000));
    }

    @Test
    public void linkAnsweringPingsIsNotTakenForLostAfterTenSeconds() throws Exception {
        Thread.sleep(16000); // pings, each answered, at 0, 5, 10 and 15 s
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper first delivers anything already posted. No ACTION_SOCKET_DISCONNECT
        // broadcast may have been sent while the pings kept being answered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.rennovex.action.ACTION_SOCKET_DISCONNECT".equals(i.getAction())));
    }

    @Test
    public void unreachableReceiverClosesScreenWithItsMessage() throws Exception {
        // With the receiver stopped, a new remote opened from the share screen cannot connect. It
        // must finish itself and toast status_connect_failed.
        receiver.stop();
        share.get().findViewById(R.id.rc_button).performClick();
        ActivityController<RemoteControlActivity> unreachable = Robolectric.buildActivity(RemoteControlActivity.class,
                Host.nextStarted()).setup();
        until("the screen to close", () -> unreachable.get().isFinishing());
        assertEquals(unreachable.get().getString(R.string.status_connect_failed), ShadowToast.getTextOfLatestToast());
        unreachable.destroy();
    }

    /**
     * Each call sends one single-pointer event through dispatchTouchEvent with down and event time
     * 0. A DOWN followed by an UP therefore reads as released at once.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
