/*
 * Reports the outcome of a UPnP GetProtocolInfo action to a Handler as a bare status: empty
 * message 1 on success and 0 on failure.
 */
package com.rennovex.andisplay.upnp;

import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;

public class ProtocolInfoCallback extends GetProtocolInfo {

    private Handler handler;

    public ProtocolInfoCallback(Service service, ControlPoint controlPoint, String sink, Handler deviceHandler) {
        super(service, controlPoint);
        handler = deviceHandler;
    }

    /**
     * The source and sink protocol lists are not passed on; the handler learns only that the call
     * succeeded.
     */
    public void received(ActionInvocation invocation, ProtocolInfos sourceInfos, ProtocolInfos sinkInfos) {
        handler.sendEmptyMessage(1);
    }

    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e("DMC", "GetProtocolInfo  failure");
        // Failure also notifies the handler, so both outcomes reach it.
        handler.sendEmptyMessage(0);
    }
}
