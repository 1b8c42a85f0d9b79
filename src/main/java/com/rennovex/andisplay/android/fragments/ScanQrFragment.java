/*
 * Shows a pulsing wave animation and a button that turns Wi-Fi on if it is off and then opens the
 * zxing CaptureActivity to scan a QR code.
 */
package com.rennovex.andisplay.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rennovex.andisplay.android.WaveView;
import com.rennovex.quickshare.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class ScanQrFragment extends Fragment {
    private WaveView waveView;
    private WifiManager wifiManager;

    Button scanButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_qr, container, false);
        wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        scanButton = (Button) v.findViewById(R.id.scan_upload_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wi-Fi is only asked to switch on; the scanner starts at once without waiting for
                // the radio to come up.
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Started from the activity rather than the fragment, so the result with request
                // code 1001 is delivered to the host activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1001);
            }
        });
        waveView = (WaveView) v.findViewById(R.id.wave_view);
        // One pulse lasts 3000 ms, filled in light blue and easing out; start() runs it as soon as
        // the view is built.
        waveView.setDuration(3000L);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#7ab2ff"));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        waveView.start();

        return v;
    }

    // - Public ---------------------------------------------------------------------------------

    public static ScanQrFragment newInstance(String title) {
        // The title goes into the arguments under TITLE; this class does not read it back.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        ScanQrFragment fragment = new ScanQrFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
