/*
 * Exercises photo upload from a Weex page under Robolectric. Each test opens the feedback page
 * from MainActivity and gets the page's event module. The module launches the photo selector with
 * a JSON config and a callback id, and the test answers the picker with a local picture. It then
 * reads the answer delivered to that callback and fetches the uploaded file to compare its bytes.
 * UploadsSide supplies pictures, fetched bytes and page answers, while PageSide starts the app and
 * looks up modules.
 */
package com.braredex.uhouzz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.braredex.uhouzz.weexbase.WeexEventModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A Weex page's photo upload through the "event" module and its host screen (BaseActivity → PhotoUploader). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoUploadTest {
    /**
     * Both fields are set again in openPage before each test.
     */
    private WXPageActivity page;
    private WeexEventModule event;

    @Before
    public void openPage() throws Exception {
        UploadsSide.freshStart();
        MainActivity main = PageSide.startApp();
        WXPageActivity.openPage(main, "feedback", null);
        page = PageSide.follow(main, WXPageActivity.class);
        event = PageSide.module("event", page.wxInstance);
    }

    /** The page asks for a photo with its upload config; the system picker hands back the picture. */
    private void pick(String json, String callbackId, File picture) throws Exception {
        // The selector must start an activity for result. That intent is answered with RESULT_OK
        // and the picture's shared URI as data.
        event.launchPhotoSelector(json, callbackId);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(UploadsSide.shared(picture)));
    }

    @Test
    public void pagePicksPhotosAndEachOssAddressGoesToItsCallback() throws Exception {
        File photo = UploadsSide.picture("live.jpg", 120, 90);
        pick("{\"type\":\"8\"}", "cb", photo);

        Map<?, ?> answer = UploadsSide.pageAnswer();
        // Besides the address, the answer carries the extension and size, which are checked
        // against the local file.
        assertTrue(answer.get("url").toString().contains("/uhouzz-oss/img/live/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadsSide.fetch(answer.get("url")));
        assertEquals("jpg", answer.get("file_extension"));
        assertEquals(photo.length(), answer.get("file_size"));

        File second = UploadsSide.picture("stage.jpg", 100, 80);
        // A second pick under a new callback id checks that each upload's answer reaches its own
        // callback.
        pick("{\"type\":\"8\"}", "cb2", second);
        assertArrayEquals(Files.readAllBytes(second.toPath()), UploadsSide.fetch(UploadsSide.pageAnswer("cb2").get("url")));
    }

    @Test
    public void croppedAndCameraPicturesComeBackToTheUploader() throws Exception {
        pick("{\"type\":\"2\",\"canEdit\":true}", "cb", UploadsSide.picture("square.jpg", 300, 300));
        // Cropping is driven explicitly. The fetched image must be 300 by 150, which is half the
        // height of the 300-square source.
        UploadsSide.crop(page);
        Map<?, ?> cropped = UploadsSide.pageAnswer();
        assertTrue(cropped.get("url").toString().contains("/img/feedback/"));
        assertArrayEquals(new int[]{300, 150}, UploadsSide.size(UploadsSide.fetch(cropped.get("url"))));

        // The camera path is separate from the picker. prepareCapture must start an image-capture
        // intent, and the test writes the picture to the file named in that intent before the
        // result comes back.
        page.photoUtils.prepareCapture();
        Intent shot = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        File taken = UploadsSide.picture(UploadsSide.cameraFile(shot), 80, 60);
        // The result carries null data, so the upload must come from the file named in the capture
        // intent.
        shadowOf(page).receiveResult(shot, Activity.RESULT_OK, null);
        assertArrayEquals(Files.readAllBytes(taken.toPath()), UploadsSide.fetch(UploadsSide.pageAnswer().get("url")));
    }
}
