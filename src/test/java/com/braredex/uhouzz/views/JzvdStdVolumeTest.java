/*
 * Robolectric tests for JzvdStdVolume. They cover volume muting, and subtitle tracks that the
 * player downloads through DownloadManager and shows in step with the play position. Engine is the
 * media class handed to setUp: it reports prepared and first frame on the main looper and returns
 * whatever position the test sets. A loopback HttpServer serves WebVTT files whose first cue names
 * the requested path, except for /subs/en.vtt. openPlayer starts playback before each test.
 * downloadService completes the newest queued download and broadcasts it, and playTo moves the
 * position and waits for the player's timer to update the cue.
 */
package com.braredex.uhouzz.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.model.bean.SubTitleBean;
import com.sun.net.httpserver.HttpServer;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The video player with a volume button and subtitles, on a page of the app. */
@RunWith(RobolectricTestRunner.class)
public class JzvdStdVolumeTest {

    /** The media engine's side: prepares at once, plays from position, keeps the volume it is given. */
    public static class Engine extends JZMediaInterface {
        /**
         * The player builds Engine from the class passed to setUp, so the test reads its state
         * through statics. -1 means setVolume was never called.
         */
        static float volume = -1;
        /**
         * The value getCurrentPosition returns. playTo sets it to move playback.
         */
        static long position;

        public Engine(Jzvd jzvd) {
            super(jzvd);
            // handler is the base-class field. Posting prepare means preparation runs the next
            // time the looper is drained, not inside the constructor.
            handler = new Handler(Looper.getMainLooper());
            handler.post(this::prepare);
        }

        @Override public void prepare() { handler.post(() -> jzvd.onPrepared()); }
        @Override public void start() { handler.post(() -> jzvd.onInfo(3, 0)); } // first frame rendered
        @Override public void pause() { }
        @Override public boolean isPlaying() { return true; }
        @Override public void seekTo(long time) { }
        @Override public void release() { }
        @Override public long getCurrentPosition() { return position; }
        @Override public long getDuration() { return 60000; }
        /**
         * Only the left channel is kept. The tests expect 0 when muted and 1 when sound is on.
         */
        @Override public void setVolume(float left, float right) { volume = left; }
        @Override public void setSpeed(float speed) { }
        @Override public void setSurface(Surface surface) { }
        @Override public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) { }
        @Override public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) { }
        @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture s) { return false; }
        @Override public void onSurfaceTextureUpdated(SurfaceTexture s) { }
    }

    /**
     * Two cues, from 1 to 4 s and from 5 to 9 s. The first cue's text spans two lines, which the
     * tests expect shown joined by a space.
     */
    private static final String VTT = "WEBVTT\n\n"
            + "00:01.000 --> 00:04.000\nWelcome to\nthe campus\n\n"
            + "00:05.000 --> 00:09.000\nThe kitchen\n";

    private HttpServer subtitleHost;
    /**
     * Counts server hits, so a test can tell whether a subtitle was downloaded again.
     */
    private int subtitleRequests;
    /**
     * The number of downloads so far, which is the row count the pending query is expected to
     * return.
     */
    private int downloads;
    private Activity page;
    private JzvdStdVolume player;

    @Before
    public void openPlayer() throws Exception {
        subtitleHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        subtitleHost.createContext("/subs/", ex -> {
            subtitleRequests++;
            String file = ex.getRequestURI().getPath();
            // Any other path replaces "the campus" with the path itself, so the cue shows which
            // file was fetched; for example, /subs/pool/fr.vtt yields "Welcome to
            // /subs/pool/fr.vtt".
            byte[] body = (file.equals("/subs/en.vtt") ? VTT : VTT.replace("the campus", file)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        subtitleHost.start();

        page = Robolectric.buildActivity(Activity.class).setup().get();
        player = new JzvdStdVolume(page);
        page.setContentView(player);
        // Engine statics carry over between tests, so they are reset before the new player uses
        // them.
        Engine.volume = -1;
        Engine.position = 0;
        player.setUp("http://video.example/tour.mp4", "Tour", Jzvd.SCREEN_NORMAL, Engine.class);
        player.startVideo();
        // Draining runs the posted prepare and first-frame callbacks, so each test begins in
        // STATE_PLAYING.
        idle();
    }

    @After
    public void close() {
        // releaseAllVideos frees the player, and stopping the server releases its port.
        Jzvd.releaseAllVideos();
        subtitleHost.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int volumeIcon() {
        return shadowOf(((ImageView) player.findViewById(R.id.volume)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsMutedUntilTheVolumeButtonOrFullScreen() {
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        // In normal screen, playback starts muted, with volume 0 and the closed icon.
        assertEquals(0f, Engine.volume, 0);
        assertEquals(R.drawable.ic_volume_close, volumeIcon());

        // Each click on the volume button switches between 1 and 0 and swaps the icon to match.
        player.findViewById(R.id.volume).performClick();
        assertEquals(1f, Engine.volume, 0);
        assertEquals(R.drawable.ic_volume_open, volumeIcon());
        player.findViewById(R.id.volume).performClick();
        assertEquals(0f, Engine.volume, 0);

        // Going full screen turns sound on without a click, and returning to normal screen mutes
        // it again.
        player.gotoFullscreen();
        assertEquals(1f, Engine.volume, 0);
        assertEquals(R.drawable.ic_volume_open, volumeIcon());
        player.gotoNormalScreen();
        assertEquals(0f, Engine.volume, 0);
        assertEquals(R.drawable.ic_volume_close, volumeIcon());
    }

    /** The system's download service: fetches the queued request to its destination, then tells the app. */
    private void downloadService() throws Exception {
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        try (Cursor c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING))) {
            assertEquals(++downloads, c.getCount()); // the query lists every download so far: take the newest
            while (c.moveToNext()) {
                id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File target = new File(request.getDestination().getPath());
        // Subtitles/<language>/<video>/subtitle.vtt under the Download folder
        assertEquals(4, target.getPath().split("/Download/")[1].split("/").length);
        target.getParentFile().mkdirs();
        // Fetches the request's URI from the loopback server and writes the body to the
        // destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        // The status is set to successful before the completion broadcast, so the player reads
        // success. Draining then runs the player's handling.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /** The engine plays on to position; the player's progress timer reports it. */
    private void playTo(long ms) throws Exception {
        Engine.position = ms;
        // Waits at most 3 seconds, polling every 50 ms, until the cue's text or visibility
        // changes. Text is compared by reference, so any new text object counts as a change.
        long end = System.currentTimeMillis() + 3000;
        TextView cue = player.findViewById(R.id.tv_subtitle_content);
        CharSequence before = cue.getText();
        int visibility = cue.getVisibility();
        while (System.currentTimeMillis() < end && cue.getText() == before && cue.getVisibility() == visibility) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void downloadsTheFirstSubtitleAndShowsTheCueAtThePlayPosition() throws Exception {
        SubTitleBean english = new SubTitleBean();
        english.locale = "en";
        english.text = "English";
        english.url = "http://127.0.0.1:" + subtitleHost.getAddress().getPort() + "/subs/en.vtt";
        // Showing the list downloads the first track at once and makes the subtitle button
        // visible.
        player.showSubtitles(new ArrayList<>(Arrays.asList(english)));
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_subtitle).getVisibility());
        downloadService();
        assertEquals(1, subtitleRequests);

        View subtitleRow = player.findViewById(R.id.ll_subtitle);
        TextView cue = player.findViewById(R.id.tv_subtitle_content);
        // 2500 ms falls in the first cue (1 to 4 s), 6200 ms in the second (5 to 9 s), and 12000
        // ms after both.
        playTo(2500);
        assertEquals(View.VISIBLE, subtitleRow.getVisibility());
        assertEquals("Welcome to the campus", cue.getText().toString());
        playTo(6200);
        assertEquals("The kitchen", cue.getText().toString());
        // between cues the text goes, the row stays
        playTo(12000);
        assertEquals(View.GONE, cue.getVisibility());
        assertEquals(View.VISIBLE, subtitleRow.getVisibility());

        // the subtitle popup: "close" hides them, English brings them back without a new download
        player.findViewById(R.id.iv_subtitle).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The popup lists the close entry first, then one entry per track, so item 1 is English.
        assertEquals(2, popup.getListView().getAdapter().getCount());
        assertEquals(page.getString(R.string.str_live_replay_subtitle_close), popup.getListView().getAdapter().getItem(0));
        shadowOf(popup).clickOnItem(0);
        idle();
        assertEquals(View.GONE, subtitleRow.getVisibility());
        player.findViewById(R.id.iv_subtitle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choosing English again shows its cue without a second request to the server.
        playTo(3000);
        assertEquals(View.VISIBLE, subtitleRow.getVisibility());
        assertEquals("Welcome to the campus", cue.getText().toString());
        assertEquals(1, subtitleRequests);
    }

    /**
     * Sets only the locale and URL; the display text is left unset.
     */
    private SubTitleBean track(String locale, String path) {
        SubTitleBean track = new SubTitleBean();
        track.locale = locale;
        track.url = "http://127.0.0.1:" + subtitleHost.getAddress().getPort() + path;
        return track;
    }

    /**
     * Item 0 is the close entry, so item n picks the nth track. The download it starts is then
     * completed.
     */
    private void pickSubtitle(int item) throws Exception {
        player.findViewById(R.id.iv_subtitle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        downloadService();
    }

    @Test
    public void theNextVideoShowsItsOwnSubtitlesInALanguagePickedBefore() throws Exception {
        // The first track, en, downloads as soon as the list is shown, and picking item 2
        // downloads fr.
        player.showSubtitles(new ArrayList<>(Arrays.asList(track("en", "/subs/tour/en.vtt"), track("fr", "/subs/tour/fr.vtt"))));
        downloadService();
        pickSubtitle(2);

        // A new video on the same player. Its list downloads the first track again, and picking
        // item 2 fetches the pool fr file, whose cue text names its path.
        player.setUp("http://video.example/pool.mp4", "Pool", Jzvd.SCREEN_NORMAL, Engine.class);
        player.startVideo();
        idle();
        player.showSubtitles(new ArrayList<>(Arrays.asList(track("en", "/subs/pool/en.vtt"), track("fr", "/subs/pool/fr.vtt"))));
        downloadService();
        pickSubtitle(2);
        playTo(2500);
        assertEquals("Welcome to /subs/pool/fr.vtt", ((TextView) player.findViewById(R.id.tv_subtitle_content)).getText().toString());
    }
}
