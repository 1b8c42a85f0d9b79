/*
 * Handles the result of a UPnP GetMute action by passing the mute state to a Handler as message
 * 11, with a "mute" boolean in its Bundle.
 */
package com.rennovex.andisplay.upnp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetMute;

public class MuteCallback extends GetMute {

    private Handler handler;

    public MuteCallback(Service service, Handler handler) {
        super(service);
        this.handler = handler;
    }

    @Override
    public void received(ActionInvocation actionInvocation, final boolean currentMute) {
        Log.i("DMC", "get mute status:" + Boolean.toString(currentMute));
        Message msg = new Message();
        msg.what = 11;
        Bundle data = new Bundle();
        data.putBoolean("mute", currentMute);
        msg.setData(data);
        // The Handler processes the message on its own looper thread, not on the thread that
        // delivered this callback.
        handler.sendMessage(msg);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        // Failure is only logged; no message reaches the handler in this case.
        Log.i("DMC", "get mute failed");
    }

}
