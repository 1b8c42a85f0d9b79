/*
 * Stand-in for cling's RemoteDevice (cling is served by no registry). Here it is the device itself:
 * a plain in-process media renderer standing for the receiver's DLNA renderer, which is a device
 * and is not rebuilt. It runs the actions of its AVTransport, RenderingControl and
 * ConnectionManager services: it keeps the transport URI and metadata, the transport state, a
 * position that advances while playing (up to the duration that the metadata's res gives), the
 * volume and mute; on Play from stopped it GETs the media URI and prints the byte count.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;
import org.fourthline.cling.support.model.TransportState;
import org.seamless.util.MimeType;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteDevice {

    private static final Pattern DURATION = Pattern.compile("duration=\"([0-9:]+)");

    private final String host;
    private String uri;
    private String metadata;
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long position;
    private long since;
    private long duration;
    private int volume = 50;
    private boolean mute;
    private volatile long fetched = -1;

    public RemoteDevice(String host) {
        this.host = host;
    }

    public Service findService(String serviceType) {
        return new Service(this, serviceType);
    }

    /** Runs one action on this renderer; an unknown action or a missing input throws. */
    public synchronized void invoke(ActionInvocation invocation) throws Exception {
        advance();
        switch (invocation.getActionName()) {
            case "SetAVTransportURI":
                uri = invocation.getInput("CurrentURI").toString();
                metadata = (String) invocation.getInput("CurrentURIMetaData");
                Matcher m = DURATION.matcher(metadata == null ? "" : metadata);
                duration = m.find() ? seconds(m.group(1)) * 1000 : 0;
                state = TransportState.STOPPED;
                position = 0;
                break;
            case "Play":
                if (uri == null) throw new IllegalStateException("no media");
                if (state == TransportState.STOPPED) fetch(uri);
                state = TransportState.PLAYING;
                break;
            case "Pause":
                if (state == TransportState.PLAYING) state = TransportState.PAUSED_PLAYBACK;
                break;
            case "Stop":
                state = uri == null ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
                position = 0;
                break;
            case "Seek":
                position = seconds(invocation.getInput("Target").toString()) * 1000;
                break;
            case "GetPositionInfo":
                invocation.setOutput("TrackDuration", format(duration));
                invocation.setOutput("RelTime", format(position));
                break;
            case "GetTransportInfo":
                invocation.setOutput("CurrentTransportState", state);
                break;
            case "GetVolume":
                invocation.setOutput("CurrentVolume", volume);
                break;
            case "SetVolume":
                volume = ((Number) invocation.getInput("DesiredVolume")).intValue();
                break;
            case "GetMute":
                invocation.setOutput("CurrentMute", mute);
                break;
            case "SetMute":
                mute = (Boolean) invocation.getInput("DesiredMute");
                break;
            case "GetProtocolInfo":
                invocation.setOutput("Source", new ProtocolInfos());
                invocation.setOutput("Sink", new ProtocolInfos(new ProtocolInfo(new MimeType("*", "*"))));
                break;
            default:
                throw new UnsupportedOperationException(invocation.getActionName());
        }
        System.out.println("renderer " + host + ": " + invocation + " -> " + state);
    }

    private void advance() {
        long now = System.currentTimeMillis();
        if (state == TransportState.PLAYING) {
            position += now - since;
            if (duration > 0 && position >= duration) {
                state = TransportState.STOPPED;
                position = 0;
            }
        }
        since = now;
    }

    private void fetch(final String media) {
        fetched = -1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long n = 0;
                try (InputStream in = new URL(media).openStream()) {
                    byte[] buffer = new byte[8192];
                    for (int r; (r = in.read(buffer)) != -1; ) n += r;
                    fetched = n;
                    System.out.println("renderer " + host + ": GET " + media + " -> " + n + " bytes");
                } catch (Exception e) {
                    System.out.println("renderer " + host + ": GET " + media + " failed: " + e);
                }
            }
        }).start();
    }

    private static long seconds(String time) {
        long s = 0;
        for (String part : time.split("\\.")[0].split(":")) s = s * 60 + Long.parseLong(part);
        return s;
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    // What the renderer holds, as its own screen would show it.

    public synchronized String getUri() {
        return uri;
    }

    public synchronized TransportState getState() {
        advance();
        return state;
    }

    public synchronized long getPositionSeconds() {
        advance();
        return position / 1000;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    /** Bytes of the last media fetched, -1 until that GET has ended. */
    public long getFetched() {
        return fetched;
    }
}
