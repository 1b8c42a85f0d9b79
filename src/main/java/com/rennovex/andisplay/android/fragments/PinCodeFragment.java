/*
 * Lets the user reach a screen-sharing target by typing a PIN on an on-screen keyboard, in one of
 * two modes read from AppSettings.getPinCodeMode(). In mode 2 an 8-digit code is turned into an
 * address on the device and matched against devices gathered from DeviceFinderEvent posts. In any
 * other mode the PIN is sent to a cast server through the shared ConnectionManager, and the answer
 * comes back as a CastEvent on the EventBus. Both paths end by starting ShareScreenActivity with
 * the device's address, name and version as extras. Server answers and discovered devices reach
 * the fragment only between its EventBus registration in onCreateView and its unregistration in
 * onDestroyView.
 */
package com.rennovex.andisplay.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.rennovex.andisplay.android.ShareScreenActivity;
import com.rennovex.andisplay.android.cast.keyboard.MyKeyBoardView;
import com.rennovex.andisplay.android.cast.keyboard.RandomNumberKeyboard;
import com.rennovex.andisplay.android.cast.keyboard.UnderLineInputView;
import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.j.SimpleProgressDialog;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.network.ConnectionListener;
import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.andisplay.android.network2.NetUtils;
import com.rennovex.quickshare.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

/**
 * onDone is the callback registered on the keyboard in initViews, and it reads whichever input
 * view the current mode shows.
 */
public class PinCodeFragment extends Fragment implements RandomNumberKeyboard.OnDoneListener {
    private UnderLineInputView pinEditText;
    private RandomNumberKeyboard keyboard;
    private MyKeyBoardView keyboardView;
    private String remoteIp = "192.168.1.191";
    private int remotePort = 10022;
    /**
     * Set and cleared only by the ConnectionListener callbacks; onDone sends the PIN only while it
     * is true and otherwise starts a new connection instead.
     */
    private boolean connected;
    /**
     * Kept after a server-mode send so the answer handler can pass it on as the remote_pin extra;
     * the mode 2 path also overwrites it.
     */
    private String pinCode;
    /**
     * Devices found on the network, without this device and without duplicates, emptied on a
     * discovery timeout; only the mode 2 path reads it.
     */
    private ArrayList<DeviceInfo> devices;
    /**
     * Shown while waiting for the server's answer to a PIN; it stays null until the first send,
     * hence the null checks before every dismiss.
     */
    private SimpleProgressDialog connectDialog;
    private ConnectionManager castClient;
    UnderLineInputView pinEditText8;
    Button switchButton;

    @Override
    public void onDone() {
        // Mode 2 is resolved entirely on this device and returns before any server connection is
        // touched.
        if (AppSettings.getPinCodeMode() == 2) {
            pinCode = pinEditText8.getEditableText().toString();
            // Input shorter than 8 characters is rejected with the wrong-PIN toast.
            if (pinCode.equals("") || pinCode == null || pinCode.length() < 8) {
                Toast.makeText(getActivity(), getString(R.string.message_wrong_pin_code), Toast.LENGTH_SHORT).show();
            } else {
                // The 8-digit code encodes the last two octets of the target IP
                String stringA = pinCode.substring(0, 2);
                // The digits split as 2, 3 and the rest: 10011020 gives "10", "011" and "020",
                // parsed to 10, 11 and 20 with the leading zeros dropped.
                String stringB = pinCode.substring(2, 5);
                String stringC = pinCode.substring(5);
                int numA = Integer.parseInt(stringA);
                int numB = Integer.parseInt(stringB);
                int numC = Integer.parseInt(stringC);
                // The first group is XORed with each later group: 10 ^ 11 = 1 and 10 ^ 20 = 30, so
                // the example yields third and fourth octets 1 and 30.
                int xorA = numA ^ numB;
                int xorB = numA ^ numC;
                Debug.d("numA:" + xorA + ",numB:" + xorB + ",length:" + pinEditText8.length());
                String localIp = NetUtils.getLocalIpAddress();
                String[] nums = localIp.split("\\.");
                // The first two octets are copied from this device's own address, so the target is
                // only sought among addresses that share them.
                String targetIp = nums[0] + "." + nums[1] + "." + xorA + "." + xorB;
                Debug.d("targetIp:" + targetIp);
                // Only a device already found by discovery can be opened; the first whose address
                // matches exactly is used.
                for (DeviceInfo deviceInfo : devices) {
                    if (deviceInfo.getIpAddress().equals(targetIp)) {
                        Intent i = new Intent(getActivity(), ShareScreenActivity.class);
                        i.putExtra("remote_ip", deviceInfo.getIpAddress());
                        i.putExtra("remote_name", deviceInfo.getDeviceName());
                        i.putExtra("remote_version", deviceInfo.getModel());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        return;
                    }
                }
                // Reached when no discovered device has the computed address, including when a
                // timeout has just cleared the list.
                Toast.makeText(getActivity(), getString(R.string.msg_target_device_not_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        // Server mode needs the address and port read from AppSettings in onCreateView.
        if (remoteIp.equals("") || remotePort == 0) {
            Toast.makeText(getActivity(), getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
            return;
        }
        // When not connected, this press only starts the connection and does not send the PIN, so
        // done must be pressed again after onConnected sets connected.
        if (!connected) {
            castClient.connect(remoteIp, remotePort, new ConnectionListener() {
                @Override
                public void onConnected() {
                    Debug.v("onConnectSuccess");
                    connected = true;
                }

                @Override
                public void onDisconnected() {
                    Debug.v("onConnectStarted");
                    connected = false;
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }
                }

                @Override
                public void onError(int reason) {
                    CastEvent castEvent = new CastEvent();
                    // Type 105 is handled by onEventMainThread(CastEvent), which runs on the main
                    // thread and closes any dialog before showing the connection-failure toast.
                    castEvent.type = 105;
                    EventBus.getDefault().post(castEvent);
                    Debug.v("onConnectFailed");
                }


            });
        } else {
            pinCode = pinEditText.getEditableText().toString();
            Debug.v("pin:" + pinCode);
            // An empty PIN is rejected before any dialog is shown or request sent.
            if (pinCode.equals("") || pinCode == null) {
                Toast.makeText(getActivity(), getString(R.string.message_wrong_pin_code), Toast.LENGTH_SHORT).show();

            } else {
                connectDialog = new SimpleProgressDialog(getActivity());
                connectDialog.show();
                // The server answers with CastEvent 101 carrying the device, or 104 when it
                // rejects the PIN. The dialog is dismissed when either answer arrives, or when
                // the connection drops.
                castClient.sendRequest(pinCode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pin_code, container, false);
        // Settings are read on each view creation, so a changed address or port takes effect the
        // next time the view is built.
        remoteIp = AppSettings.getConfigCastIp();
        remotePort = AppSettings.getConfigCastPort();
        devices = new ArrayList<DeviceInfo>();
        castClient = ConnectionManager.getInstance();
        // The toast only warns; the connect call below still runs with an empty address or a zero
        // port.
        if (remoteIp.equals("") || remotePort == 0) {
            Toast.makeText(getActivity(), getString(R.string.message_config_ip_and_port), Toast.LENGTH_SHORT).show();
        }
        // Connecting here means connected may already be true when done is first pressed, so the
        // PIN can go out on that first press.
        castClient.connect(remoteIp, remotePort, new ConnectionListener() {
            @Override
            public void onConnected() {
                Debug.v("onConnectSuccess");
                connected = true;
            }

            @Override
            public void onDisconnected() {
                Debug.v("onConnectStarted");
                connected = false;
                // A dropped connection sends no answer, so the dialog is closed here.
                if (connectDialog != null) {
                    connectDialog.dismiss();
                }
            }

            @Override
            public void onError(int reason) {
                CastEvent castEvent = new CastEvent();
                castEvent.type = 105;
                EventBus.getDefault().post(castEvent);
                Debug.v("onConnectFailed");
            }


        });

        initViews(v);
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CastEvent castEvent) {
        int type = castEvent.type;
        // Event types other than 105, 104 and 101 match no case and have no effect.
        switch (type) {
            // connecting to the cast server failed
            case 105:
                if (connectDialog != null) {
                    connectDialog.dismiss();
                }
                Toast.makeText(getActivity(), getString(R.string.message_connect_cast_server_fail), Toast.LENGTH_SHORT).show();
                break;
            // the server rejected the PIN
            case 104:
                if (connectDialog != null) {
                    connectDialog.dismiss();
                }
                Toast.makeText(getActivity(), getString(R.string.message_wrong_pin_code), Toast.LENGTH_SHORT).show();
                break;
            // the server answered with the target device
            case 101:
                if (connectDialog != null) {
                    connectDialog.dismiss();
                }
                // arg1, arg2 and arg3 are cast to the address, name and version strings; a null
                // address shows the wrong-address toast and starts nothing.
                String remoteIp = (String) castEvent.arg1;
                if (remoteIp == null) {
                    Toast.makeText(getActivity(), getString(R.string.message_wrong_ip), Toast.LENGTH_SHORT).show();
                } else {
                    String name = (String) castEvent.arg2;
                    String version = (String) castEvent.arg3;
                    Debug.v("ip:" + remoteIp + ".name:" + name + ",version:" + version);
                    Intent i = new Intent(getActivity(), ShareScreenActivity.class);
                    i.putExtra("remote_ip", remoteIp);
                    i.putExtra("remote_name", name);
                    i.putExtra("remote_version", version);
                    // from_cast and remote_pin are set only on this server path; the mode 2 and
                    // LAN-list launches set neither.
                    i.putExtra("from_cast", true);
                    i.putExtra("remote_pin", pinCode);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * The title is stored in the arguments under TITLE; nothing in this class reads it back.
     */
    public static PinCodeFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        PinCodeFragment fragment = new PinCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // - Private --------------------------------------------------------------------------------

    private void initViews(View v) {
        pinEditText = (UnderLineInputView) v.findViewById(R.id.edit_pin);
        pinEditText8 = (UnderLineInputView) v.findViewById(R.id.edit_pin8);
        keyboardView = (MyKeyBoardView) v.findViewById(R.id.keyboard_view);
        switchButton = (Button) v.findViewById(R.id.switch_pin_code_btn);
        // Modes other than 1 and 2 leave both inputs at their layout defaults, while the keyboard
        // below still attaches to the mode 1 input.
        if(AppSettings.getPinCodeMode()==1){
            pinEditText.setVisibility(View.VISIBLE);
            pinEditText8.setVisibility(View.GONE);
            pinEditText8.setText("");
            pinEditText.setText("");
            switchButton.setText(getString(R.string.title_8_pin_code));
        }else if(AppSettings.getPinCodeMode()==2){
            pinEditText8.setVisibility(View.VISIBLE);
            pinEditText.setVisibility(View.GONE);
            pinEditText8.setText("");
            pinEditText.setText("");
            switchButton.setText(getString(R.string.title_6_pin_code));
        }
        // Tapping either input re-attaches the keyboard to it; keyboard is assigned further down,
        // before any click can be delivered.
        pinEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.attachEditText(pinEditText);
            }
        });
        pinEditText8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.attachEditText(pinEditText8);
            }
        });
        switchButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode other than 2, including an unset one, switches to mode 2; both inputs
                // are cleared so no digits carry over, and the saved mode steers onDone and the
                // next initViews.
                if(AppSettings.getPinCodeMode()==2){
                    AppSettings.setPinCodeMode(1);
                    pinEditText.setVisibility(View.VISIBLE);
                    pinEditText8.setVisibility(View.GONE);
                    pinEditText8.setText("");
                    pinEditText.setText("");
                    keyboard.attachEditText(pinEditText);
                    switchButton.setText(getString(R.string.title_8_pin_code));
                }else{
                    AppSettings.setPinCodeMode(2);
                    pinEditText8.setVisibility(View.VISIBLE);
                    pinEditText.setVisibility(View.GONE);
                    pinEditText8.setText("");
                    pinEditText.setText("");
                    keyboard.attachEditText(pinEditText8);
                    switchButton.setText(getString(R.string.title_6_pin_code));
                }
            }
        });
        // The keyboard is bound to the view from the layout and reports completion back to onDone.
        keyboard = new RandomNumberKeyboard(getActivity(), false, keyboardView);
        keyboard.setDoneListener(this);
        if(AppSettings.getPinCodeMode()==2){
            keyboard.attachEditText(pinEditText8);
        }else{
            keyboard.attachEditText(pinEditText);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnFoundDeviceEvent onFoundDeviceEvent) {
        DeviceInfo deviceInfo = (DeviceInfo) onFoundDeviceEvent.arg1;
        // This device's own announcement is skipped by comparing with its local address.
        if (deviceInfo.getIpAddress().equals(NetUtils.getLocalIpAddress())) {
            return;
        }

        // Duplicates are detected with DeviceInfo.equals, and an equal device already in the list
        // is kept rather than replaced.
        for (DeviceInfo di : devices) {
            if (di.equals(deviceInfo)) {
                Debug.v("existing device.");
                return;
            }
        }

        devices.add(deviceInfo);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnDeviceTimeoutEvent onDeviceTimeoutEvent) {
        // After a discovery timeout, mode 2 lookups fail until devices are found again.
        devices.clear();
    }
}
