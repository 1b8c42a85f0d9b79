/*
 * Callback that ConnectionHandler calls with each decoded apps list.
 */
package com.rennovex.andisplay.android.network;

import com.rennovex.andisplay.android.model.AppInfoList;

public interface AppsInfoListener {

    void onAppsInfo(AppInfoList appList);
}
