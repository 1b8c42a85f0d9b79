/*
 * Stand-in for cling's GetMute callback (cling is served by no registry): the RenderingControl
 * action GetMute.
 */
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetMute extends ActionCallback {

    public GetMute(Service service) {
        super(new ActionInvocation(service, "GetMute"));
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, (Boolean) invocation.getOutput("CurrentMute"));
    }

    public abstract void received(ActionInvocation invocation, boolean currentMute);
}
