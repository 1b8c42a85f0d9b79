/*
 * Connects the device to a Wi-Fi network given an SSID, a password and a cipher. connect() hands
 * the work to a new thread running ConnectTask. That task turns Wi-Fi on, then either updates a
 * saved network with the same SSID or builds and adds a new configuration, and finally enables it
 * and calls reconnect. The only result reported back is a failed enableNetwork, sent through the
 * ConnectListener set with setListener and called on that background thread.
 */
package com.rennovex.andisplay.android.network2;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class WifiConnector {

    private static final String TAG = WifiConnector.class.getSimpleName();
    WifiManager wifiManager;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public enum WifiCipher {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }

    /**
     * return true if hex digits, false otherwise
     */
    private static boolean isHexKey(String key) {
        // Scans every character, so an empty key passes. isValidWepKey checks the length first.
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
                return false;
            }
        }

        return true;
    }

    public boolean enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            // setWifiEnabled only starts the change, so ConnectTask polls the Wi-Fi state after
            // calling this.
            return wifiManager.setWifiEnabled(true);
        }

        return true;
    }

    /**
     * @param key A wireless network key
     * @return true if the key is a hex WEP key of 10, 26 or 58 digits
     */
    private static boolean isValidWepKey(String key) {
        // Only 10, 26 or 58 hex digits count as a raw key. The config builders store "0123456789"
        // as is, but store "abcde" wrapped in quotes as an ASCII key.
        int len = key.length();
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        return isHexKey(key);
    }

    private WifiConfiguration updateExistingNetwork(String SSID, String password, WifiCipher Type) {
        // Saved configurations keep the SSID in double quotes, so the bare SSID is wrapped before
        // comparing. Only the first match is changed and returned; null means there is no list or
        // no match.
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                    if (Type == WifiCipher.WIFICIPHER_WEP) {
                        // An empty password leaves the saved WEP key as it was.
                        if (!TextUtils.isEmpty(password)) {
                            if (isValidWepKey(password)) {
                                existingConfig.wepKeys[0] = password;
                            } else {
                                existingConfig.wepKeys[0] = "\"" + password + "\"";
                            }
                        }
                    }
                    if (Type == WifiCipher.WIFICIPHER_WPA) {
                        existingConfig.preSharedKey = "\"" + password + "\"";
                    }
                    if (Type == WifiCipher.WIFICIPHER_NOPASS) {
                        // Only the key-management bit is added, and bits already set on the saved
                        // network stay.
                        existingConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    }
                    // The updated config is returned whatever updateNetwork reports.
                    wifiManager.updateNetwork(existingConfig);
                    return existingConfig;
                }
            }
        }
        return null;
    }

    private WifiConfiguration createNetworkConfig(String SSID, String password, WifiCipher Type) {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        // All bit sets start empty, so only the bits chosen for the cipher below are set. A
        // WIFICIPHER_INVALID type ends with just the quoted SSID.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + SSID + "\"";

        if (Type == WifiCipher.WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (Type == WifiCipher.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(password)) {
                if (isValidWepKey(password)) {
                    wifiConfig.wepKeys[0] = password;
                } else {
                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                }
            }

            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // WEP uses no key management. The key goes in slot 0, which wepTxKeyIndex selects for
            // sending.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }
        if (Type == WifiCipher.WIFICIPHER_WPA) {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            // WPA networks are marked hidden, and both TKIP and CCMP are allowed as group and
            // pairwise ciphers.
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        return wifiConfig;
    }

    private class ConnectTask implements Runnable {
        private String ssid;
        private String password;
        private WifiCipher cipher;

        public ConnectTask(String ssid, String password, WifiCipher cipher) {
            this.ssid = ssid;
            this.password = password;
            this.cipher = cipher;
        }

        @Override
        public void run() {
            enableWifi();

            // Waits in 200 ms steps while Wi-Fi is still starting. An interrupt is only logged,
            // and the wait goes on.
            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Log.e(TAG, ie.toString());
                }
            }
            long startTime = System.currentTimeMillis();

            WifiConfiguration newConfig = null;
            // Until Wi-Fi reports enabled, retries the saved-network lookup every 200 ms. It
            // leaves early once a network is found or after about 10 seconds. If Wi-Fi is already
            // on, the loop body never runs and the single lookup below is the only attempt.
            while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                if (newConfig != null) {
                    break;
                }
                newConfig = updateExistingNetwork(ssid, password, cipher);
                Log.d("WifiStateTest", "wifiManager.getWifiState():" + wifiManager.getWifiState());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed > 10000) {
                    break;
                }
            }
            if (newConfig == null) {
                newConfig = updateExistingNetwork(ssid, password, cipher);
            }
            int netId = -1;
            boolean enable;
            boolean connected;
            if (newConfig != null) {
                netId = newConfig.networkId;
                // The true argument asks the system to try connecting to this network. A refusal
                // is reported to the listener, but reconnect still runs.
                enable = wifiManager.enableNetwork(netId, true);
                Log.d(TAG, "enableNetwork status enable1=" + enable);

                if (!enable) {
                    notifyConnectFailed();
                }

                connected = wifiManager.reconnect();
                Log.d(TAG, "enableNetwork connected1=" + connected);
            } else {
                WifiConfiguration wifiConfig = createNetworkConfig(ssid, password, cipher);
                if (wifiConfig == null) {
                    Log.d(TAG, "wifiConfig is null!");
                    return;
                }
                // The id from addNetwork is passed on without a check. If enabling it fails, the
                // listener is told, and reconnect still follows.
                netId = wifiManager.addNetwork(wifiConfig);
                enable = wifiManager.enableNetwork(netId, true);
                if (!enable) {
                    notifyConnectFailed();
                }
                Log.d(TAG, "wifiConfig.ssid=" + wifiConfig.SSID);
                Log.d(TAG, "wifiConfig.preSharedKey set=" + (wifiConfig.preSharedKey != null));
                Log.d(TAG, "enableNetwork status enable2=" + enable);
                connected = wifiManager.reconnect();
                Log.d(TAG, "enableNetwork connected=" + connected);
            }
        }
    }

    /**
     * Read on the connect thread when a failure is reported. While it is null, failures are not
     * reported.
     */
    ConnectListener listener = null;

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public interface ConnectListener {
        void onConnectFailed();
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    private void notifyConnectFailed() {
        if (null != listener) {
            listener.onConnectFailed();
        }
    }

    public void connect(String SSID, String password, WifiCipher type) {
        // password must not be null. An empty password forces the open-network path, whatever type
        // was passed. The call returns at once, and the connection work happens on the new thread.
        if (password.equals("")) {
            type = WifiCipher.WIFICIPHER_NOPASS;
        }
        Thread connectThread = new Thread(new ConnectTask(SSID, password, type));
        connectThread.start();
    }
}
