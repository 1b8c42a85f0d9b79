/*
 * Stand-in for cling's AndroidUpnpService (cling is served by no registry): the UPnP stack of the
 * app, with its control point and its registry of devices.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class AndroidUpnpService {

    private final ControlPoint controlPoint = new ControlPoint();
    private final Registry registry = new Registry();

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public Registry getRegistry() {
        return registry;
    }
}
