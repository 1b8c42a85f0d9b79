/*
 * Event pairing a device with a send or stop change, given by TYPE_SEND or TYPE_STOP.
 */
package com.rennovex.andisplay.events;

import com.rennovex.andisplay.buffer.DeviceInfo;

public class DeviceStateChangeEvent {
    public static final int TYPE_SEND = 1;
    public static final int TYPE_STOP = 2;
    public final int mType;
    public final DeviceInfo mDevice;

    public DeviceStateChangeEvent(int type, DeviceInfo device) {
        mType = type;
        mDevice = device;
    }
}
