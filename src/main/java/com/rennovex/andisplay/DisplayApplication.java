package com.rennovex.andisplay;

import android.app.Application;
import android.content.Context;

import com.rennovex.andisplay.greendao.dao.GreenDaoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DisplayApplication extends Application {

    public static DisplayApplication instance;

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
}
