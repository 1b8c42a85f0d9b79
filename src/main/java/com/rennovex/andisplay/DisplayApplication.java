package com.rennovex.andisplay;

import android.app.Application;
import android.content.Context;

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

public class DisplayApplication extends Application {

    public static DisplayApplication instance;

    /** Runs one FileSender per file, a few at once. */
    public static Executor fileExecutor = Executors.newFixedThreadPool(3);
    public static Executor taskExecutor = Executors.newSingleThreadExecutor();

    /** Files being uploaded, by path; senders update them from their own threads. */
    private final Map<String, FileInfo> sendFiles = new LinkedHashMap<>();

    public static DisplayApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GreenDaoManager.init(this);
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
