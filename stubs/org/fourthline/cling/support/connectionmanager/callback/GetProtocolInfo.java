/*
 * Stand-in for cling's GetProtocolInfo callback (cling is served by no registry): the
 * ConnectionManager action GetProtocolInfo, the sources and sinks that the renderer takes.
 */
package org.fourthline.cling.support.connectionmanager.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ProtocolInfos;

public abstract class GetProtocolInfo extends ActionCallback {

    public GetProtocolInfo(Service service, ControlPoint controlPoint) {
        super(new ActionInvocation(service, "GetProtocolInfo"), controlPoint);
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, (ProtocolInfos) invocation.getOutput("Source"),
                (ProtocolInfos) invocation.getOutput("Sink"));
    }

    public abstract void received(ActionInvocation invocation, ProtocolInfos sourceProtocolInfos, ProtocolInfos sinkProtocolInfos);
}
