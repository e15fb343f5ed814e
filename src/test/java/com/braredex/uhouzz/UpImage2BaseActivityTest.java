/*
 * Tests the multi-image upload base through Host, a minimal subclass that records what the base
 * reports. It keeps each finished batch's urls, relative urls and sizes, and the total of every
 * progress report. A test opens Host after UploadsSide.freshStart, starts a pick or a camera shot,
 * feeds back the result a picker or camera would, and assertBatch then waits for the batch and
 * checks each entry against the bytes the server serves. The server's call log lets the token test
 * count token requests, and its alias list and stop let a test drive the failure paths.
 */
package com.braredex.uhouzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.braredex.uhouzz.album.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import stubserver.AppServer;

/** The multi-image upload base as a screen of the app uses it (the tree has no subclass; Host plays one). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UpImage2BaseActivityTest {
    /**
     * Its only behaviour is to record what the base hands its hooks.
     */
    public static class Host extends UpImage2BaseActivity {
        final List<List<String>> batches = new ArrayList<>();
        /**
         * Synchronized because progress may be reported from upload threads while the test reads
         * the list.
         */
        final List<Long> totals = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the alias is in place for everything the base does from
            // then on; it decides the upload's path under the bucket.
            alias = "img.feedback";
            super.onCreate(savedInstanceState);
            // Registered in onCreate, before the screen starts, so the picks in the tests have a
            // picker to answer them.
            registerImagePicker();
        }

        @Override
        protected int getLayoudId() {
            return R.layout.activity_dis_photo;
        }

        @Override
        public void onSelectionUpdated() {
        }

        @Override
        public void onUploadProgress(int position, long currentSize, long totalSize) {
            totals.add(totalSize);
        }

        @Override
        public void onAllUploaded() {
            // One entry per uploaded picture, in the form "url relative size", read from the three
            // lists at the same index. assertBatch splits an entry on spaces, so a space inside a
            // value would break it.
            List<String> batch = new ArrayList<>();
            for (int i = 0; i < imageUrls.size(); i++) {
                batch.add(imageUrls.get(i) + " " + relativeUrls.get(i) + " " + imageSizes.get(i));
            }
            batches.add(batch);
        }
    }

    private Host host;

    @Before
    public void open() {
        UploadsSide.freshStart();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * The first file creates the ClipData and the rest are added as items; each is shared under
     * DOCS so the app's resolver can read its bytes.
     */
    private static Intent picked(File... pictures) throws Exception {
        ClipData clip = ClipData.newRawUri("picked", UploadsSide.shared(pictures[0]));
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(UploadsSide.shared(pictures[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    /** Each uploaded entry: the url serves one of the pictures, the relative url ends it, the size is that picture's. */
    private void assertBatch(int index, File... pictures) throws Exception {
        // assertBatch checks one batch: after waiting for it, every expected picture's bytes are
        // kept as Base64 text in a list that may repeat.
        UploadsSide.waitFor("batch " + index + " uploaded", () -> host.batches.size() > index);
        List<String> left = new ArrayList<>();
        for (File p : pictures) {
            left.add(Base64.getEncoder().encodeToString(Files.readAllBytes(p.toPath())));
        }
        for (String entry : host.batches.get(index)) {
            String[] e = entry.split(" ");
            // The full url must lie under the "img/feedback" bucket path and end with the relative
            // url.
            assertTrue(e[0].contains("/uhouzz-oss/img/feedback/") && e[0].endsWith(e[1]));
            byte[] served = UploadsSide.fetch(e[0]);
            // remove must succeed, so each served object matches a different expected picture, and
            // duplicates are counted.
            assertTrue(left.remove(Base64.getEncoder().encodeToString(served)));
            int[] size = UploadsSide.size(served);
            // Size is "width,height" of the served JPEG, for example "160,120" for wide.
            assertEquals(size[0] + "," + size[1], e[2]);
        }
        // Nothing expected is left over, so the batch holds exactly these pictures.
        assertTrue(left.isEmpty());
    }

    @Test
    public void albumPicturesAllUploadWithTheirOwnAddressAndSize() throws Exception {
        File wide = UploadsSide.picture("wide.jpg", 160, 120);
        File tall = UploadsSide.picture("tall.jpg", 90, 160);
        // Asks for up to 9 pictures; the album screen receives that as max_select_count.
        host.startMultiSelect(9, 0);
        ShadowActivity.IntentForResult toAlbum = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, toAlbum.intent.getIntExtra("max_select_count", 0));
        MultiImageSelectorActivity album = Robolectric.buildActivity(MultiImageSelectorActivity.class, toAlbum.intent).setup().get();
        // The album opens the system picker; the picked files go back to the album, and the
        // album's own result is then handed to Host.
        Intent system = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).receiveResult(system, Activity.RESULT_OK, picked(wide, tall));
        shadowOf(host).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        assertBatch(0, wide, tall);
        // Each progress total equals a file's length, so the files are uploaded unchanged.
        assertTrue(host.totals.contains(wide.length()) && host.totals.contains(tall.length()));
    }

    @Test
    public void tokenIsReusedUntilSixMinutesBeforeItExpires() throws Exception {
        // A 300-second token is already within six minutes (360 s) of expiry, so the next upload
        // must fetch another one.
        AppServer.store().stsSeconds = 300;
        host.pickImages(0);
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        File first = UploadsSide.picture("first.jpg", 40, 30);
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, picked(first));
        assertBatch(0, first);

        AppServer.store().stsSeconds = 3600;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.requestCameraPermission();
        Intent shot = shadowOf(host).getNextStartedActivityForResult().intent;
        // The camera's output is played by writing a picture at the path Host gave the camera; the
        // result carries no data.
        File taken = UploadsSide.picture(new File(host.cameraImagePath), 50, 40);
        shadowOf(host).receiveResult(shot, Activity.RESULT_OK, null);
        assertBatch(1, taken);

        host.pickImages(1);
        File third = UploadsSide.picture("third.jpg", 30, 30);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(third));
        assertBatch(2, third);
        // Two token requests in all: the first, a refetch for the camera shot, and none for the
        // third pick, which reuses the 3600-second token.
        assertEquals(2, AppServer.calls().stream().filter(c -> c.startsWith("POST /api/Oss/getToken")).count());
    }

    @Test
    public void pickThatUploadsNothingClosesTheLoadingDialog() throws Exception {
        host.pickImages(0);
        // No stream is registered for this Uri, so nothing can be read and nothing uploads.
        Intent unreadable = new Intent().setData(android.net.Uri.parse("content://" + UploadsSide.DOCS + "/gone.jpg"));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, unreadable);
        // The dialog is already closed, with no waiting.
        assertFalse(host.progressDialog.isShowing());

        // The server now refuses the alias, and after stop it cannot be reached; both failures
        // must close the dialog.
        AppServer.store().ossAliases.remove("img.feedback");
        pickAndWaitForTheDialogToClose();
        AppServer.stop();
        pickAndWaitForTheDialogToClose();
        // Started again so the server is running as the other tests expect.
        AppServer.start();
        assertTrue(host.batches.isEmpty());
    }

    private void pickAndWaitForTheDialogToClose() throws Exception {
        host.pickImages(0);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                picked(UploadsSide.picture("refused.jpg", 20, 20)));
        // The dialog is up while the upload is under way, which shows each failure really closes
        // it.
        assertTrue(host.progressDialog.isShowing());
        UploadsSide.waitFor("loading dialog closed", () -> !host.progressDialog.isShowing());
    }
}
