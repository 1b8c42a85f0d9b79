package com.rennovex.andisplay.dlna.dmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennovex.andisplay.upnp.ProtocolInfoCallback;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;

import ru.noties.debug.Debug;

/**
 * The renderer chosen to play on: the media renderer of a receiver, found in the UPnP registry by
 * the receiver's address. Its string is the name shown for it.
 */
public class MediaRenderer {

    private final AndroidUpnpService upnpService;
    private final RemoteDevice device;
    private final String name;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Debug.v(name + (msg.what == 1 ? ": renderer answers" : ": renderer does not answer"));
        }
    };

    public MediaRenderer(AndroidUpnpService upnpService, String host, String name) {
        this.upnpService = upnpService;
        this.device = upnpService.getRegistry().getRemoteDevice(host);
        this.name = name;
    }

    public Service getAVTransport() {
        return device.findService("AVTransport");
    }

    public Service getRenderingControl() {
        return device.findService("RenderingControl");
    }

    /** Reads the renderer again: asks its ConnectionManager for the protocols it takes. */
    public void refresh() {
        upnpService.getControlPoint().execute(new ProtocolInfoCallback(device.findService("ConnectionManager"),
                upnpService.getControlPoint(), null, handler));
    }

    @Override
    public String toString() {
        return name;
    }
}
