package com.rennovex.andisplay;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.rennovex.andisplay.android.network2.NetUtils;
import com.rennovex.andisplay.dlna.dmp.MediaRenderer;

import com.rennovex.andisplay.greendao.dao.GreenDaoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennovex.andisplay.android.model.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.fourthline.cling.android.AndroidUpnpService;

public class DisplayApplication extends Application {

    public static DisplayApplication instance;

    /** Runs one FileSender per file, a few at once. */
    public static Executor fileExecutor = Executors.newFixedThreadPool(3);
    public static Executor taskExecutor = Executors.newSingleThreadExecutor();

    /** Files being uploaded, by path; senders update them from their own threads. */
    private final Map<String, FileInfo> sendFiles = new LinkedHashMap<>();

    /** The UPnP stack the media screens play through. */
    public static AndroidUpnpService upnpService;
    /** The renderer of the receiver that the media screens play on (set by the share screen). */
    public static MediaRenderer selectedDevice;
    /** The receiver's address, for its key port 11022 (control and music screens). */
    public static String deviceAddress;
    /** Rows show pictures from the local files instead of the media server. */
    public static boolean useLocalFiles;

    public static DisplayApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The phone's name on the network, or null when it has none. */
    public static String getHostName() {
        return Settings.Global.getString(instance.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    /** The phone's Wi-Fi address, where the receiver reaches its media server. */
    public static String getIpAddress() {
        return NetUtils.getWifiIpAddress(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GreenDaoManager.init(this);
        upnpService = new AndroidUpnpService();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public List<Map.Entry<String, FileInfo>> getSendFiles() {
        synchronized (sendFiles) {
            return new ArrayList<>(sendFiles.entrySet());
        }
    }

    public void addSendFile(FileInfo info) {
        synchronized (sendFiles) {
            sendFiles.put(info.getFilePath(), info);
        }
    }

    public void updateSendFile(FileInfo info) {
        synchronized (sendFiles) {
            if (sendFiles.containsKey(info.getFilePath())) {
                sendFiles.put(info.getFilePath(), info);
            }
        }
    }

    public void clearSendFiles() {
        synchronized (sendFiles) {
            sendFiles.clear();
        }
    }
}
