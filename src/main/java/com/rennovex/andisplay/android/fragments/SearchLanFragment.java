/*
 * Lists screen-sharing devices found on the local network and opens ShareScreenActivity for the
 * one tapped. DeviceFinderEvent posts on the EventBus drive the list: found events add new
 * devices, timeout events empty it, and each change is pushed to the ServerListViewAdapter, which
 * displays the same ArrayList. The list sits under a fixed header and stays invisible until the
 * first found event arrives. Events arrive only between registration in onCreateView and
 * unregistration in onDestroyView.
 */
package com.rennovex.andisplay.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovex.andisplay.android.ServerListViewAdapter;
import com.rennovex.andisplay.android.ShareScreenActivity;
import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.andisplay.android.network2.NetUtils;
import com.rennovex.quickshare.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

public class SearchLanFragment extends Fragment {
    ListView serverList;

    /**
     * Same list instance the adapter displays, so changes only appear on screen after
     * notifyDataSetChanged.
     */
    private ArrayList<DeviceInfo> devices;
    private ServerListViewAdapter serverAdapter;
    private int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_lan, container, false);
        initViews(v);
        EventBus.getDefault().register(this);

        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnFoundDeviceEvent onFoundDeviceEvent) {
        // The list is made visible on every found event, even one for this device that is skipped
        // just below.
        serverList.setVisibility(View.VISIBLE);
        DeviceInfo deviceInfo = (DeviceInfo) onFoundDeviceEvent.arg1;
        // This device's own announcement is recognised by its local address and not listed.
        if (deviceInfo.getIpAddress().equals(NetUtils.getLocalIpAddress())) {
            return;
        }

        // Duplicates are detected with DeviceInfo.equals; an equal device already listed is kept
        // and the adapter is not refreshed.
        for (DeviceInfo di : devices) {
            if (di.equals(deviceInfo)) {
                Debug.v("existing device.");
                return;
            }
        }

        devices.add(deviceInfo);
        serverAdapter.notifyDataSetChanged();
    }
    // - Public ---------------------------------------------------------------------------------

    public static SearchLanFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        SearchLanFragment fragment = new SearchLanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // - Private --------------------------------------------------------------------------------
    Handler handler = new Handler() {

        // Message what 1 refreshes the list once the adapter exists; other codes are ignored, and
        // handling runs on the looper of the thread that built the fragment.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    if (serverAdapter != null) {
                        serverAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    };

    private void initViews(View v) {
        serverList = (ListView) v.findViewById(R.id.server_listView);
        // Inflated with the list as parent for its layout parameters but not attached;
        // addHeaderView adds it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.serer_list_header, serverList, false);// 获取头布局
        // Added as not selectable, so the header takes no clicks and pushes every device row down
        // one position.
        serverList.addHeaderView(header, null, false); // 设置固定头布局
        devices = new ArrayList<DeviceInfo>();

        serverAdapter = new ServerListViewAdapter(getActivity(), devices);
        serverList.setAdapter(serverAdapter);
        // Hidden until a device is found, so the header does not show on its own before then.
        serverList.setVisibility(View.INVISIBLE);
        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(AdapterView<?> parent, View view,
                                                                      int position, long id) {
                                                  // Position 0 is the header, so row position n maps
                                                  // to devices index n - 1; the first device sits at
                                                  // position 1 and index 0.
                                                  selectedIndex = position - 1;// 一定要减一
                                                  DeviceInfo remoteDevice = devices.get(selectedIndex);
                                                  Intent i = new Intent(getActivity(), ShareScreenActivity.class);
                                                  i.putExtra("remote_ip", remoteDevice.getIpAddress());
                                                  i.putExtra("remote_name", remoteDevice.getDeviceName());
                                                  i.putExtra("remote_version", remoteDevice.getModel());
                                                  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                  startActivity(i);

                                              }

                                          }

        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnDeviceTimeoutEvent onDeviceTimeoutEvent) {
        // A timeout empties both the list and the view at once; the list stays visible, showing
        // only the header.
        devices.clear();
        serverAdapter.notifyDataSetChanged();
    }
}
