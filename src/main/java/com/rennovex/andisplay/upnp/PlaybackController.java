/*
 * play(String) makes this controller current and hands the renderer the URI; once that succeeds it
 * sends Play, and a successful Play starts a one-second POLL loop on a main-thread handler. Each
 * tick calls poll, which sends two independent reads through the control point, and re-posts
 * itself only while paused and stopped are false and this controller is still current. Every
 * action result arrives later in a callback; the volatile started and stopped flags carry state
 * between those callbacks and the handler.
 */
package com.rennovex.andisplay.upnp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennovex.andisplay.dlna.dmp.MediaRenderer;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

import ru.noties.debug.Debug;

/**
 * Plays one media URI on the chosen renderer through the UPnP actions. While it plays it reads the
 * renderer's position every second and broadcasts it ("com.zxt.droiddlna.action.play.update",
 * TrackDuration and RelTime as H:MM:SS), the end of the track ("com.zxt.droiddlna.action.stop")
 * and a failure to play ("com.zxt.droiddlna.action.video.play.error" or "...audio.play.error").
 * Only the controller that started playing last reads the renderer.
 */
public class PlaybackController {

    /** Set by the screens: true once they are gone, false while one shows; reading stops when true. */
    public static boolean paused = false;
    /**
     * Set by play(String); broadcast and the poll loop both compare against it, so a newer
     * controller silences an older one.
     */
    private static volatile PlaybackController current;

    private static final int POLL = 1;
    private static final int VOLUME_STEP = 5;

    private final Context context;
    private final MediaRenderer renderer;
    private final ControlPoint controlPoint;
    private final String uri;
    private final String metaData;
    private String mimeType = "";
    /**
     * started turns true once the renderer reports any state but STOPPED; stopped ends the poll
     * loop and, once true, blocks another end-of-track broadcast.
     */
    private volatile boolean started;
    private volatile boolean stopped;

    /**
     * Bound to the main looper, so the loop's scheduling and the mute reply run on the main thread
     * while the actions report back in control-point callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                // Sends the opposite of the state MuteCallback put in the message: a muted
                // renderer is unmuted and the other way round.
                execute(new SetMute(renderer.getRenderingControl(), !msg.getData().getBoolean("mute")) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Debug.e("set mute failed: " + defaultMsg);
                    }
                });
            } else if (msg.what == POLL && !paused && !stopped && current == PlaybackController.this) {
                poll();
                sendEmptyMessageDelayed(POLL, 1000);
            }
        }
    };

    /** controlType: the screens pass 3, play on the renderer. */
    public PlaybackController(Context context, int controlType, MediaRenderer renderer, AndroidUpnpService upnpService,
                              String uri, String metaData) {
        // The application context lets broadcasts go out after the screen that made this
        // controller is gone.
        this.context = context.getApplicationContext();
        this.renderer = renderer;
        this.controlPoint = upnpService.getControlPoint();
        this.uri = uri;
        this.metaData = metaData;
    }

    /** Hands the renderer the URI with its metadata and plays it. */
    public void play(String mimeType) {
        this.mimeType = mimeType;
        // Made current before the URI is sent, so from here on only this controller's results are
        // broadcast, even while an older one still has actions in flight.
        current = this;
        execute(new SetAVTransportURI(renderer.getAVTransport(), uri, metaData) {
            @Override
            public void success(ActionInvocation invocation) {
                // Play is sent only after the renderer took the URI; a rejection reports a play
                // error instead.
                play();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                playError(defaultMsg);
            }
        });
    }

    public void play() {
        execute(new Play(renderer.getAVTransport()) {
            @Override
            public void success(ActionInvocation invocation) {
                // Clearing pending ticks first keeps a repeated Play from running two poll loops
                // side by side.
                handler.removeMessages(POLL);
                handler.sendEmptyMessageDelayed(POLL, 1000);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                playError(defaultMsg);
            }
        });
    }

    public void pause() {
        execute(new Pause(renderer.getAVTransport()) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Debug.e("pause failed: " + defaultMsg);
            }
        });
    }

    /** Stops the renderer; exit also ends the reading of its position. */
    public void stop(boolean exit) {
        if (exit) {
            // Set before Stop is sent, so the next tick ends the loop and the STOPPED state the
            // renderer then reports is not broadcast as the end of the track.
            stopped = true;
        }
        execute(new Stop(renderer.getAVTransport()) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Debug.e("stop failed: " + defaultMsg);
            }
        });
    }

    /** time: "HH:MM:SS" into the track. */
    public void seek(String time) {
        execute(new Seek(renderer.getAVTransport(), time) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Debug.e("seek failed: " + defaultMsg);
            }
        });
    }

    /** direction: 1 up, 0 down, by one step. */
    public void changeVolume(final int direction) {
        execute(new GetVolume(renderer.getRenderingControl()) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                // Any direction other than 1 lowers the volume. Example: 98 up gives 103, clamped
                // to 100; 3 down gives -2, clamped to 0.
                int volume = Math.max(0, Math.min(100, currentVolume + (direction == 1 ? VOLUME_STEP : -VOLUME_STEP)));
                execute(new SetVolume(renderer.getRenderingControl(), volume) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Debug.e("set volume failed: " + defaultMsg);
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Debug.e("get volume failed: " + defaultMsg);
            }
        });
    }

    /** Reads the mute state (MuteCallback, what 11 on the handler), then sets the other one. */
    public void toggleMute() {
        execute(new MuteCallback(renderer.getRenderingControl(), handler));
    }

    private void poll() {
        // The two reads are sent separately, so their replies can come in either order and one
        // failing does not hold back the other.
        execute(new GetPositionInfo(renderer.getAVTransport()) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                Intent intent = new Intent("com.zxt.droiddlna.action.play.update");
                intent.putExtra("TrackDuration", positionInfo.getTrackDuration());
                intent.putExtra("RelTime", positionInfo.getRelTime());
                broadcast(intent);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Debug.e("get position failed: " + defaultMsg);
            }
        });
        execute(new GetTransportInfo(renderer.getAVTransport()) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                // STOPPED before any other state was seen counts as not yet started, not as the
                // end; the end is broadcast once, because stopped then turns true and also ends
                // the loop.
                if (transportInfo.getCurrentTransportState() != TransportState.STOPPED) {
                    started = true;
                } else if (started && !stopped) {
                    stopped = true;
                    broadcast(new Intent("com.zxt.droiddlna.action.stop"));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Debug.e("get transport info failed: " + defaultMsg);
            }
        });
    }

    private void playError(String message) {
        Debug.e("play failed: " + message);
        // mimeType stays empty unless play(String) set it, so a failure with no type, a null type
        // or a non-audio type reports the video error.
        broadcast(new Intent(mimeType != null && mimeType.startsWith("audio")
                ? "com.zxt.droiddlna.action.audio.play.error" : "com.zxt.droiddlna.action.video.play.error"));
    }

    /** Only the controller that started playing last speaks for the renderer. */
    private void broadcast(Intent intent) {
        if (current == this) {
            context.sendBroadcast(intent);
        }
    }

    private void execute(ActionCallback callback) {
        // The control point runs the action and reports through the callback's methods after this
        // returns, not on the caller's thread.
        controlPoint.execute(callback);
    }
}
