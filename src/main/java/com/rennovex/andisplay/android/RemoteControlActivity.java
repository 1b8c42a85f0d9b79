/*
 * Shows two pages in a ViewPager, the app list and then the touchpad, over one link held by
 * ConnectionManager. onCreate opens that link to the address from remote_ip on port 11022, and
 * onDestroy closes it, so the link exists only while this screen does. A failed connect shows a
 * toast and closes the screen, while a disconnect is only logged.
 */
package com.rennovex.andisplay.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.rennovex.andisplay.android.adapter.FragmentListAdapter;
import com.rennovex.andisplay.android.fragments.AppListFragment;
import com.rennovex.andisplay.android.fragments.TouchpadFragment;
import com.rennovex.andisplay.android.model.AppInfo;
import com.rennovex.andisplay.android.network.ConnectionListener;
import com.rennovex.andisplay.android.network.ConnectionManager;
import com.rennovex.quickshare.R;

import java.util.ArrayList;
import java.util.List;

import ru.noties.debug.Debug;

/**
 * Remote control of one receiver (extra remote_ip): keys and the receiver's apps on the first
 * page, a touchpad on the second. The link to the receiver's port 11022 lives as long as the screen.
 */
public class RemoteControlActivity extends BaseActivity {

    /**
     * The receiver's apps, filled in place by AppListFragment; its adapter holds this same list.
     */
    public static final List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);

        List<Fragment> fragments = new ArrayList<>();
        // Page order follows the list: index 0 is the app list and index 1 is the touchpad.
        fragments.add(new AppListFragment());
        fragments.add(new TouchpadFragment());
        ViewPager pager = (ViewPager) findViewById(R.id.remote_pager);
        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));

        ConnectionManager.getInstance().connect(getIntent().getStringExtra("remote_ip"), 11022, new ConnectionListener() {
            @Override
            public void onConnected() {
                Debug.v("remote control connected");
            }

            @Override
            public void onError(int code) {
                Debug.e("remote control connect error " + code);
                // The listener may be called off the main thread, so the toast and finish are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RemoteControlActivity.this, R.string.status_connect_failed, Toast.LENGTH_SHORT).show();
                        // Closing here also runs onDestroy, which calls disconnect on the failed
                        // link.
                        finish();
                    }
                });
            }

            @Override
            public void onDisconnected() {
                Debug.v("remote control connecting");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing here empties the static apps list, so it keeps the last receiver's apps into the
        // next opening.
        ConnectionManager.getInstance().disconnect();
    }
}
