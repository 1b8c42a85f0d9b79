/*
 * Hosts a three-page tab pager and turns scanned QR results into the next screen. onCreate binds
 * the views, builds the tabs, creates the device finder, and registers both with EventBus and a
 * Wi-Fi network-state receiver that keeps the header SSID current. onStart and onStop start and
 * stop the finder, whose found devices are reposted as EventBus events. onActivityResult handles
 * three QR formats: a fixed URL prefix carrying Base64 JSON, a share link carrying a Base64
 * protobuf, and bare Base64 JSON that lists addresses to ping before an image picker opens. The
 * picker's result then opens SendFilesActivity with the port, type and ips kept in fields from
 * that scan.
 */
package com.rennovex.andisplay.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.protobuf.InvalidProtocolBufferException;

import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.adapter.FragmentListAdapter;
import com.rennovex.andisplay.android.fragments.PinCodeFragment;
import com.rennovex.andisplay.android.fragments.ScanQrFragment;
import com.rennovex.andisplay.android.fragments.SearchLanFragment;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.proto.CastProto;
import com.rennovex.andisplay.android.network.DeviceFinder;
import com.rennovex.andisplay.android.network2.NetUtils;
import com.rennovex.andisplay.android.pager.PopupDialog;
import com.rennovex.andisplay.events.CancelDialogEvent;
import com.rennovex.andisplay.greendao.dao.SimpleDaoHelper;
import com.rennovex.andisplay.server.ServerBean;
import com.rennovex.quickshare.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.debug.Debug;

public class MainTabLayoutActivity extends AppCompatActivity {

    /**
     * bottom_tab_bar_titles needs exactly three entries: initFragments reads indices 0 to 2, and
     * the tab loop indexes this array once for each title.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_selector_scan,
            R.drawable.ic_tab_selector_pin,
            R.drawable.ic_tab_selector_search
    };

    @BindView(R.id.tabViewPager)
    ViewPager mViewPager;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.connected_ssid_name)
    TextView mSsidName;
    @BindView(R.id.help_btn)
    ImageButton mHelpBtn;

    private PopupDialog helpDialog;

    /**
     * List order is page order, and setupTabs matches each page to tabIcons and tabTitles by
     * index.
     */
    private List<Fragment> fragments;
    private String[] tabTitles;

    private WifiManager wifiManager;

    private DeviceFinder deviceFinder;

    /**
     * Reads tabTitles, so it must run after setupTabs has loaded them.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(ScanQrFragment.newInstance(tabTitles[0]));
        fragments.add(PinCodeFragment.newInstance(tabTitles[1]));
        fragments.add(SearchLanFragment.newInstance(tabTitles[2]));
    }

    private void setupTabs() {

        tabTitles = getResources().getStringArray(R.array.bottom_tab_bar_titles);

        initFragments();

        FragmentListAdapter pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // Selects the second page at start, which is the second fragment added in initFragments.
        mViewPager.setCurrentItem(1);
        // setupWithViewPager creates one tab per adapter page; the loop below then replaces each
        // tab's view by index with an inflated icon and title.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.tabImageView);
            TextView nameTextview = (TextView) view.findViewById(R.id.tabTextView);
            nameTextview.setText(tabTitles[i]);
            imageView.setImageResource(tabIcons[i]);

            mTabLayout.getTabAt(i).setCustomView(view);
        }
        // This sets only the first value; WifiStateReceiver refreshes the text when the network
        // state changes.
        String ssidName = getConnectedSsid(this);
        mSsidName.setText(ssidName);
    }

    /**
     * Passed to the image selector as its default selected list.
     */
    private ArrayList<String> photoList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry extras are handled: result_type 1 holds scanned text in
        // result_string, and result_type 2 only shows the error toast.
        if (requestCode == 1001 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) { // qr Code
                String result = bundle.getString("result_string");
                // First format: everything after the first '=' in this fixed prefix is URL-safe
                // Base64 text that decodes to JSON.
                if (result.startsWith("http://203.0.113.10/q/v?p=")) {
                    result = result.substring(result.indexOf("=") + 1);
                    Debug.v("result==>" + result);

                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // leads to the fallback below.
                        byte[] res = Base64.decode(result, Base64.URL_SAFE);
                        result = new String(res, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        if (result.startsWith("http://")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result);
                            intent.setData(content_url);
                            this.startActivity(intent);
                        } else {
                            Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                        }

                        return;
                    }


                    Debug.v("result==>" + result);
                    final List<String> ips = new ArrayList<>();
                    try {
                        // Expects an object whose "data" member has ssid, spwd, name, ip and dpwd
                        // strings; any missing key throws JSONException and ends in the error
                        // toast, before anything is saved.
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject server = jsonObject.getJSONObject("data");
                        String ssid = server.getString("ssid");
                        String spwd = server.getString("spwd");
                        String name = server.getString("name");
                        String ip = server.getString("ip");
                        String dpwd = server.getString("dpwd");

                        Debug.v("ssid:" + ssid + ",spwd:" + "***" + ",name:" + name + ",ip:" + ip);

                        Intent intent = new Intent(this, ScanActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("ip", ip);
                        intent.putExtra("ssid", ssid);
                        intent.putExtra("spwd", spwd);
                        intent.putExtra("dpwd", dpwd);

                        // The server is saved through SimpleDaoHelper with the same five values
                        // sent as extras, before ScanActivity starts.
                        ServerBean serverBean = new ServerBean();
                        serverBean.setSpwd(spwd);
                        serverBean.setDpwd(dpwd);
                        serverBean.setIp(ip);
                        serverBean.setSname(name);
                        serverBean.setSsid(ssid);
                        SimpleDaoHelper.addServer(serverBean);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (isShareLink(result)) {
                    Debug.v("before result==>" + result + "index" + result.indexOf("/v/"));

                    // The +3 skips the three characters of "/v/", so only the encoded payload
                    // remains.
                    result = result.substring(result.indexOf("/v/") + 3);

                    Debug.v("after result:" + result);

                    try {
                        // NO_WRAP is added here, unlike the other two formats, and the bytes are
                        // parsed as a CastMessage protobuf.
                        byte[] res = Base64.decode(result, Base64.URL_SAFE | Base64.NO_WRAP);
                        CastProto.CastMessage castMessage = CastProto.CastMessage.parseFrom(res);
                        CastProto.CastMessage.CastDataCase caseData = castMessage.getDataCase();
                        Debug.v("dataCase.getNumber():" + caseData.getNumber());

                        // Only data case number 3 is handled, read as CastInfo; any other case
                        // does nothing. The device name is taken from the SSID.
                        if (caseData.getNumber() == 3) {
                            CastProto.CastInfo castInfo = castMessage.getCastInfo();
                            String ssid = castInfo.getSsid();
                            String password = castInfo.getPassword();
                            String deviceName = ssid;
                            String deviceAuthKey = castInfo.getDevicePassword();
                            String deviceNetworkAddress = castInfo.getIpAddress();
                            Debug.v("ssid=%s, password=%s, deviceName=%s, devicePassword=%s, ipAddress=%s", ssid, "***", deviceName, "***", deviceNetworkAddress);

                            Intent intent = new Intent(this, ScanActivity.class);
                            intent.putExtra("name", deviceName);
                            intent.putExtra("ip", deviceNetworkAddress);
                            intent.putExtra("ssid", ssid);
                            intent.putExtra("spwd", password);
                            intent.putExtra("dpwd", deviceAuthKey);

                            ServerBean serverBean = new ServerBean();
                            serverBean.setSpwd(password);
                            serverBean.setDpwd(deviceAuthKey);
                            serverBean.setIp(deviceNetworkAddress);
                            serverBean.setSname(deviceName);
                            serverBean.setSsid(ssid);
                            SimpleDaoHelper.addServer(serverBean);
                            startActivity(intent);
                        }

                    } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                        Debug.e("Error:"+e.toString());
                        e.printStackTrace();
                    }

                } else {
                    // Third format: the whole scanned text is treated as URL-safe Base64 JSON.
                    Debug.v("result==>" + result);
                    try {
                        byte[] res = Base64.decode(result, Base64.URL_SAFE);
                        result = new String(res, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    } catch (IllegalArgumentException e) {
                        if (result.startsWith("http://")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result);
                            intent.setData(content_url);
                            this.startActivity(intent);
                        } else {
                            Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                        }
                        e.printStackTrace();
                        return;
                    }
                    // This resets the ips field, not a local, because both the ping thread and the
                    // later picker result read it.
                    ips = new ArrayList<>();
                    final ArrayList<String> addresses = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // The JSON needs port, type and an "ips" array of strings; port and type
                        // go into fields so the picker result can forward them.
                        port = jsonObject.getInt("port");
                        type = jsonObject.getInt("type");
                        JSONArray jsonips = jsonObject.getJSONArray("ips");
                        for (int i = 0; i < jsonips.length(); i++) {
                            addresses.add(jsonips.getString(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Each ping waits up to a second, so they run off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops at the first address that answers, so ips holds at most one
                            // entry; with addresses [a, b, c], where a fails and b answers, ips
                            // becomes [b] and c is never pinged.
                            for (String address : addresses) {
                                if (NetUtils.pingHost(address)) {
                                    ips.add(address);
                                    break;
                                }
                            }
                            // Toasts and starting an activity have to run on the main thread, so
                            // the result is posted back to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty ips list means that no address answered.
                                    if (ips.size() < 1) {
                                        Toast.makeText(MainTabLayoutActivity.this, getString(R.string.not_lan_network_message), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Intent intent = new Intent(MainTabLayoutActivity.this, MultiImageSelectorActivity.class);
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                                    // Up to 9 images in multi-select mode without the camera; the
                                    // picker's result comes back with request code 1002.
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                                    intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, photoList);
                                    startActivityForResult(intent, 1002);
                                }
                            });
                        }
                    }).start();
                }
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
            }
        }
        // Uses the port, type and ips fields left by the bare-JSON scan in this same activity
        // instance, along with the chosen image paths sent as photo_list.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // 获取选择的图片
            ArrayList<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            String filesPath = null;
            for (String item : path) {
                filesPath += "," + item;
            }
            Intent i = new Intent(this, SendFilesActivity.class);
            i.putExtra("port", port);
            i.putExtra("type", type);
            i.putStringArrayListExtra("ips", ips);
            i.putStringArrayListExtra("photo_list", path);
            startActivity(i);
        }
    }

    /**
     * State shared between the QR scan that pings addresses and the later picker result (1002).
     */
    ArrayList<String> ips = null;
    int port = 0;
    int type = 0;

    @OnClick(R.id.settings_btn)
    public void onClickSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen as a new task rather than on top of
        // this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_layout);
        // Must run before setupTabs, which uses mViewPager, mTabLayout and mSsidName filled in by
        // the binding.
        ButterKnife.bind(this);

        // Taken from the application context; WifiStateReceiver uses this field to check whether
        // Wi-Fi is enabled.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        setupTabs();
        initDeviceFinder();
        EventBus.getDefault().register(this);
        // The receiver is created only once and listens only for network state changes; onDestroy
        // unregisters it along with the EventBus subscription.
        if (wifiReceiver == null) {
            wifiReceiver = new WifiStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (wifiReceiver!=null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CancelDialogEvent event) {
        // Does nothing when no help dialog is open; clearing the reference lets the next click
        // create a fresh dialog.
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
    }

    @OnClick(R.id.help_btn)
    public void onOpenHelpPager() {
        // Each click builds a new PopupDialog and replaces the reference that CancelDialogEvent
        // dismisses.
        helpDialog = new PopupDialog(this);
        helpDialog.show();
    }

    @OnClick(R.id.connected_ssid_name)
    public void onOpenWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    WifiStateReceiver wifiReceiver;

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set before start, and onStop clears it before stopping, so found devices
        // are reposted only between onStart and onStop.
        deviceFinder.setListener(deviceFinderListener);
        deviceFinder.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceFinder.setListener(null);
        deviceFinder.stop();
    }

    /**
     * Reposts each device the finder reports as an OnFoundDeviceEvent on the default EventBus,
     * with the DeviceInfo in arg1.
     */
    DeviceFinder.DeviceFoundListener deviceFinderListener = new DeviceFinder.DeviceFoundListener() {
        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            Debug.v("onFindDevice:" + deviceInfo);
            DeviceFinderEvent.OnFoundDeviceEvent event = new DeviceFinderEvent.OnFoundDeviceEvent();
            event.arg1 = deviceInfo;
            EventBus.getDefault().post(event);
        }
    };

    private void initDeviceFinder() {
        // Creates the finder only once, so onStart and onStop always reuse the same instance.
        if (deviceFinder == null) {
            deviceFinder = new DeviceFinder(this);
        }
    }

    /**
     * On model OD103 the SSID comes straight from the connection info; on other models the current
     * network id is matched against the configured networks. The connection info SSID is used only
     * when that list is null. The SSID stays empty when no configured network matches or there is
     * no WifiManager. Quotes are then stripped, so "\"Home\"" becomes Home.
     */
    private String getConnectedSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String ssid = "";

        // OD103 devices read the SSID straight from the connection info
        if (Build.MODEL.equals("OD103")) {
            if (wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                ssid = connectionInfo.getSSID();
            }
            Debug.d("OD103 after:" + ssid);
        } else if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            int netWorkId = info.getNetworkId();
            //获取网络SSID列表
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    if (existingConfig.networkId == netWorkId) {
                        ssid = existingConfig.SSID;
                        break;
                    }
                }
            } else {
                ssid = info.getSSID();
            }
        }
        if (ssid.contains("\"")) {
            ssid = ssid.replace("\"", "");
        }
        return ssid;
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // With Wi-Fi on, the SSID text changes only when the broadcast carries a WifiInfo;
            // with Wi-Fi off, a disabled message is shown and an OnDeviceTimeoutEvent is posted.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo =
                        intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    String ssid = getConnectedSsid(MainTabLayoutActivity.this);
                    if (wifiManager.isWifiEnabled()) {
                        if (wifiInfo != null) {
                            Log.d("SamTest", "SSID:" + ssid);
                            mSsidName.setText(ssid);
                        }
                    } else {
                        mSsidName.setText(getString(R.string.msg_wifi_disable));
                        DeviceFinderEvent.OnDeviceTimeoutEvent event = new DeviceFinderEvent.OnDeviceTimeoutEvent();
                        EventBus.getDefault().post(event);
                    }
                }
            }
        }
    }

    public static boolean isShareLink(String url) {
        return Pattern.compile("^http[s]*://(www.)*qrlink.example/v/").matcher(url).find();
    }
}
