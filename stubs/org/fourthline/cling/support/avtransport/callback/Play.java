/*
 * Stand-in for cling's Play callback (cling is served by no registry): the AVTransport action
 * Play.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Play extends ActionCallback {

    public Play(Service service) {
        super(new ActionInvocation(service, "Play"));
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
