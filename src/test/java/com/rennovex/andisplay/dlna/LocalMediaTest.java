/*
 * Fills a MediaStore provider backed by an in-memory SQLite database with one picture, one video,
 * two songs and one PDF, and gives the phone's Wi-Fi the loopback address. Tests open the share
 * screen, a tool's browser and a picked item through open, which keeps every controller for
 * tearDown. The renderer is read back from the app's UPnP registry. Asynchronous steps are awaited
 * with await, which idles the main looper on each poll, or with settle for a fixed second.
 */
package com.rennovex.andisplay.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovex.andisplay.HostTest;
import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.UiWait;
import com.rennovex.andisplay.android.ShareScreenActivity;
import com.rennovex.andisplay.core.server.UpnpController;
import com.rennovex.andisplay.dlna.activities.LocalContentActivity;
import com.rennovex.andisplay.dlna.activities.LocalControlActivity;
import com.rennovex.andisplay.dlna.activities.LocalMusicControlActivity;
import com.rennovex.andisplay.dlna.dmp.LocalImageDisplay;
import com.rennovex.andisplay.media.TimeUtil;
import com.rennovex.quickshare.R;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import receiver.StandInReceiver;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The phone's media, browsed and cast from the share screen's media tools. The host gives the
 * media through a MediaStore provider; the renderer is the stand-in in stubs/, which fetches what
 * it plays from the phone's media server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest extends HostTest {

    /**
     * The loopback address as text; every expected media URL is built on it.
     */
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every screen opened through open, kept so tearDown can take each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private SQLiteDatabase media;
    private File picture;
    private File video;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The Wi-Fi connection info is given the loopback address, the same host the media URLs
        // are checked against.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // Registers the provider under the media authority and keeps its database to fill; table
        // names are MediaStore paths with the slashes turned into underscores.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media").db;
        media.execSQL("create table external_images_media(_id integer, title, _data, mime_type, _size, description)");
        media.execSQL("create table external_images_thumbnails(image_id, _data)");
        media.execSQL("create table external_audio_media(_id integer, title, _data, artist, mime_type, _size, duration, album, album_id)");
        media.execSQL("create table external_audio_albums(_id integer, album_art)");
        media.execSQL("create table external_video_media(_id integer, title, _data, artist, mime_type, _size, duration, resolution, description)");
        media.execSQL("create table external_video_thumbnails(_data, video_id)");
        media.execSQL("create table external_file(_id integer, title, _data, _size, mime_type)");
        picture = folder.newFile("beach.png");
        // A real PNG from the app's drawables, so the picture screen can decode it; its byte
        // length is what the renderer must fetch.
        Files.copy(Paths.get("src/main/res/drawable/icon_image.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Each row's values follow the table's column order, with Files stored as their paths.
        row("external_images_media", 1, "Beach", picture, "image/png", picture.length(), "sea");
        // Zero-filled files of known sizes, which the renderer's fetched byte counts are compared
        // with.
        video = file("clip.mp4", 5000);
        // A duration of 60000 ms is one minute, shown as 00:01:00 in the list and 0:01:00 on the
        // control screen.
        row("external_video_media", 1, "Clip", video, "Me", "video/mp4", video.length(), 60000, "640x480", "");
        File song1 = file("one.mp3", 2000);
        File song2 = file("two.mp3", 3000);
        row("external_audio_media", 1, "Song One", song1, "Band", "audio/mpeg", song1.length(), 120000, "Album", 1);
        row("external_audio_media", 2, "Song Two", song2, "Band", "audio/mpeg", song2.length(), 120000, "Album", 1);
        File pdf = file("report.pdf", 300);
        row("external_file", 7, "Report", pdf, pdf.length(), "application/pdf");
    }

    @Test
    public void eachMediaToolListsItsCategory() throws Exception {
        ShareScreenActivity share = openShareScreen();
        // Each tool button starts the browser for its own category, which must list only that
        // category's rows.
        assertEquals(Arrays.asList("Beach"), titles(openMedia(share, R.id.tool_picture_button)));
        assertEquals(Arrays.asList("Song One", "Song Two"), titles(openMedia(share, R.id.tool_audio_button)));
        assertEquals(Arrays.asList("Report"), titles(openMedia(share, R.id.tool_document_button)));
        ImageLoader.getInstance().pause(); // the video's thumbnail loads once the list shows songs
        LocalContentActivity videos = openMedia(share, R.id.tool_video_button);
        assertEquals(Arrays.asList("Clip"), titles(videos));
        RecyclerView list = videos.findViewById(R.id.content_list);
        assertEquals("00:01:00", ((TextView) list.getChildAt(0).findViewById(R.id.video_duration_tv)).getText().toString());

        // A song row shows no duration, though its row was a video's, nor the video's thumbnail
        // once that loads; Back after a category change leaves the screen.
        videos.findViewById(R.id.music_radio).performClick();
        await("the songs", () -> titles(videos).equals(Arrays.asList("Song One", "Song Two")));
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.video_duration_tv)).getText().toString());
        ImageView icon = list.getChildAt(0).findViewById(R.id.icon_folder);
        Drawable songIcon = icon.getDrawable();
        // Resuming lets the held-back video thumbnail load; after a second of settling, the reused
        // row must still show the very same song drawable.
        ImageLoader.getInstance().resume();
        settle();
        assertSame(songIcon, icon.getDrawable());
        // A full key down and up pair is sent here, while the music screen test sends only a down.
        videos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        videos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(videos.isFinishing());
    }

    @Test
    public void castVideoPlaysOnRendererAndIsControlled() throws Exception {
        // Row 0 is the only video, and picking it opens the control screen that starts the cast.
        LocalControlActivity control = (LocalControlActivity) pick(openMedia(openShareScreen(), R.id.tool_video_button), 0);
        RemoteDevice renderer = renderer();
        // Playing alone is not enough: the renderer must also have fetched all 5000 bytes of the
        // clip.
        await("the video playing, fetched", () -> renderer.getState() == TransportState.PLAYING && renderer.getFetched() == video.length());
        // The URL names the item kind and its MediaStore _id, 1, on the UpnpController port.
        assertEquals("http://" + HOST + ":" + UpnpController.PORT + "/video-item-1", renderer.getUri());

        TextView time = control.findViewById(R.id.media_tv_time);
        // The shown time is parsed back to seconds; reaching 1 shows the position is being polled.
        await("the time to advance", () -> TimeUtil.parseDurationSeconds(time.getText().toString()) >= 1);
        assertEquals("0:01:00", ((TextView) control.findViewById(R.id.media_tv_total_time)).getText().toString());

        // The same button toggles: the first click pauses and the second resumes.
        control.findViewById(R.id.media_iv_play).performClick();
        await("pause", () -> renderer.getState() == TransportState.PAUSED_PLAYBACK);
        control.findViewById(R.id.media_iv_play).performClick();
        await("resume", () -> renderer.getState() == TransportState.PLAYING);

        // Next on the last (only) video keeps it playing where it is.
        seekThenNextAtTheEndKeepsPlaying(control, renderer, R.string.info_last_video);
    }

    @Test
    public void volumeKeysAndMuteChangeRenderer() throws Exception {
        Activity control = pick(openMedia(openShareScreen(), R.id.tool_video_button), 0);
        RemoteDevice renderer = renderer();
        control.findViewById(R.id.media_iv_voc_plus).performClick();
        // One press up must bring the renderer to 55, and one press down must bring it back to 50.
        await("volume up", () -> renderer.getVolume() == 55);
        control.findViewById(R.id.media_iv_voc_cut).performClick();
        await("volume down", () -> renderer.getVolume() == 50);
        control.findViewById(R.id.media_iv_voc_mute).performClick();
        // Mute toggles too, and each state is read from the renderer, not from the screen.
        await("mute", renderer::isMute);
        control.findViewById(R.id.media_iv_voc_mute).performClick();
        await("unmute", () -> !renderer.isMute());
    }

    @Test
    public void pictureIsShownAndCast() throws Exception {
        Activity display = pick(openMedia(openShareScreen(), R.id.tool_picture_button), 0);
        // A picture row opens LocalImageDisplay, which both shows the picture and casts it.
        assertTrue(display instanceof LocalImageDisplay);
        assertEquals("Beach", ((TextView) display.findViewById(R.id.image_title)).getText().toString());
        RemoteDevice renderer = renderer();
        // The whole PNG must be fetched, and the screen's image view must hold a drawable.
        await("the picture shown and fetched", () -> renderer.getFetched() == picture.length()
                && ((ImageView) display.findViewById(R.id.image_view)).getDrawable() != null);
        assertEquals("http://" + HOST + ":" + UpnpController.PORT + "/image-item-1", renderer.getUri());
        // A picture counts as playing on the renderer once it is shown.
        assertEquals(TransportState.PLAYING, renderer.getState());
    }

    @Test
    public void musicScreenPlaysChosenTrackAndNextMovesOn() throws Exception {
        Activity music = pick(openMedia(openShareScreen(), R.id.tool_audio_button), 0);
        assertTrue(music instanceof LocalMusicControlActivity);
        RemoteDevice renderer = renderer();
        // 2000 is the size of one.mp3, so the fetch count shows that this song was fetched whole.
        await("the first song", () -> renderer.getState() == TransportState.PLAYING && renderer.getFetched() == 2000);
        assertEquals("http://" + HOST + ":" + UpnpController.PORT + "/audio-item-1", renderer.getUri());

        music.findViewById(R.id.media_iv_play_next).performClick();
        // Next moves to the track with _id 2, and the wait also needs all 3000 bytes of two.mp3
        // fetched.
        await("the next song", () -> ("http://" + HOST + ":" + UpnpController.PORT + "/audio-item-2").equals(renderer.getUri())
                && renderer.getState() == TransportState.PLAYING && renderer.getFetched() == 3000);
        assertEquals("Song Two", ((TextView) music.findViewById(R.id.media_tv_title)).getText().toString());

        // Next on the last song keeps it playing where it is.
        seekThenNextAtTheEndKeepsPlaying(music, renderer, R.string.info_last_audio);
    }

    /** Seeks to 0:30, then presses next on the list's last entry: its toast, and the renderer plays on. */
    private void seekThenNextAtTheEndKeepsPlaying(Activity screen, RemoteDevice renderer, int lastMessage)
            throws Exception {
        SeekBar seekBar = screen.findViewById(R.id.media_seekBar);
        seekBar.setProgress(30);
        // setProgress reports no end of touch, so onStopTrackingTouch is called by hand to send
        // the seek; progress 30 must bring the renderer to 30 s or more.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        await("seek", () -> renderer.getPositionSeconds() >= 30);
        screen.findViewById(R.id.media_iv_play_next).performClick();
        // The toast must be there right after the click, before any idling of the looper.
        assertEquals(screen.getString(lastMessage), ShadowToast.getTextOfLatestToast());
        settle();
        // After a second of settling the position is still at or past 30 s, so playback was
        // neither restarted nor moved back.
        assertTrue(renderer.getPositionSeconds() >= 30);
    }

    /** A music screen opened without the track's metadata plays nothing; Back and Stop close it. */
    @Test
    public void musicScreenWithoutMetadataCloses() throws Exception {
        // The audio browser is opened first; the music screen then gets only the name, the URL and
        // the MIME type.
        openMedia(openShareScreen(), R.id.tool_audio_button);
        Intent intent = new Intent().putExtra("name", "Song One").putExtra("playURI", "http://" + HOST + ":" + UpnpController.PORT + "/audio-item-1")
                .putExtra("currentContentFormatMimeType", "audio/mpeg");
        Activity back = open(LocalMusicControlActivity.class, intent);
        // Only a key down is sent, and that alone must finish the screen.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        // A second screen opened with the same intent checks Stop the same way.
        Activity stop = open(LocalMusicControlActivity.class, intent);
        stop.findViewById(R.id.media_iv_stop).performClick();
        assertTrue(stop.isFinishing());
    }

    @Test
    public void lostReceiverLinkClosesMediaScreens() throws Exception {
        // For the video tool, the link awaited is the one the receiver logs as ping.
        assertScreensCloseWhenReceiverGoes(R.id.tool_video_button, "ping");
    }

    /** The picture screens open no key link: they close when the share screen's mirror link is lost. */
    @Test
    public void lostMirrorLinkClosesPictureScreens() throws Exception {
        assertScreensCloseWhenReceiverGoes(R.id.tool_picture_button, "mirror: request");
    }

    @Test
    public void noDeviceSelectedShowsMessageAndListsCategories() throws Exception {
        // A static field, cleared here so the browser opens with no device chosen.
        DisplayApplication.selectedDevice = null;
        LocalContentActivity browser = open(LocalContentActivity.class, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_select_dev), ShadowToast.getTextOfLatestToast());
        browser.findViewById(R.id.music_radio).performClick();
        await("the songs", () -> titles(browser).equals(Arrays.asList("Song One", "Song Two")));
    }

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton, so a test that paused it and then failed would
        // leave it paused for the next test.
        ImageLoader.getInstance().resume();
        // Takes the screens down newest first, each through pause, stop and destroy.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // visible attaches the window, so rows get laid out and can be measured and tapped.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    private ShareScreenActivity openShareScreen() {
        return open(ShareScreenActivity.class, new Intent()
                .putExtra("remote_ip", HOST).putExtra("remote_name", "Living room")
                .putExtra("remote_version", "TV-55"));
    }

    private LocalContentActivity openMedia(Activity share, int tool) throws Exception {
        share.findViewById(tool).performClick();
        // The browser is built from the intent the share screen started, taken from that screen's
        // shadow.
        LocalContentActivity browser = open(LocalContentActivity.class, shadowOf(share).getNextStartedActivity());
        RecyclerView list = browser.findViewById(R.id.content_list);
        // The browser is returned once at least one row exists.
        await("the list", () -> list.getChildCount() > 0);
        return browser;
    }

    /** Taps a row of the list and opens the screen it starts. */
    private Activity pick(LocalContentActivity browser, int position) throws Exception {
        RecyclerView list = browser.findViewById(R.id.content_list);
        View row = list.getChildAt(position);
        // Taps the row's center in the list's coordinates, with the up 50 ms after the down.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertNotNull(next);
        // The screen's class comes from the started intent's component, so whatever screen the row
        // chose is opened and tracked.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(screen, next);
    }

    /** Opens the tool's list and its first item; once the receiver sees the link, it goes away. */
    private void assertScreensCloseWhenReceiverGoes(int tool, String link) throws Exception {
        // This test's own receiver, stopped partway through to cut the link; the finally stops it
        // again so a failure before that point still stops it.
        StandInReceiver receiver = StandInReceiver.start("--name", "Living room");
        try {
            LocalContentActivity browser = openMedia(openShareScreen(), tool);
            Activity item = pick(browser, 0);
            await("the link", () -> receiver.await(link, 0) != null);
            receiver.stop();
            // Both the item screen and the browser under it must finish.
            await("the media screens to close", () -> item.isFinishing() && browser.isFinishing());
        } finally {
            receiver.stop();
        }
    }

    private static List<String> titles(LocalContentActivity browser) {
        RecyclerView list = browser.findViewById(R.id.content_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.content_title_tv)).getText().toString());
        }
        return titles;
    }

    /**
     * The renderer as held in the app's UPnP registry under HOST; the tests read its state, URI,
     * fetch count, volume and position from it.
     */
    private static RemoteDevice renderer() {
        return DisplayApplication.upnpService.getRegistry().getRemoteDevice(HOST);
    }

    private File file(String name, int size) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Files become paths, and one ? is bound per value: the six picture values give
     * values(?,?,?,?,?,?).
     */
    private void row(String table, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof File) values[i] = ((File) values[i]).getPath();
        }
        media.execSQL("insert into " + table + " values(" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper and the renderer run for a second. */
    private static void settle() throws Exception {
        // Ten rounds of 100 ms of looper time and 100 ms of real sleep, so the main thread's
        // delayed work and other threads both move on.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
    }

    /** Waits as UiWait does, letting the main looper's clock run too (position polling, delayed steps). */
    private static void await(String what, UiWait.Condition done) throws Exception {
        UiWait.until(what, () -> {
            // Idling before each check lets posted and delayed main-thread steps happen between
            // polls.
            idle();
            return done.holds();
        });
    }

    /** The host's MediaStore: each path names a table ("external/audio/media"); a last numeric segment is an _id. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database made with the provider, which setUp fills through this field.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            String last = path.get(path.size() - 1);
            // A trailing number selects by _id: the path external/audio/media/2 queries
            // external_audio_media with _id=2, and the caller's selection and sort are ignored.
            if (TextUtils.isDigitsOnly(last)) {
                return db.query(TextUtils.join("_", path.subList(0, path.size() - 1)), projection, "_id=?",
                        new String[]{last}, null, null, null);
            }
            // Otherwise the whole path names the table, and the caller's selection, arguments and
            // sort are passed on.
            return db.query(TextUtils.join("_", path), projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            // Nothing here is typed or written; the tests only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
