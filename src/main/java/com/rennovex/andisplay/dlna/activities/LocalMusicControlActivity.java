/*
 * Controls a DLNA renderer from a music screen built on the shared AppState playlist, with
 * play/pause, stop, seek, volume and next/previous controls. handleIntent reads the launch track
 * and starts the first PlaybackController. Progress broadcasts then move the seek bar, and stop
 * broadcasts close the screen unless switching is set. A track change sets switching, loads the
 * new track fields through playItemAt and posts message 103 after 200 ms. startPlayback then
 * builds a new controller and posts 104 three seconds later to clear switching. The volume buttons
 * also send key codes over a socket connection to port 11022.
 */
package com.rennovex.andisplay.dlna.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.android.RecyclerClickListener;
import com.rennovex.andisplay.android.network.ConnectionListener;
import com.rennovex.andisplay.android.network.ConnectionManager;
import com.rennovex.andisplay.state.AppState;
import com.rennovex.andisplay.media.MediaEntry;
import com.rennovex.andisplay.media.TimeUtil;
import com.rennovex.andisplay.upnp.DidlHelper;
import com.rennovex.andisplay.upnp.PlaybackController;
import com.rennovex.andisplay.dlna.adapter.AudioListAdapter;
import com.rennovex.andisplay.dlna.dmp.MediaRenderer;
import com.rennovex.quickshare.R;

import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.support.model.item.Item;
import org.seamless.util.MimeType;

import ru.noties.debug.Debug;

public class LocalMusicControlActivity extends DisconnectAwareActivity implements View.OnClickListener {
    private ImageView playButton;
    private ImageView stopButton;
    private ImageView volumeUpButton;
    private ImageView volumeDownButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private TextView authorView;
    private ImageView muteButton;
    private SeekBar seekBar = null;
    /**
     * trackUri, mimeType and currentMetaData together describe the track to play next, and
     * startPlayback refuses to play if any of them is null.
     */
    private String trackUri;
    private String mimeType = "";
    private String currentMetaData;
    private PlaybackController playbackController = null;
    private MediaRenderer renderer = null;
    private boolean updatesEnabled = true;
    private AndroidUpnpService upnpService = null;
    private ProgressDialog progressDialog = null;
    /**
     * Set by next, previous or a list tap, and cleared by message 104 or by startPlayback when it
     * gives up; while it is true, stop broadcasts do not close the screen.
     */
    private boolean switching = false;
    /**
     * Created at field initialization, so it uses the looper of the thread that constructs the
     * activity, and its messages run on the main thread.
     */
    private MessageHandler handler = new MessageHandler();

    /**
     * Static, so the play state is shared across instances; togglePlayPause reads it to choose
     * between pause and play.
     */
    public static boolean playing = false;
    /**
     * Socket connection used here only to forward volume key codes to the device.
     */
    private ConnectionManager volumeController;
    private RecyclerView listView;
    private AudioListAdapter adapter;
    /**
     * Index into items of the track being played; it starts at AppState.playlistIndex and is moved
     * by playItemAt.
     */
    private int currentIndex;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the same list object as AppState.playlist, so selection flags changed here show in the
     * shared list.
     */
    public ArrayList<MediaEntry> items;
    public String trackTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_control_lay);
        // The views must exist before handleIntent, which fills the list, titles and layout
        // manager.
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zxt.droiddlna.action.play.update");
        filter.addAction("com.zxt.droiddlna.action.stop");
        filter.addAction("com.video.play.error");
        filter.addAction("com.connection.failed");
        filter.addAction("com.transport.localinfo");
        filter.addAction("com.zxt.droiddlna.action.video.play.error");
        filter.addAction("com.zxt.droiddlna.action.audio.play.error");
        registerReceiver(receiver, filter);
        // The receiver is registered before playback starts, so progress broadcasts from the first
        // track are caught.
        handleIntent(getIntent());
        volumeController = ConnectionManager.getInstance();
        // The listener callbacks only log or do nothing, so a failed connection has no effect on
        // playback or on this screen.
        volumeController.connect(DisplayApplication.deviceAddress, 11022, new ConnectionListener() {
            @Override
            public void onConnected() {
                Debug.v("onConnectSuccess");
            }

            @Override
            public void onDisconnected() {
                Debug.v("onConnectStarted");
            }

            @Override
            public void onError(int i) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This clears the highlight in AppState.playlist, so the next screen built from that list
        // does not start with a stale selection.
        MediaEntry entry = items.get(currentIndex);
        entry.setSelected(false);
        items.set(currentIndex, entry);
        unregisterReceiver(receiver);
        dismissProgressDialog();
        // Sets the static paused flag, which onResume clears again.
        PlaybackController.paused=true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like the stop button: it stops the renderer before finishing and consumes the
        // key, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackController != null) {
                playbackController.stop(true);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        PlaybackController.paused=false;
        super.onResume();
    }

    /**
     * Seeks only when the thumb is released, so one drag sends one seek instead of one per
     * progress change.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Do nothing.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        /**
         * Do nothing.
         */
        @Override
        public void onStartTrackingTouch(SeekBar v) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar v) {
            if (playbackController != null) {
                // Progress is in seconds, because the max comes from parseDurationSeconds, so it
                // is turned back into a duration string for the seek call; progress 125 means 125
                // seconds into the track.
                String time = TimeUtil.formatDuration(v.getProgress());
                Log.i("DMC", "SeekBar time:" + time);
                playbackController.seek(time);
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress extras carry TrackDuration and RelTime as duration strings, and both
            // are needed because max and progress are set together.
            if (intent.getAction().equals("com.zxt.droiddlna.action.play.update")) {
                if (updatesEnabled) {
                    Bundle bundle = intent.getExtras();
                    String trackDuration = bundle.getString("TrackDuration");
                    String relTime = bundle.getString("RelTime");
                    Log.d("PlaybackTrace", "trackDurationStr:" + trackDuration + ",relTimeStr:" + relTime);
                    if (trackDuration != null && relTime != null) {
                        int mTotalTime = TimeUtil.parseDurationSeconds(trackDuration);
                        // Max is set before progress, since SeekBar clamps progress to the current
                        // max and a position past the old max would otherwise be cut.
                        seekBar.setMax(mTotalTime);
                        totalTimeView.setText(trackDuration);
                        int currentTime = TimeUtil.parseDurationSeconds(relTime);
                        seekBar.setProgress(currentTime);
                        currentTimeView.setText(relTime);
                        Log.d("PlaybackTrace", "mTotalTime:" + mTotalTime + ",currentTime:" + currentTime + ",timespace:" + (mTotalTime - currentTime));
                    }
                }
                // Any progress broadcast, even one without times, shows that the renderer
                // responded, so the wait dialog closes.
                dismissProgressDialog();
            }
            if (intent.getAction().equals("com.transport.localinfo")) {
                // A local-info broadcast reloads the playlist from AppState and starts a new
                // controller, as at launch.
                handleIntent(intent);
            }
            if (intent.getAction().equals("com.zxt.droiddlna.action.video.play.error") ||
                    intent.getAction().equals("com.zxt.droiddlna.action.audio.play.error")) {
                Toast.makeText(LocalMusicControlActivity.this, R.string.media_play_err, Toast.LENGTH_SHORT).show();
            }
            // During a track switch the stop is ignored, because a new track is about to start on
            // the same screen.
            if (intent.getAction().equals("com.zxt.droiddlna.action.stop")) {
                if(!switching){
                    playbackController.stop(true);
                    finish();
                }
            }
        }
    };

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 103 starts playback of the track that playItemAt loaded; 104 ends the switching
            // window.
            switch (msg.what) {
                case 103:
                    startPlayback();
                    break;
                case 104:
                    switching = false;
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.media_tv_title);
        authorView = (TextView) findViewById(R.id.media_tv_author);
        playButton = (ImageView) findViewById(R.id.media_iv_play);
        stopButton = (ImageView) findViewById(R.id.media_iv_stop);
        volumeUpButton = (ImageView) findViewById(R.id.media_iv_voc_plus);
        volumeDownButton = (ImageView) findViewById(R.id.media_iv_voc_cut);
        muteButton = (ImageView) findViewById(R.id.media_iv_voc_mute);
        nextButton = (ImageView) findViewById(R.id.media_iv_play_next);
        previousButton = (ImageView) findViewById(R.id.media_iv_play_pre);
        listView = (RecyclerView) findViewById(R.id.audio_list_view);
        stopButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        // The button starts with the pause image because playback begins as soon as the screen
        // opens.
        playButton.setBackgroundResource(R.drawable.icon_media_pause);
        muteButton.setBackgroundResource(R.drawable.icon_voc_mute_selector);
        currentTimeView = (TextView) findViewById(R.id.media_tv_time);
        //获得总时间 ，和当前播放的时间
        totalTimeView = (TextView) findViewById(R.id.media_tv_total_time);
        //更新seekbar
        seekBar = (SeekBar) findViewById(R.id.media_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    private void startPlayback() {
        if (trackUri == null || mimeType == null || currentMetaData == null) {
            Toast.makeText(this, getString(R.string.get_data_err), Toast.LENGTH_SHORT).show();
            // No new track starts, so stop broadcasts may close the screen again.
            switching = false;
            return;
        }
        playing = true;
        showProgressDialog();
        // This reuses the renderer and service captured in handleIntent, so a controller can
        // only be built after handleIntent has set them.
        playbackController = new PlaybackController(this, 3, renderer, upnpService, trackUri, currentMetaData);
        playbackController.play(mimeType);
        // switching stays true for three more seconds after play is sent, so stop broadcasts in
        // that time are ignored.
        handler.sendEmptyMessageDelayed(104,3000);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.media_iv_stop:
                if (playbackController != null) {
                    playbackController.stop(true);
                }
                finish();
                break;
            case R.id.media_iv_play:
                togglePlayPause();
                break;
            case R.id.media_iv_play_next:
                // Removing pending 103 and 104 first leaves only the latest switch's message
                // queued after quick taps, so an older 104 cannot clear switching early.
                handler.removeMessages(104);
                handler.removeMessages(103);
                switching = true;
                // At either end of the list skipTrack changes nothing: the current track plays on,
                // and 104 ends the ignore window instead.
                handler.sendEmptyMessageDelayed(skipTrack(1) ? 103 : 104, 200);
                // After a successful skipTrack, currentIndex already holds the new row.
                scrollToItem(layoutManager, listView, currentIndex);
                break;
            case R.id.media_iv_play_pre:
                handler.removeMessages(104);
                handler.removeMessages(103);
                switching = true;

                handler.sendEmptyMessageDelayed(skipTrack(-1) ? 103 : 104, 200);
                scrollToItem(layoutManager, listView, currentIndex);
                break;
            case R.id.media_iv_voc_plus:
                // Each volume button sends a key code over the socket and also calls the renderer
                // through the controller.
                volumeController.sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
                increaseVolume();
                break;
            case R.id.media_iv_voc_cut:
                volumeController.sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
                decreaseVolume();
                break;
            case R.id.media_iv_voc_mute:
                volumeController.sendKeyCode(KeyEvent.KEYCODE_VOLUME_MUTE);
                toggleMute();
                break;
            default:
                break;
        }

    }

    private void togglePlayPause() {
        if (playbackController != null) {
            // The choice follows the static playing flag, not the renderer's reported state, and
            // nothing happens until a controller exists.
            if (playing) {
                playing = false;
                playbackController.pause();
                playButton.setBackgroundResource(R.drawable.icon_media_play);
            } else {
                playing = true;
                playButton.setBackgroundResource(R.drawable.icon_media_pause);
                playbackController.play();
            }
        }
    }

    private void decreaseVolume() {
        if (playbackController != null) {
            // changeVolume takes 0 for down and 1 for up, as these two methods use it.
            playbackController.changeVolume(0);
        }
    }

    private void toggleMute() {
        if (playbackController != null) {
            playbackController.toggleMute();
        }
    }

    private void increaseVolume() {
        if (playbackController != null) {
            playbackController.changeVolume(1);
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // The dialog is cancelable, so the user can dismiss the wait with back while playback
        // keeps loading.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.dialog_wait_msg));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check lets progress broadcasts and onDestroy call this when no dialog is open,
        // and clearing the field turns repeated calls into no-ops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onSocketDisconnect() {
        // A lost socket just closes the screen; this path does not call stop on the controller.
        finish();
    }

    private void handleIntent(Intent intent) {
        // With a null intent the playlist, adapter and controller stay unset.
        if (intent == null){
            Toast.makeText(this, getString(R.string.not_select_dev), Toast.LENGTH_SHORT).show();
            return;
        }
        // The playlist and index come from AppState, while the intent supplies only the URI,
        // title, MIME type and metadata extras.
        items = AppState.playlist;
        currentIndex = AppState.playlistIndex;
        MediaEntry entry = items.get(currentIndex);
        entry.setSelected(true);
        items.set(currentIndex, entry);
        adapter = new AudioListAdapter(this, items);
        listView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.addOnItemTouchListener(new RecyclerClickListener(this, listView, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int pos) {
                handler.removeMessages(104);
                handler.removeMessages(103);
                // A tap always posts 103, even on the current row; if playItemAt leaves mimeType
                // null, startPlayback shows the error and clears switching.
                switching = true;

                setItemSelected(currentIndex, false);
                playItemAt(pos);
                handler.sendEmptyMessageDelayed(103,200);

            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        }));

        trackUri = intent.getStringExtra("playURI");
        trackTitle = intent.getStringExtra("name");
        mimeType = intent.getStringExtra("currentContentFormatMimeType");
        currentMetaData = intent.getStringExtra("metaData");
        titleView.setText(trackTitle);
        // The author view also shows the title, because no artist field is read.
        authorView.setText(trackTitle);
        if (trackUri == null || mimeType == null || currentMetaData == null) {
            Toast.makeText(this, getString(R.string.get_data_err), Toast.LENGTH_SHORT).show();
        } else {
            playing = true;
            showProgressDialog();
            // The renderer and UPnP service are captured here, and startPlayback reuses them for
            // every later track.
            renderer = DisplayApplication.selectedDevice;
            upnpService = DisplayApplication.upnpService;
            playbackController = new PlaybackController(this, 3, renderer, upnpService, trackUri, currentMetaData);
            playbackController.play(mimeType);
        }
        scrollToItem(layoutManager, listView, currentIndex);
    }

    private void playItemAt(int position) {
        currentIndex = position;
        // The title, first resource URI and first resource's MIME type all come from the DIDL item
        // of the chosen entry.
        Item item = items.get(currentIndex).getItem();
        trackTitle = item.getTitle();
        titleView.setText(trackTitle);
        trackUri = items.get(currentIndex).getItem().getFirstResource().getValue();
        MimeType mimeType = item.getResources().get(0).getProtocolInfo().getContentFormatMimeType();
        // With no MIME type the title, URI and selected row are already updated, and the MIME type
        // stays null, so startPlayback shows the data error instead of playing with the previous
        // track's type.
        this.mimeType = null;
        setItemSelected(currentIndex, true);
        adapter.notifyDataSetChanged();
        if (mimeType == null) return;
        if (mimeType.getType() == null) return;
        // currentMetaData is only rebuilt when the MIME type has a type part, so a rejected item
        // keeps the old metadata, but the null mimeType still stops playback.
        this.mimeType = mimeType.toString();
        this.currentMetaData = DidlHelper.createMetadata(item);
    }


    /**
     * Scrolls so that row index is in view, at the top where possible. Example: with rows 3 to 8
     * visible and index 5, child 2 is read and the list scrolls by its top, so row 5 starts at the
     * top. Indexes 3, 2 or 10 fall to scrollToPosition.
     */
    public static void scrollToItem(LinearLayoutManager layoutManager, RecyclerView listView, int index) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (index <= firstVisibleItemPosition) {
            listView.scrollToPosition(index);
        } else if (index <= lastVisibleItemPosition) {
            // getChildAt counts from the first visible row, so index minus
            // firstVisibleItemPosition picks that row's view.
            int top = listView.getChildAt(index - firstVisibleItemPosition).getTop();
            listView.scrollBy(0, top);
        } else {
            listView.scrollToPosition(index);
        }
    }

    /**
     * The same entry object is written back into the shared list, so the change shows in
     * AppState.playlist.
     */
    private void setItemSelected(int position, boolean newSelected) {
        MediaEntry entry = items.get(position);
        entry.setSelected(newSelected);
        items.set(position, entry);
    }

    /**
     * Moves by step rows, usually +1 or -1. Example: with 5 items and index 4, a next shows the
     * last-item toast, changes nothing and returns false.
     */
    private boolean skipTrack(int step) {
        if (step > 0) {
            if (currentIndex >= items.size() - 1) {
                Toast.makeText(this, R.string.info_last_audio, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (currentIndex == 0) {
                Toast.makeText(this, R.string.info_first_audio, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // The old row is cleared before playItemAt marks the new one, so only one row stays
        // selected.
        setItemSelected(currentIndex, false);
        playItemAt(currentIndex + step);
        return true;
    }
}
