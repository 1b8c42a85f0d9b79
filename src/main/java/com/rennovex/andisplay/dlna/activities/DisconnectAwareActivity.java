/*
 * Lets an activity react to the socket-disconnect broadcast and reports its pause and resume to
 * StatsAgent. onCreate registers a receiver for that one action and onDestroy unregisters it, so
 * subclasses that override either must call super. The receiver hands the event to the subclass's
 * onSocketDisconnect.
 */
package com.rennovex.andisplay.dlna.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import stats.agent.core.StatsAgent;

/**
 * 所有需要监听 socket 断开链接的 activity 可以继承此类
 */
public abstract class DisconnectAwareActivity extends Activity {

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private DisconnectReceiver disconnectReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disconnectReceiver = new DisconnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rennovex.action.ACTION_SOCKET_DISCONNECT");
        registerReceiver(disconnectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(disconnectReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatsAgent.onResume(this);
    }

    /**
     * 断开链接处理方法
     */
    protected abstract void onSocketDisconnect();

    public class DisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, and this check makes sure no other intent
            // reaches the handler.
            if ("com.rennovex.action.ACTION_SOCKET_DISCONNECT".equals(intent.getAction())) {
                onSocketDisconnect();
            }
        }
    }
}
