/*
 * Shows a three-column grid of apps reported through ConnectionManager, along with a set of
 * control buttons. onCreateView binds the views, builds the adapter on the list shared with
 * RemoteControlActivity.apps, and registers this fragment as the ConnectionManager singleton's
 * apps listener; onDestroyView clears that listener. The apps button shows a blocking progress
 * dialog and requests the list. onAppsInfo then refills the shared list on the main thread,
 * refreshes the grid, dismisses the dialog and posts a CommandEvent. The other buttons each send
 * one fixed key code, and tapping a grid cell asks the connection to launch that app.
 */
package com.rennovex.andisplay.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennovex.andisplay.android.AppListViewAdapter;
import com.rennovex.andisplay.android.RecyclerClickListener;
import com.rennovex.andisplay.android.RemoteControlActivity;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.model.AppInfo;
import com.rennovex.andisplay.android.model.AppInfoList;
import com.rennovex.andisplay.android.network.AppsInfoListener;
import com.rennovex.andisplay.android.network.ConnectionManager;
import com.rennovex.quickshare.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppListFragment extends Fragment implements AppsInfoListener{

    /**
     * These fields are package-private so that the Butter Knife binder can assign them.
     */
    @BindView(R.id.app_list_recyclerView)
    RecyclerView appListView;

    @BindView(R.id.power)
    Button mPowerBtn;
    @BindView(R.id.apps)
    Button mAppsBtn;
    @BindView(R.id.vol_minus)
    Button mVolumeMinusBtn;
    @BindView(R.id.vol_plus)
    Button mVolumePlusBtn;
    @BindView(R.id.write)
    Button mWriteBtn;
    @BindView(R.id.home)
    Button mHomeBtn;
    @BindView(R.id.mute)
    Button mMuteBtn;
    @BindView(R.id.menu)
    Button mMenuBtn;

    private List<AppInfo> apps;
    private AppListViewAdapter adapter;
    private ProgressDialog loadingDialog;
    {
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==1) {
                    adapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * Assigned in onCreateView. Button clicks and grid taps use it, and both can happen only once
     * the view exists.
     */
    private ConnectionManager remoteController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        ButterKnife.bind(this, view);
        // Shares the list object held in RemoteControlActivity.apps, and the adapter is built on it.
        // onAppsInfo refills that same list, so the adapter sees the new data. Replacing apps with a
        // new list would leave the adapter on the old one.
        this.apps = RemoteControlActivity.apps;
        this.adapter = new AppListViewAdapter(getContext(), apps);
        // Three columns per row.
        appListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        appListView.setAdapter(adapter);
        appListView.addOnItemTouchListener(new RecyclerClickListener(getContext(),
                appListView,new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the same list the adapter displays, so the tap maps to the app
                // shown in that cell.
                AppInfo clickedApp = apps.get(position);
                remoteController.launchApp(clickedApp);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // ignore it
            }
        }));
        remoteController = ConnectionManager.getInstance();
        // Registered after the adapter exists, so a reply handled by onAppsInfo can always notify
        // it.
        remoteController.setListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener so ConnectionManager stops calling into a fragment whose views are
        // gone.
        remoteController.setListener(null);
        // No reply reaches this view any more, so its wait dialog goes with it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({
            R.id.power, R.id.apps,
            R.id.mute, R.id.write, R.id.vol_plus,
            R.id.vol_minus, R.id.home, R.id.menu
            })
    public void sendControlEventCmd(Button btn) {
        // Each button maps to one fixed integer passed to sendKeyCode; the apps button sends no
        // key code and requests the app list instead.
        switch (btn.getId()) {
            case R.id.power:
                remoteController.sendKeyCode(26); break;
            case R.id.home:
                remoteController.sendKeyCode(3); break;
            case R.id.menu:
                remoteController.sendKeyCode(4); break;
            case R.id.mute:
                remoteController.sendKeyCode(164); break;
            case R.id.write:
                remoteController.sendKeyCode(219); break;
            case R.id.vol_plus:
                remoteController.sendKeyCode(24); break;
            case R.id.vol_minus:
                remoteController.sendKeyCode(25); break;
            case R.id.apps: {
                // The dialog is created once and reused. It cannot be cancelled and stays until
                // onAppsInfo or onDestroyView dismisses it.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(getActivity());
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setIndeterminate(true);
                }
                // The message is set on every show, including when the existing dialog is reused.
                loadingDialog.setMessage("Loading Apps,Please wait a moment...");
                loadingDialog.show();
                // The request is sent only after the dialog is showing, so a reply cannot dismiss
                // it before it appears.
                remoteController.requestAppsInfo();
                break;
            }
            default: break;
        }
    }

    @Override
    public void onAppsInfo(AppInfoList apps) {
        // observeOn moves the handling onto the main thread, whichever thread calls onAppsInfo;
        // the list and the adapter must be touched only there.
        Observable.just(apps).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AppInfoList>() {
            @Override
            public void call(AppInfoList appInfoList) {
                // clear plus addAll keeps the same list object. For example, a list of five
                // entries followed by a reply with three leaves exactly those three.
                RemoteControlActivity.apps.clear();
                RemoteControlActivity.apps.addAll(appInfoList.apps);
                AppListFragment.this.apps = RemoteControlActivity.apps;
                adapter.notifyDataSetChanged();
                // The dialog is null if a reply arrives before the apps button has ever been
                // pressed.
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
                // Posted to the default EventBus only after the shared list holds the new
                // contents, so subscribers read the updated apps.
                CommandEvent event = new CommandEvent();
                event.type = 14;
                EventBus.getDefault().post(event);
            }
        });
    }
}
