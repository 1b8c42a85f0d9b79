/*
 * Takes a receiver's details either from the starting intent or from a scanned QR code. It then
 * asks WifiConnector to join the receiver's network as WPA, opens ShareScreenActivity with the
 * address, name and device password, and closes itself. Two QR forms are read: a link whose query
 * value is URL-safe Base64 JSON holding a data object, and a share link whose part after /v/ is a
 * Base64 CastProto message. Any other code, a cancelled scan or a parse failure ends in the error
 * toast and closes the screen.
 */
package com.rennovex.andisplay.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.rennovex.andisplay.android.network2.WifiConnector;
import com.rennovex.andisplay.android.proto.CastProto;
import com.rennovex.quickshare.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;

import ru.noties.debug.Debug;

/**
 * Joins a receiver's Wi-Fi network and opens its share screen. The receiver comes in the extras
 * name, ip, ssid, spwd and dpwd (a saved receiver or a scanned QR code); without them the scanner
 * runs first.
 */
public class ScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The ip extra alone picks the path; when it is present, the other extras are read as they
        // are and come in as null if missing.
        if (intent.getStringExtra("ip") == null) {
            startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
        } else {
            connect(intent.getStringExtra("name"), intent.getStringExtra("ip"), intent.getStringExtra("ssid"),
                    intent.getStringExtra("spwd"), intent.getStringExtra("dpwd"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = data == null ? null : data.getStringExtra("result_string");
        try {
            // result_type defaults to 2 here, so only an explicit 1 from the scanner gets parsed;
            // the request code is not checked.
            if (data != null && data.getIntExtra("result_type", 2) == 1) {
                if (result.startsWith("http://203.0.113.10/q/v?p=")) {
                    // The Base64 text starts after the first '=' in the link and decodes to UTF-8
                    // JSON.
                    String json = new String(Base64.decode(result.substring(result.indexOf("=") + 1), Base64.URL_SAFE), "UTF-8");
                    JSONObject server = new JSONObject(json).getJSONObject("data");
                    connect(server.getString("name"), server.getString("ip"), server.getString("ssid"),
                            server.getString("spwd"), server.getString("dpwd"));
                    return;
                } else if (MainActivity.isShareUrl(result)) {
                    byte[] message = Base64.decode(result.substring(result.indexOf("/v/") + 3), Base64.URL_SAFE | Base64.NO_WRAP);
                    CastProto.CastInfo info = CastProto.CastMessage.parseFrom(message).getCastInfo();
                    // The SSID is also used as the display name.
                    connect(info.getSsid(), info.getIpAddress(), info.getSsid(), info.getPassword(),
                            info.getDevicePassword());
                    return;
                }
            }
        } catch (Exception e) {
            // A null result string, bad Base64, JSON without the expected keys or an unparsable
            // message all land here and fall through to the toast.
            Debug.e(e);
        }
        Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
        finish();
    }

    private void connect(String name, String ip, String ssid, String spwd, String dpwd) {
        WifiConnector connector = new WifiConnector(this);
        connector.setListener(new WifiConnector.ConnectListener() {
            @Override
            public void onConnectFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.wifi_connect_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The share screen is started as soon as this call returns; a connect failure reported
        // later only shows a toast.
        connector.connect(ssid, spwd, WifiConnector.WifiCipher.WIFICIPHER_WPA);

        Intent shareIntent = new Intent(this, ShareScreenActivity.class);
        shareIntent.putExtra("remote_ip", ip);
        shareIntent.putExtra("remote_name", name);
        shareIntent.putExtra("remote_pin", dpwd);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
        finish();
    }
}
