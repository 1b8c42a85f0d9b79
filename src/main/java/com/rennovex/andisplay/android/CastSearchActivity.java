/*
 * Lets the user enter a PIN on a random-number keyboard to cast to the receiver set in
 * AppSettings. onResume reads the IP and port and connects through the shared ConnectionManager.
 * Its listener keeps the connected flag and, on error, posts a CastEvent of type 105. The PIN is
 * submitted from the start button or the keyboard's done key, and sendRequest is called only while
 * connected. CastEvents are handled on the main thread: 101 opens ShareScreenActivity with the
 * receiver's IP, name, version and the PIN, while 104 and 105 show toasts. The bus registration
 * lasts from onCreate to onDestroy.
 */
package com.rennovex.andisplay.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rennovex.andisplay.android.cast.keyboard.PasswordInputView;
import com.rennovex.andisplay.android.cast.keyboard.RandomNumberKeyboard;
import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.network.ConnectionListener;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.quickshare.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

public class CastSearchActivity extends BaseActivity implements RandomNumberKeyboard.OnDoneListener {

    private RandomNumberKeyboard keyboard;
    private PasswordInputView passwordInput;

    /**
     * Replaced by the configured IP in every onResume before it is used to connect.
     */
    String remoteIp = "192.168.1.191";
    private int remotePort = 10022;
    /**
     * Set to true from onConnected and back to false from onDisconnected, which also reports a
     * dropped connection. onError leaves it unchanged.
     */
    private boolean connected;
    private ConnectionManager castClient;
    /**
     * The last PIN sent with sendRequest. It is forwarded to ShareScreenActivity when event 101
     * arrives.
     */
    private String pin;

    public void onClickSettings(View v) {
        Intent settingsIntent = new Intent(this, SettingActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
    }

    /**
     * An empty IP or a zero port only shows the configuration toast. While not connected, a click
     * does nothing; unlike onDone, it does not reconnect.
     */
    public void onClickStart(View v) {
        //启动
        if ((remoteIp.equals("")) || (remotePort == 0)) {
            Toast.makeText(this, getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
        }else{
            if (connected) {
                pin = passwordInput.getEditableText().toString();
                Debug.v("pin:" + pin);
                castClient.sendRequest(pin);
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_search);

        passwordInput = (PasswordInputView) findViewById(R.id.edit_pin);
        keyboard = new RandomNumberKeyboard(this, false);
        // Tapping the PIN field attaches the keyboard again, in addition to the attach done at
        // creation.
        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                keyboard.attachEditText(passwordInput);
            }
        });

        keyboard.setDoneListener(this);
        keyboard.attachEditText(passwordInput);

        // ConnectionManager is obtained with getInstance, so every screen that calls getInstance
        // works with the same client.
        castClient = ConnectionManager.getInstance();

        // Registered here rather than in onStart, so events are also handled while the activity is
        // stopped but not yet destroyed.
        EventBus.getDefault().register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(CastEvent e) {
        switch (e.type) {
            case 101: {
                // This local variable shadows the field, so the receiver IP from the event does
                // not change the configured remoteIp.
                String remoteIp = (String) e.arg1;
                String name = (String) e.arg2;
                String version = (String) e.arg3;
                Debug.v("ip:" + remoteIp + ".name:" + name + ",version:" + version);

                Intent intent = new Intent(CastSearchActivity.this, ShareScreenActivity.class);
                intent.putExtra("remote_ip", remoteIp);
                intent.putExtra("remote_name", name);
                intent.putExtra("remote_version", version);
                intent.putExtra("from_cast", true);
                // pin stays null if no request has been sent from this activity.
                intent.putExtra("remote_pin", pin);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case 104: {
                Toast.makeText(CastSearchActivity.this, getString(R.string.message_wrong_pin_code), Toast.LENGTH_SHORT).show();
                break;
            }
            case 105: {
                Toast.makeText(CastSearchActivity.this, getString(R.string.message_connect_cast_server_fail), Toast.LENGTH_SHORT).show();
                break;
            }
            default: break;
        }

    }

    @Override protected void onResume() {
        super.onResume();

        // Connects again on every resume, unless the IP is empty or the port is 0: then only the
        // warning toast is shown.
        remoteIp = AppSettings.getConfigCastIp();
        remotePort = AppSettings.getConfigCastPort();
        if ((remoteIp.equals("")) || (remotePort == 0)) {
            Toast.makeText(CastSearchActivity.this, getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each resume starts a new connect with a fresh listener, whatever the current value of
        // connected.
        castClient.connect(remoteIp, remotePort, new ConnectionListener() {
            @Override public void onConnected() {
                Debug.v("onConnectSuccess");
                connected = true;
            }

            @Override public void onDisconnected() {
                Debug.v("onConnectStarted");
                connected = false;
            }

            // The error is reported by posting on the bus, so the toast is shown by the MAIN-mode
            // subscriber above.
            @Override public void onError(int errno) {
                CastEvent e = new CastEvent();
                e.type = 105;
                EventBus.getDefault().post(e);
                Debug.v("onConnectFailed");
            }
        });
    }

    /**
     * Uses the same configuration check as onClickStart. When not connected, pressing done only
     * starts a connection and sends nothing. The PIN goes out on a later done press, after
     * onConnected has set connected.
     */
    @Override public void onDone() {
        if ((!remoteIp.equals("")) && (remotePort != 0)) {
            if (connected) {
                pin = passwordInput.getEditableText().toString();
                Debug.v("pin:" + pin);
                castClient.sendRequest(pin);
            } else {
                castClient.connect(remoteIp, remotePort, new ConnectionListener() {
                    @Override public void onConnected() {
                        Debug.v("onConnectSuccess");
                        connected = true;
                    }

                    @Override public void onDisconnected() {
                        Debug.v("onConnectStarted");
                        connected = false;
                    }

                    @Override public void onError(int errno) {
                        CastEvent e = new CastEvent();
                        e.type = 105;
                        EventBus.getDefault().post(e);
                        Debug.v("onConnectFailed");
                    }
                });
            }
        } else {
            Toast.makeText(CastSearchActivity.this, getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
        }
    }
}
