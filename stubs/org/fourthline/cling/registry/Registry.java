/*
 * Stand-in for cling's Registry (cling is served by no registry): the devices found on the
 * network. Finding is not rebuilt: each receiver host answers with one in-process renderer
 * (model/meta/RemoteDevice), made on the first lookup and kept.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.HashMap;
import java.util.Map;

public class Registry {

    private final Map<String, RemoteDevice> devices = new HashMap<String, RemoteDevice>();

    public synchronized RemoteDevice getRemoteDevice(String host) {
        RemoteDevice device = devices.get(host);
        if (device == null) {
            device = new RemoteDevice(host);
            devices.put(host, device);
        }
        return device;
    }
}
