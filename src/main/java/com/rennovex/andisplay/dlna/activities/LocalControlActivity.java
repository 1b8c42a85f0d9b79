/*
 * Drives playback of a local media item on the selected DLNA renderer and mirrors its progress on
 * screen. The item comes from the launching intent or a later "com.transport.localinfo" broadcast;
 * loadIntent builds a PlaybackController for it and starts play. Progress broadcasts then move the
 * seek bar, update the time labels and close the wait dialog. Next and previous step through the
 * shared AppState playlist and build a new controller; volume and mute send key codes over a
 * ConnectionManager link to port 11022 and also call the controller. A switching flag, cleared 2
 * seconds after a track change, stops stop broadcasts from closing the screen during a switch.
 */
package com.rennovex.andisplay.dlna.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.android.network.ConnectionListener;
import com.rennovex.andisplay.android.network.ConnectionManager;
import com.rennovex.andisplay.state.AppState;
import com.rennovex.andisplay.media.MediaEntry;
import com.rennovex.andisplay.media.TimeUtil;
import com.rennovex.andisplay.upnp.DidlHelper;
import com.rennovex.andisplay.upnp.PlaybackController;
import com.rennovex.andisplay.dlna.dmp.MediaRenderer;
import com.rennovex.quickshare.R;

import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.support.model.item.Item;
import org.seamless.util.MimeType;

import ru.noties.debug.Debug;

/**
 * 媒体播放控制
 */
public class LocalControlActivity extends DisconnectAwareActivity implements View.OnClickListener {
    private PlaybackController player;
    private ImageView playButton, stopButton, volumeUpButton, volumeDownButton;
    private ImageView nextButton, prevButton, muteButton;
    private TextView titleView, authorView, currentTimeView, totalTimeView;
    /**
     * Position in playlist: copied from AppState.playlistIndex by loadIntent and moved only by
     * changeTrack.
     */
    private int currentIndex;
    public ArrayList<MediaEntry> playlist;
    public String title;
    private SeekBar seekBar = null;
    private String playUri;
    private String metaData;
    private String mimeType = "";
    /**
     * Static, so every instance shares it; togglePlayPause reads it to choose pause or play, and
     * each playback start sets it true.
     */
    public static boolean playing = false;
    private MediaRenderer renderer = null;
    private boolean updatesEnabled = true;
    private AndroidUpnpService upnpService = null;
    private ProgressDialog waitDialog = null;
    private ConnectionManager connection;

    /**
     * True from a next or previous tap until the PlaybackHandler message clears it; while true,
     * stop broadcasts are ignored.
     */
    private boolean switching = false;
    private PlaybackHandler handler = new PlaybackHandler();
    /**
     * Any message clears switching; onClick posts a delayed what=1 message after each track
     * change.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switching = false;
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both strings must be present; they are parsed with TimeUtil, and the results become
            // the seek bar's max and progress, so onStopTrackingTouch formats the bar position
            // back with the same utility.
            if (intent.getAction().equals("com.zxt.droiddlna.action.play.update")) {
                if (updatesEnabled) {
                    Bundle bundle = intent.getExtras();
                    String trackDurationStr = bundle.getString("TrackDuration");
                    String relTimeStr = bundle.getString("RelTime");
                    Log.d("JasonTest","trackDurationStr:" + trackDurationStr + ",relTimeStr:" + relTimeStr);
                    if (trackDurationStr != null && relTimeStr != null) {
                        int mTotalTime = TimeUtil.parseDurationSeconds(trackDurationStr);
                        seekBar.setMax(mTotalTime);
                        totalTimeView.setText(trackDurationStr);
                        int currentTime = TimeUtil.parseDurationSeconds(relTimeStr);
                        seekBar.setProgress(currentTime);
                        currentTimeView.setText(relTimeStr);
                        Log.d("JasonTest","mTotalTime:" + mTotalTime + ",currentTime:" + currentTime + ",timespace:" + (mTotalTime - currentTime));
                    }
                }
                // Runs for every update broadcast, even when updates are off or values are
                // missing, so the first report from the renderer closes the wait dialog.
                dismissWaitDialog();
            }
            if (intent.getAction().equals("com.transport.localinfo")) {
                // A new item arriving while the screen is open is reloaded the same way as the
                // launch intent, replacing the controller.
                loadIntent(intent);
            }
            if (intent.getAction().equals("com.zxt.droiddlna.action.video.play.error")
                || intent.getAction().equals("com.zxt.droiddlna.action.audio.play.error")) {
                Toast.makeText(LocalControlActivity.this, R.string.media_play_err, Toast.LENGTH_SHORT).show();
            }
            // Skipped while switching, so a stop reported within 2 seconds of next or previous
            // does not close the screen.
            if (intent.getAction().equals("com.zxt.droiddlna.action.stop") && !switching) {
                if (player != null) {
                    player.stop(true);
                }
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_lay);
        initViews();
        // "com.video.play.error" and "com.connection.failed" are also registered, but they reach
        // onReceive without matching any of its branches.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zxt.droiddlna.action.play.update");
        intentFilter.addAction("com.zxt.droiddlna.action.stop");
        intentFilter.addAction("com.video.play.error");
        intentFilter.addAction("com.connection.failed");
        intentFilter.addAction("com.transport.localinfo");
        intentFilter.addAction("com.zxt.droiddlna.action.video.play.error");
        intentFilter.addAction("com.zxt.droiddlna.action.audio.play.error");
        // From Android 13 a context-registered receiver must declare whether other apps may send
        // to it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playbackReceiver, intentFilter);
        }
        // Must follow initViews, because loadIntent writes into titleView and authorView.
        loadIntent(getIntent());
        connection = ConnectionManager.getInstance();
        // Opens the key-code link that the volume and mute buttons use; the callbacks only log.
        connection.connect(DisplayApplication.deviceAddress, 11022, new ConnectionListener() {

            @Override
            public void onConnected() {
                Debug.v("onConnectSuccess");
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onDisconnected() {
                Debug.v("onConnectStarted");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is released here, and PlaybackController.paused is
        // set true; onResume sets it false again.
        unregisterReceiver(playbackReceiver);
        dismissWaitDialog();
        PlaybackController.paused = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the renderer before closing and consumes the key, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (player != null) {
                player.stop(true);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        PlaybackController.paused = false;
        super.onResume();
    }

    /**
     * 初始化控件并处理点击事件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.media_tv_title);
        authorView = (TextView) findViewById(R.id.media_tv_author);

        playButton = (ImageView) findViewById(R.id.media_iv_play);
        stopButton = (ImageView) findViewById(R.id.media_iv_stop);
        volumeUpButton = (ImageView) findViewById(R.id.media_iv_voc_plus);
        volumeDownButton = (ImageView) findViewById(R.id.media_iv_voc_cut);
        muteButton = (ImageView) findViewById(R.id.media_iv_voc_mute);
        nextButton = (ImageView) findViewById(R.id.media_iv_play_next);
        prevButton = (ImageView) findViewById(R.id.media_iv_play_pre);
        stopButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        // Starts with the pause icon because loadIntent begins playback as soon as the screen
        // opens.
        playButton.setBackgroundResource(R.drawable.icon_media_pause);
        muteButton.setBackgroundResource(R.drawable.icon_voc_mute_selector);

        currentTimeView = (TextView) findViewById(R.id.media_tv_time);
        totalTimeView = (TextView) findViewById(R.id.media_tv_total_time);
        seekBar = (SeekBar) findViewById(R.id.media_seekBar);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
    }

    /**
     * 加载Intent传递的数据
     */
    private void loadIntent(Intent intent) {
        // A null intent only shows a toast; every field keeps its previous value.
        if (intent == null) {
            Toast.makeText(this, getString(R.string.not_select_dev), Toast.LENGTH_SHORT).show();
            return;
        }
        // The playlist and index come from AppState, not from the intent, so AppState must be
        // filled before this screen is launched.
        playlist = AppState.playlist;
        playUri = intent.getStringExtra("playURI");
        title = intent.getStringExtra("name");
        mimeType = intent.getStringExtra("currentContentFormatMimeType");
        metaData = intent.getStringExtra("metaData");
        titleView.setText(title);
        authorView.setText(title);
        currentIndex = AppState.playlistIndex;
        // If any extra is missing, no controller is built and any earlier player stays in place.
        if (playUri == null || mimeType == null || metaData == null) {
            Toast.makeText(LocalControlActivity.this, getString(R.string.get_data_err), Toast.LENGTH_SHORT).show();
        } else {
            playing = true;
            showWaitDialog();
            // renderer and upnpService are kept in fields so that startPlayback can build later
            // controllers without an intent.
            renderer = DisplayApplication.selectedDevice;
            upnpService = DisplayApplication.upnpService;
            player = new PlaybackController(this, 3, renderer, upnpService, playUri, metaData);

            player.play(mimeType);
        }
    }

    /**
     * 播放媒体文件
     */
    private void startPlayback() {
        // This needs renderer and upnpService to have been set by an earlier successful
        // loadIntent.
        if (playUri == null || mimeType == null || metaData == null) {
            Toast.makeText(LocalControlActivity.this, getString(R.string.get_data_err), Toast.LENGTH_SHORT).show();
        } else {
            playing = true;
            showWaitDialog();
            // Built from the playUri, metaData and mimeType that changeTrack just wrote.
            player = new PlaybackController(this, 3, renderer, upnpService, playUri, metaData);
            player.play(mimeType);
        }
    }

    /**
     * 创建等待窗口
     */
    private void showWaitDialog() {
        // Each call creates a new dialog; it can be cancelled by the user, and dismissWaitDialog
        // nulls the field, so extra dismiss calls do nothing.
        waitDialog = new ProgressDialog(this);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setIndeterminate(false);
        waitDialog.setCancelable(true);
        waitDialog.setMessage(getString(R.string.dialog_wait_msg));
        waitDialog.show();
    }

    /**
     * 取消等待窗口
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * 拖动进度条后跳转
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar position is turned back into a time string, the form the controller's seek
            // takes.
            if (player != null) {
                String seekTarget = TimeUtil.formatDuration(seekBar.getProgress());
                Log.i("DMC", "SeekBar time:" + seekTarget);
                player.seek(seekTarget);
            }
        }
    }

    private void playNext() {
        // Playback restarts only when changeTrack actually moved the index.
        if (changeTrack(1)) {
            startPlayback();
        }
    }

    private void playPrevious() {
        if (changeTrack(-1)) {
            startPlayback();
        }
    }

    /**
     * 切换歌曲
     * At either end of the list it only shows a toast and returns false.
     */
    private boolean changeTrack(int offset) {
        // With 5 items, forward is refused at index 4; the else branch catches every offset of 0
        // or less but checks only index 0. An empty list gives size minus 1 = -1, so a forward
        // move is refused at once.
        if (offset > 0) {
            if (currentIndex >= playlist.size() - 1) {
                Toast.makeText(this, R.string.info_last_video, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (currentIndex == 0) {
            Toast.makeText(this, R.string.info_first_video, Toast.LENGTH_SHORT).show();
            return false;
        }
        // For example, index 2 with offset -1 becomes 1.
        currentIndex += offset;

        // Title and URI are set before the MIME checks. On an early return below, mimeType stays
        // null, so startPlayback shows the data error instead of playing with the old type.
        Item it = playlist.get(currentIndex).getItem();
        title = it.getTitle();
        titleView.setText(title);
        playUri = playlist.get(currentIndex).getItem().getFirstResource().getValue();

        // The MIME type is read from the first resource's protocol info; playUri uses the first
        // resource as well.
        MimeType mime = it.getResources().get(0).getProtocolInfo().getContentFormatMimeType();
        mimeType = null;
        if (mime == null) {
            return true;
        }
        if (mime.getType() == null) {
            return true;
        }
        // metaData is rebuilt only when a MIME type was found; otherwise the previous item's
        // metadata stays in the field.
        mimeType = mime.toString();
        metaData = DidlHelper.createMetadata(it);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 播放/暂停
            case R.id.media_iv_play:
                togglePlayPause();
                break;
            // 下一首
            case R.id.media_iv_play_next:
                // Removing the pending message first means two quick taps restart the 2-second
                // window from the later tap.
                handler.removeMessages(1);
                switching = true;
                playNext();
                handler.sendEmptyMessageDelayed(1, 2000);
                break;
            // 上一首
            case R.id.media_iv_play_pre:
                handler.removeMessages(1);
                switching = true;
                playPrevious();
                handler.sendEmptyMessageDelayed(1, 2000);
                break;
            // 停止
            case R.id.media_iv_stop:
                if (player != null) {
                    player.stop(true);
                }
                finish();
                break;
            // 音量加
            case R.id.media_iv_voc_plus:
                // Volume is changed both by a key code over the socket and through the controller;
                // the argument to changeVolume is 1 for up and 0 for down.
                connection.sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
                volumeUp();
                break;
            // 音量减
            case R.id.media_iv_voc_cut:
                connection.sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
                volumeDown();
                break;
            // 静音
            case R.id.media_iv_voc_mute:
                connection.sendKeyCode(KeyEvent.KEYCODE_VOLUME_MUTE);
                mute();
                break;
            default:
                break;
        }
    }

    private void volumeUp() {
        if (player != null) {
            player.changeVolume(1);
        }
    }

    private void volumeDown() {
        if (player != null) {
            player.changeVolume(0);
        }
    }

    private void mute() {
        if (player != null) {
            player.toggleMute();
        }
    }
    private void togglePlayPause() {
        if (player != null) {
            // The icon shows the action the next tap will perform: play while paused, pause while
            // playing.
            if (playing == true) {
                playing = false;
                player.pause();
                playButton.setBackgroundResource(R.drawable.icon_media_play);
            } else {
                playing = true;
                playButton.setBackgroundResource(R.drawable.icon_media_pause);
                player.play();
            }
        }
    }

    @Override
    protected void onSocketDisconnect() {
        // Closing the screen when the socket drops leaves the renderer as it is, since player.stop
        // is not called here.
        finish();
    }
}
