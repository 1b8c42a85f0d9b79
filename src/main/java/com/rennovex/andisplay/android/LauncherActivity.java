/*
 * Start menu with three click handlers, each opening one screen with FLAG_ACTIVITY_NEW_TASK:
 * CastSearchActivity for entering a receiver PIN, ScanActivity, and MainActivity.
 */
package com.rennovex.andisplay.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennovex.quickshare.R;

public class LauncherActivity extends BaseActivity {

    public void onClickInputShare(View v){
        //直接投屏
        Intent showServerIntent = new Intent(this, CastSearchActivity.class);
        // Started with FLAG_ACTIVITY_NEW_TASK, like the other two screens opened from this menu.
        showServerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(showServerIntent);
    }

    public void onClickScan(View v){
        Intent scanIntent = new Intent(this, ScanActivity.class);
        scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(scanIntent);
    }

    public void onClickSearch(View v) {
        Intent showServerIntent = new Intent(this, MainActivity.class);
        showServerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(showServerIntent);
    }

    /**
     * Only sets the layout; the activity keeps no state of its own.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

    }
}
