package com.rennovex.andisplay.android.model;

import android.graphics.Bitmap;

/**
 * One app entry from the apps list reply. The icon may be null.
 */
public class AppInfo {

    public String appName;//apps Name
    public String packageName;//package name, used to launch the app
    public String version;//version
    public Bitmap icon;//icon
}
