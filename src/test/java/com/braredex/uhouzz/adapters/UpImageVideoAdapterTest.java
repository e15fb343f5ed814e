/*
 * Exercises the upload grid that a Weex "evaluate" page creates as its uploadImageVideo component,
 * tagged "7". Items are handed to the grid through the app's registry of grids, just as the pick
 * screens do. The grid uploads them one at a time to the stub AppServer, and the tests read the
 * component's "uploaded" events and fetch the stored bytes back. The upload config sends photos
 * under img.feedback, videos under img.live and files under filetype.10; the stored URLs show
 * these aliases with dots turned into path slashes. Tests also cover the tile menu, preview,
 * delete and a queue that stops at a refused file until the user answers.
 */
package com.braredex.uhouzz.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.UploadsSide;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.UploadFileActivity;
import com.braredex.uhouzz.activitys.ViewPicActivity;
import com.braredex.uhouzz.views.UploadImageVideo;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.braredex.uhouzz.weexcomponent.WeexUploadImageVideo;
import com.evnora.data.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.AppServer;

/** The upload grid a Weex page places (its registered component): hand-over, auto-upload, menu, preview, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UpImageVideoAdapterTest {
    private WXPageActivity page;
    private UploadImageVideo grid;
    private WeexUploadImageVideo component;

    @Before
    public void open() throws Exception {
        // A fresh upload state and a started app come first, so the page and the grid register
        // with that app.
        UploadsSide.freshStart();
        MainActivity main = PageSide.startApp();
        WXPageActivity.openPage(main, "evaluate", null);
        page = PageSide.follow(main, WXPageActivity.class);
        component = PageSide.component("uploadImageVideo", page.wxInstance, PageSide.weexRoot(page), Map.of("tagIndex", "7",
                "uploadConfig", "{\"photoAlias\":\"img.feedback\",\"videoAlias\":\"img.live\",\"fileAlias\":\"filetype.10\",\"file\":true}"));
        grid = component.getHostView();
        draw();
    }

    private void draw() {
        // Advances the looper 100 ms so posted layout and adapter updates are drawn before tiles
        // are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View tile(int i) {
        return grid.getChildAt(i);
    }

    /** What the pick and camera screens do with their result: refresh the registered grid of their tag. */
    private void handOver(MediaItem... items) {
        // Only the grid tagged "7" is refreshed. The items are copied into a mutable list, since
        // List.of is immutable.
        for (UploadImageVideo view : ZZApplication.getInstance().uploadImageVideos) {
            if ("7".equals(view.getTag().toString())) {
                view.refresh(new ArrayList<>(List.of(items)));
            }
        }
        draw();
    }

    private static MediaItem item(File file) {
        MediaItem m = new MediaItem();
        m.path = file.getPath();
        return m;
    }

    /** The finished uploads as the page hears them: its "uploaded" events, in order. */
    private List<Map<String, Object>> uploaded() {
        List<Map<String, Object>> events = new ArrayList<>();
        // firedEvents holds every event the component fired, in order; only the "uploaded"
        // payloads are kept.
        component.firedEvents.stream().filter(e -> e.getKey().equals("uploaded")).forEach(e -> events.add(e.getValue()));
        return events;
    }

    private void awaitUploads(int n) {
        // Polls until at least n uploads are reported, then draws so the tiles show the finished
        // state.
        UploadsSide.waitFor(n + " uploaded", () -> uploaded().size() >= n);
        draw();
    }

    private static String sha1(byte[] b) throws Exception {
        // Signum 1 keeps the digest positive, and %040x pads it to 40 hex digits, so digests with
        // leading zeros keep their length.
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(b)));
    }

    @Test
    public void gridUploadsWhatItIsHandedPreviewsDeletesAndOffersTheFileScreen() throws Exception {
        // An empty grid shows only the add tile at position 0.
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.itemContent).getVisibility());
        File photo = UploadsSide.picture("desk.jpg", 60, 40);
        handOver(item(photo));
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.cardView).getVisibility());
        // The card and the add content must not share one LayoutParams object.
        assertNotSame(tile(0).findViewById(R.id.itemContent).getLayoutParams(), tile(0).findViewById(R.id.cardView).getLayoutParams());
        awaitUploads(1);
        // The stored bytes must match the file exactly, and the event reports the local path it
        // came from.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadsSide.fetch(uploaded().get(0).get("url")));
        assertEquals(photo.getPath(), uploaded().get(0).get("path"));
        assertEquals(View.GONE, tile(0).findViewById(R.id.progressBar).getVisibility());

        tile(0).findViewById(R.id.image).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewPicActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("object").contains(photo.getPath()));

        tile(1).findViewById(R.id.itemContent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With one item already in the grid, the picker is asked for 8 more.
        assertEquals(8, shadowOf(page).getNextStartedActivity().getIntExtra("maxCount", 0));
        tile(1).findViewById(R.id.itemContent).performClick();
        // The second click on the add tile fires uploadClicked and shows a three-item menu; item 2
        // opens the file screen for tag "7".
        assertEquals("uploadClicked", component.firedEvents.get(component.firedEvents.size() - 1).getKey());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(2);
        Intent toFiles = shadowOf(page).getNextStartedActivity();
        assertEquals("7", toFiles.getStringExtra("tagIndex"));
        UploadFileActivity files = Robolectric.buildActivity(UploadFileActivity.class, toFiles).setup().get();
        File lease = UploadsSide.picture("lease.pdf", 10, 10);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("lease", UploadsSide.shared(lease)));
        // The file screen's picker result is sent back as a ClipData content URI, as a document
        // picker returns it.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        draw();
        awaitUploads(2);
        assertEquals("pdf", uploaded().get(1).get("fileExtension"));
        // Files go under the filetype.10 alias and report their extension.
        assertTrue(String.valueOf(uploaded().get(1).get("url")).contains("/filetype/10/"));
        assertArrayEquals(Files.readAllBytes(lease.toPath()), UploadsSide.fetch(uploaded().get(1).get("url")));

        tile(0).findViewById(R.id.rl_delete).performClick();
        draw();
        // Deleting the photo leaves two entries, with the pdf first.
        assertEquals(2, grid.adapter.getCount());
        assertTrue(grid.adapter.getMediaList().get(0).isFile);
    }

    @Test
    public void videoGoesUpInPartsThenItsCoverEachUnderItsSha1() throws Exception {
        // 2.5 MB of seeded random bytes, so the content and its SHA-1 are the same on every run.
        byte[] clip = new byte[2_500_000];
        new Random(7).nextBytes(clip);
        File video = new File(page.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), clip);
        File cover = UploadsSide.picture("cover.png", 32, 18);
        MediaItem item = item(video);
        item.isVideo = true;
        item.videoThumbPath = cover.getPath();
        // Synchronized because the data-changed listener may run on an upload thread while the
        // test reads it.
        List<Float> angles = Collections.synchronizedList(new ArrayList<>());
        grid.adapter.setDataChangedListener(() -> angles.add(item.progerssAngle));
        handOver(item);
        awaitUploads(1);

        Map<String, Object> r = uploaded().get(0);
        assertEquals(true, r.get("isVideo"));
        String s = sha1(clip);
        // The stored name is the SHA-1 split after its first two hex digits, e.g. ab12… becomes
        // /img/live/ab/12….mp4.
        assertEquals("/img/live/" + s.substring(0, 2) + "/" + s.substring(2) + ".mp4", r.get("relativeUrl"));
        assertArrayEquals(clip, UploadsSide.fetch(r.get("url")));
        String c = sha1(Files.readAllBytes(cover.toPath()));
        // The png cover goes under the photo alias, named by its own SHA-1 with a .jpg extension.
        assertTrue(String.valueOf(r.get("coverUrl")).endsWith("/img/feedback/" + c.substring(0, 2) + "/" + c.substring(2) + ".jpg"));
        // At least three partNumber calls show the video went up in parts, not in one request.
        assertTrue(AppServer.calls().stream().filter(x -> x.contains("partNumber=")).count() >= 3);
        // The progress angle is seen both within (0, 30] and above 30 while uploading, and it ends
        // at exactly 360.
        assertTrue(angles.stream().anyMatch(a -> a > 0 && a <= 30) && angles.stream().anyMatch(a -> a > 30));
        assertEquals(360f, item.progerssAngle, 0f);
    }

    private static MediaItem[] photoVideoAndFile() throws Exception {
        // All three are written by UploadsSide.picture; only the names and the isVideo and isFile
        // flags tell them apart.
        MediaItem[] items = {item(UploadsSide.picture("a.jpg", 8, 8)), item(UploadsSide.picture("b.mp4", 8, 8)),
                item(UploadsSide.picture("c.pdf", 8, 8))};
        items[1].isVideo = true;
        items[2].isFile = true;
        return items;
    }

    @Test
    public void failedUploadsLetTheNextOnesGoUp() throws Exception {
        handOver(photoVideoAndFile());
        awaitUploads(3);
        // a fresh backend: the storage no longer knows the credentials the app keeps for these aliases
        AppServer.reset();
        MediaItem notes = item(UploadsSide.picture("notes.txt", 8, 8));
        notes.isFile = true;
        MediaItem[] failing = photoVideoAndFile();
        // After the reset, the photo, video and pdf all fail, and the txt file is refused. A
        // refusal dialog must appear while the uploaded count stays at the earlier 3.
        handOver(failing[0], failing[1], failing[2], notes);
        UploadsSide.waitFor("refusal shown", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(3, uploaded().size());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        draw();
    }

    @Test
    public void fileOfAnExtensionTheServerRefusesWaitsForTheUserThenTheNextGoesUp() throws Exception {
        MediaItem notes = item(UploadsSide.picture("notes.txt", 8, 8));
        notes.isFile = true;
        File photo = UploadsSide.picture("next.jpg", 20, 20);
        handOver(notes, item(photo));
        // A refused extension stops the queue: no upload is reported until the dialog, which lists
        // the allowed extensions, is confirmed.
        UploadsSide.waitFor("refusal shown", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.getContentView().getText().toString().contains("[jpg, jpeg, png, pdf, mp4]"));
        assertTrue(uploaded().isEmpty());

        refusal.getActionButton(DialogAction.POSITIVE).performClick();
        // Once the dialog is confirmed, the photo queued behind the refused file goes up.
        awaitUploads(1);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadsSide.fetch(uploaded().get(0).get("url")));
    }
}
