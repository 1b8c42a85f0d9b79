/*
 * Event pairing a device with whether it was added to, removed from or updated in the device list,
 * given by the EVENT_TYPE constants.
 */
package com.rennovex.andisplay.events;

import com.rennovex.andisplay.buffer.DeviceInfo;

public class DeviceListUpdateEvent {
    public static final int EVENT_TYPE_ADD = 1;
    public static final int EVENT_TYPE_REMOVE = 2;
    public static final int EVENT_TYPE_UPDATE = 3;
    public final int mEventType;
    public final DeviceInfo mDevice;

    public DeviceListUpdateEvent(int type, DeviceInfo device) {
        mEventType = type;
        mDevice = device;
    }
}
