/*
 * Stand-in for cling's Service (cling is served by no registry): one service of a device, named by
 * its type ("AVTransport", "RenderingControl", "ConnectionManager"); its actions run on the device.
 */
package org.fourthline.cling.model.meta;

public class Service {

    private final RemoteDevice device;
    private final String serviceType;

    Service(RemoteDevice device, String serviceType) {
        this.device = device;
        this.serviceType = serviceType;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    public String getServiceType() {
        return serviceType;
    }
}
