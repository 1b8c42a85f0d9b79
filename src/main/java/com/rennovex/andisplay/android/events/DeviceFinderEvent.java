package com.rennovex.andisplay.android.events;

public class DeviceFinderEvent {

    /**
     * A receiver answered discovery; arg1 is its model.DeviceInfo.
     */
    public static class OnFoundDeviceEvent {
        public Object arg1;
    }

    /**
     * Discovery ended without keeping the list (Wi-Fi gone).
     */
    public static class OnDeviceTimeoutEvent {
    }
}
