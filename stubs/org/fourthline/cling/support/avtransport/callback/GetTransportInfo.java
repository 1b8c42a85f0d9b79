/*
 * Stand-in for cling's GetTransportInfo callback (cling is served by no registry): the AVTransport
 * action GetTransportInfo.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

/**
 * Reads only CurrentTransportState, unlike cling, whose TransportInfo also takes status and speed.
 */
public abstract class GetTransportInfo extends ActionCallback {

    public GetTransportInfo(Service service) {
        super(new ActionInvocation(service, "GetTransportInfo"));
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new TransportInfo((TransportState) invocation.getOutput("CurrentTransportState")));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
