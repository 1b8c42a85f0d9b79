/*
 * Static getters and setters over one private SharedPreferences file, which is fetched from the
 * application context on every call. Each getter gives its own default when its key is missing.
 * Each setter writes one key with commit(), which blocks until the value is on disk. A getter and
 * its setter must use the same key string; if either one changes, the getter silently falls back
 * to its default.
 */
package com.rennovex.andisplay.android.network2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rennovex.andisplay.DisplayApplication;

public class AppSettings {


    public static void setSenderDeviceName(String name) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("sender_device_name", name);
        editor.commit();
    }


    public static String getSenderDeviceName() {
        // Falls back to the device model name until a name has been saved.
        return getPreferences().getString("sender_device_name", android.os.Build.MODEL);
    }


    public static void setPinCodeMode(int mode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("pin_code_mode", mode);
        editor.commit();
    }

    public static int getPinCodeMode() {
        return getPreferences().getInt("pin_code_mode", 2);
    }

    public static void setShareScreenMode(int mode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("share_screen_mode", mode);
        editor.commit();

    }

    public static int getShareScreenMode() {
        return getPreferences().getInt("share_screen_mode", 2);
    }

    /**
     * The host name and port 10022 are the defaults until setConfigCastIp or setConfigCastPort
     * stores others. The two values are kept under separate keys, so either can change alone.
     */
    public static String getConfigCastIp() {
        return getPreferences().getString("config_cast_ip", "relay.cast.example");
    }

    public static void setConfigCastIp(String ip) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("config_cast_ip", ip);
        editor.commit();

    }

    public static int getConfigCastPort() {
        return getPreferences().getInt("config_cast_port", 10022);
    }

    public static void setConfigCastPort(int port) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("config_cast_port", port);
        editor.commit();
    }

    public static boolean isAutoBluetoothDiscoverySwitch() {
        return getPreferences().getBoolean("auto_bluetooth_discovery_switch", true);
    }

    public static void setAutoBluetoothDiscoverySwitch(boolean flag) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("auto_bluetooth_discovery_switch", flag);
        editor.commit();
    }

    public static boolean isAdminModeSwitch() {
        return getPreferences().getBoolean("admin_mode_switch", false);
    }

    public static void setAdminModeSwitch(boolean flag) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("admin_mode_switch", flag);
        editor.commit();
    }

    public static boolean isVerticalMode() {
        return getPreferences().getBoolean("vertical_mode", false);
    }

    public static boolean isFillHeightSwitch() {
        return getPreferences().getBoolean("fill_height_switch", true);
    }

    public static void setFillHeightSwitch(boolean flag) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("fill_height_switch", flag);
        editor.commit();
    }

    public static int getFrameMate() {
        // The key is spelt "frame_mate" and must stay that way, or values saved under it are no
        // longer found and 20 is returned.
        return getPreferences().getInt("frame_mate", 20);
    }

    public static void setFrameMate(int rate) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("frame_mate", rate);
        editor.commit();
    }

    public static int getSolutionMode() {
        // Per the setter's parameter, the value is stored as a height. It defaults to 1080.
        return getPreferences().getInt("solution_mode", 1080);
    }

    public static void setSolutionMode(int height) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("solution_mode", height);
        editor.commit();
    }

    public static void setBluetoothAddress(String address) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("bluetooth_address", address);
        editor.commit();
    }

    public static void setServerBluetoothPairState(int server_bluetooth_pair_state) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("server_bluetooth_pair_state", server_bluetooth_pair_state);
        editor.commit();
    }

    public static String getBluetoothAddress() {
        // The default is the literal "UNKOWN", so callers testing for an unset address must
        // compare against that exact spelling.
        return getPreferences().getString("bluetooth_address", "UNKOWN");
    }

    private static SharedPreferences getPreferences() {
        // A new lookup runs on every call. The system returns the same preferences object for the
        // same name, so a value written through one call is seen by the next.
        return DisplayApplication.getContext().getSharedPreferences("com.rennovex.andisplay.client", Context.MODE_PRIVATE);
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        // Looks up this app's own package with no flags. NameNotFoundException is passed on to the
        // caller, not handled here.
        PackageInfo packageInfo = DisplayApplication.getContext().getPackageManager().getPackageInfo(DisplayApplication.getContext().getPackageName(), 0);
        return packageInfo.versionName;
    }

}
