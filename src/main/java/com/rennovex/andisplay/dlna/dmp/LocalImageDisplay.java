/*
 * Shows the picture on the phone through ImageLoader and sends the same URI to the selected
 * renderer through a PlaybackController. Playback stops in onDestroy. A socket disconnect finishes
 * the screen, which leads to that same stop.
 */
package com.rennovex.andisplay.dlna.dmp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.dlna.activities.DisconnectAwareActivity;
import com.rennovex.andisplay.upnp.PlaybackController;
import com.rennovex.quickshare.R;

/**
 * Shows a picture of the phone's media server and casts it to the chosen renderer until the screen
 * closes. Extras: name, playURI, currentContentFormatMimeType, metaData (may be absent).
 */
public class LocalImageDisplay extends DisconnectAwareActivity {

    private PlaybackController player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_display_lay);
        Intent intent = getIntent();
        String uri = intent.getStringExtra("playURI");
        ((TextView) findViewById(R.id.image_title)).setText(intent.getStringExtra("name"));
        ImageLoader.getInstance().displayImage(uri, (ImageView) findViewById(R.id.image_view));
        player = new PlaybackController(this, 3, DisplayApplication.selectedDevice, DisplayApplication.upnpService,
                uri, intent.getStringExtra("metaData"));
        // The MIME type extra goes to play, not to the constructor.
        player.play(intent.getStringExtra("currentContentFormatMimeType"));
    }

    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown, so casting ends whenever the screen goes, for any
        // reason.
        player.stop(true);
        super.onDestroy();
    }

    @Override
    protected void onSocketDisconnect() {
        // finish leads to onDestroy, which stops the renderer.
        finish();
    }
}
