/*
 * Holds the ArrayList of AppInfo entries built from one apps reply.
 */
package com.rennovex.andisplay.android.model;

import java.util.ArrayList;

public class AppInfoList {

    public ArrayList<AppInfo> apps;
}
