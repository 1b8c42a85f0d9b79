/*
 * Opens a MirrorConnection to the receiver named by remote_ip and drives the mirroring session on
 * one worker thread, so authentication, start and stop requests run in order without blocking the
 * screen. Connection callbacks update the status text through the UI thread. The receiver's
 * replies arrive as CommandEvents on the main thread and set the PIN state, the status, the
 * snapshot and the overlays. Buttons lead to the remote control screen, to media screens that play
 * on a renderer for this receiver, and to a snapshot panel. Everything onCreate starts (the
 * connection thread, the worker, the snapshot server and the EventBus registration) is stopped in
 * onDestroy.
 */
package com.rennovex.andisplay.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.mark.FloatMark;
import com.rennovex.andisplay.android.network2.NetUtils;
import com.rennovex.andisplay.android.service.MirrorConnection;
import com.rennovex.andisplay.android.service.RequestPacket;
import com.rennovex.andisplay.android.transfer.ServerManager;
import com.rennovex.andisplay.dlna.activities.LocalContentActivity;
import com.rennovex.andisplay.dlna.dmp.MediaRenderer;
import com.rennovex.quickshare.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import butterknife.ButterKnife;
import ru.noties.debug.Debug;

/**
 * One chosen receiver: runs the mirror-control session with it (connect, PIN, start, stop,
 * status) and shows the receiver's answers.
 */
public class ShareScreenActivity extends BaseActivity {

    TextView mStatusTextView;
    TextView mDeviceNameTextView;
    TextView mDeviceIpTextView;
    TextView mTitleView;
    Button mActionButton;
    Button mMirrorButton;
    Button mCaptureButton;
    Button mRemoteButton;
    Button mRefreshButton;
    Button mStartMirrorButton;
    Button mDocumentButton;
    Button mAudioButton;
    Button mVideoButton;
    Button mPictureButton;
    Button mToolRemoteButton;
    Button mToolSnapButton;
    View mSnapContainer;
    View mMediaLayout;
    View mModuleView;
    View mOperationView;
    RecyclerView mContentLv;
    ProgressBar mProgressBarPreparing;
    RadioButton imageRadioBtn;
    RadioButton audioRadioBtn;
    RadioButton videoRadioBtn;
    RadioButton docRadioBtn;
    RadioGroup contentRadioGroup;
    RadioGroup modeRadioGroup;

    private String remoteIp;
    /**
     * When the intent supplies a PIN, it is sent without asking the user; a rejection brings
     * CommandEvent 5 and the PIN dialog.
     */
    private String remotePin;
    /**
     * True makes onReady start mirroring without a button press.
     */
    private boolean fromCast;
    /**
     * Set by CommandEvent 4 and never cleared here; once it is true, onConnected leaves the ready
     * step to CommandEvent 26.
     */
    private boolean pinRequired;
    private MirrorConnection connection;
    // The connection's request calls block up to 2 s each; they run here, one after another.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    // Takes the snapshots the receiver pushes (TCP 11109) while this screen is open.
    private final ServerManager serverManager = new ServerManager();
    // Overlays shown while mirroring runs; made when it first starts.
    private FloatBox floatBox;
    private FloatMark floatMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        remoteIp = intent.getStringExtra("remote_ip");
        remotePin = intent.getStringExtra("remote_pin");
        fromCast = intent.getBooleanExtra("from_cast", false);
        mTitleView.setText(intent.getStringExtra("remote_name"));
        mDeviceNameTextView.setText(intent.getStringExtra("remote_version"));
        mDeviceIpTextView.setText(remoteIp);

        mStartMirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMirror();
            }
        });
        mMirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Status is asked in the same task right after stop, so its reply
                        // (CommandEvent 20) can bring the label and overlays up to date.
                        connection.sendStopMirrorService();
                        connection.sendGetStatus();
                    }
                });
            }
        });
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connection.sendGetStatus();
            }
        });
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener remoteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShareScreenActivity.this, RemoteControlActivity.class).putExtra("remote_ip", remoteIp));
            }
        };
        mRemoteButton.setOnClickListener(remoteListener);
        mToolRemoteButton.setOnClickListener(remoteListener);
        View.OnClickListener mediaListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each button to a category radio of LocalContentActivity; any other view,
                // here the document button, falls through to doc_radio.
                openMedia(v == mPictureButton ? R.id.pic_radio : v == mAudioButton ? R.id.music_radio
                        : v == mVideoButton ? R.id.video_radio : R.id.doc_radio);
            }
        };
        mPictureButton.setOnClickListener(mediaListener);
        mAudioButton.setOnClickListener(mediaListener);
        mVideoButton.setOnClickListener(mediaListener);
        mDocumentButton.setOnClickListener(mediaListener);
        View.OnClickListener snapToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSnapContainer.setVisibility(mSnapContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        };
        mCaptureButton.setOnClickListener(snapToggle);
        mToolSnapButton.setOnClickListener(snapToggle);
        // Started here and stopped in onDestroy, so snapshots are only taken while this screen
        // exists.
        serverManager.start();

        EventBus.getDefault().register(this);
        connection = new MirrorConnection();
        connection.setHost(remoteIp);
        connection.setLocalIp(NetUtils.parseLastOctet(NetUtils.getWifiIpAddress(this)));
        // The listener is set before the thread starts, so the first onConnecting callback has
        // somewhere to go.
        connection.setConnectionListener(connectionListener);
        connection.startThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops events from touching views while the rest shuts down.
        EventBus.getDefault().unregister(this);
        connection.stopThread();
        worker.shutdown();
        serverManager.stop();
        // Hides the overlays if mirroring ever created them and does nothing otherwise.
        showOverlays(false);
    }

    private final MirrorConnection.ConnectionListener connectionListener = new MirrorConnection.ConnectionListener() {
        @Override
        public void onConnecting() {
            showStatus(R.string.status_connecting);
        }

        @Override
        public void onConnected() {
            showStatus(R.string.status_connected);
            // The PIN check blocks, so it goes to the worker and not the thread that reported the
            // connection.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Posts CommandEvent 4 when the receiver wants a PIN; its handler runs
                    // on the main thread before this Runnable does.
                    connection.checkAuthenType();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no PIN asked for, the session is ready at once; otherwise case
                            // 26 calls onReady later.
                            if (!pinRequired) {
                                onReady();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onCommand(RequestPacket packet) {
            Debug.v("command from receiver:" + packet);
        }

        @Override
        public void onCommandResult(RequestPacket request, boolean needShow) {
            Debug.v("command result from receiver:" + request);
        }

        @Override
        public void onDisconnected() {
            showStatus(R.string.status_connect_failed);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommandEvent event) {
        switch (event.type) {
            case 3:
                mStatusTextView.setText(R.string.status_link_lost);
                showOverlays(false);
                // fall through: the media screens close when either link to the receiver is lost
            case 13:
                sendBroadcast(new Intent("com.rennovex.action.ACTION_SOCKET_DISCONNECT"));
                break;
            case 4:
                pinRequired = true;
                // A PIN from the intent is tried first; if the receiver rejects it, case 5 falls
                // back to the dialog.
                if (remotePin != null) {
                    authenticate(remotePin);
                } else {
                    askPin();
                }
                break;
            case 5:
                Toast.makeText(this, R.string.message_wrong_pin_code, Toast.LENGTH_SHORT).show();
                askPin();
                break;
            case 26:
                onReady();
                break;
            case 15:
                ((ImageView) findViewById(R.id.snap_image_view)).setImageBitmap(BitmapFactory.decodeFile((String) event.arg1));
                mSnapContainer.setVisibility(View.VISIBLE);
                break;
            case 20: {
                byte[] values = (byte[]) event.arg1;
                // The first byte of the status reply decides: 1 means mirroring and any other
                // value means idle, and the overlays follow it.
                mStatusTextView.setText(values[0] == 1 ? R.string.status_mirroring : R.string.status_idle);
                showOverlays(values[0] == 1);
                break;
            }
            case 22: {
                int result = (Integer) event.arg1;
                // A start reply of 1 means mirroring, 0 means busy and any other value means
                // refused; only success shows the overlays, and otherwise they stay as they were.
                mStatusTextView.setText(result == 1 ? R.string.status_mirroring
                        : result == 0 ? R.string.status_busy : R.string.status_refused);
                if (result == 1) {
                    showOverlays(true);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The floating icon and the marking panel stay up while mirroring runs.
     */
    private void showOverlays(boolean mirroring) {
        // Both overlays are created together on the first mirroring state, so floatMark is never
        // null when floatBox is set.
        if (mirroring && floatBox == null) {
            floatBox = new FloatBox(this);
            floatMark = new FloatMark(this);
        }
        // A hide request before anything was ever shown ends here.
        if (floatBox == null) {
            return;
        }
        if (mirroring) {
            floatBox.show();
            floatMark.showControlPanel();
        } else {
            floatBox.hide();
            floatMark.hideControlPanel();
        }
    }

    /**
     * The session may be used: connected, and authenticated where the receiver asked for it.
     * Opened by the relay PIN (direct cast), it starts mirroring right away.
     */
    private void onReady() {
        mStatusTextView.setText(R.string.status_connected);
        if (fromCast) {
            startMirror();
        }
    }

    /** Opens the phone's media of one category (a radio of LocalContentActivity) on this receiver's renderer. */
    private void openMedia(int category) {
        // These static fields hand the receiver to the media screens; they stay set after this
        // screen closes until the next call replaces them.
        DisplayApplication.deviceAddress = remoteIp;
        DisplayApplication.selectedDevice =
                new MediaRenderer(DisplayApplication.upnpService, remoteIp, mTitleView.getText().toString());
        startActivity(new Intent(this, LocalContentActivity.class).putExtra("category", category));
    }

    private void startMirror() {
        // The single worker queues this behind any pending authentication, so a start request
        // never overtakes the PIN.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.sendRequestStart();
            }
        });
    }

    private void authenticate(final String pin) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.sendAuthentication(pin);
            }
        });
    }

    private void askPin() {
        final EditText pinInput = new EditText(this);
        // Numeric keyboard with masked digits; confirming an empty box sends an empty PIN, and
        // cancelling sends nothing, so the session stays unauthenticated.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(R.string.input_access_pin_title)
                .setView(pinInput)
                .setPositiveButton(R.string.confirm_btn_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        authenticate(pinInput.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel_btn_title, null)
                .show();
    }

    private void showStatus(final int textId) {
        // Connection callbacks can come off the main thread, so the view is only touched from the
        // posted Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusTextView.setText(textId);
            }
        });
    }
}
