package com.braredex.uhouzz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.braredex.uhouzz.weexbase.WXPageActivity;

import org.apache.weex.bridge.SimpleJSCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A Weex page's photo upload through its host screen (BaseActivity → PhotoUploader); the test plays the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoUploadTest {
    private BaseActivity page;

    @Before
    public void openPage() {
        UploadsSide.freshStart();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WXPageActivity.class)
                .setData(Uri.parse(WXPageActivity.DIST_JS_PREFIX + "feedback.js"));
        page = Robolectric.buildActivity(WXPageActivity.class, open).setup().get();
        page.setPhotoCallback(new SimpleJSCallback("page", "cb"), "cb", "page");
    }

    private void pick(File picture) throws Exception {
        page.launchPhotoSelector();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(UploadsSide.shared(picture)));
    }

    @Test
    public void pagePicksPhotosAndEachOssAddressGoesToItsCallback() throws Exception {
        page.setPhotoJson("{\"type\":\"8\"}");
        File photo = UploadsSide.picture("live.jpg", 120, 90);
        pick(photo);

        Map<?, ?> answer = UploadsSide.pageAnswer();
        assertTrue(answer.get("url").toString().contains("/uhouzz-oss/img/live/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadsSide.fetch(answer.get("url")));
        assertEquals("jpg", answer.get("file_extension"));
        assertEquals(photo.length(), answer.get("file_size"));

        page.setPhotoCallback(new SimpleJSCallback("page", "cb2"), "cb2", "page");
        page.setPhotoJson("{\"type\":\"8\"}");
        File second = UploadsSide.picture("stage.jpg", 100, 80);
        pick(second);
        assertArrayEquals(Files.readAllBytes(second.toPath()), UploadsSide.fetch(UploadsSide.pageAnswer("cb2").get("url")));
    }

    @Test
    public void croppedAndCameraPicturesComeBackToTheUploader() throws Exception {
        page.setPhotoJson("{\"type\":\"2\",\"canEdit\":true}");
        pick(UploadsSide.picture("square.jpg", 300, 300));
        UploadsSide.crop(page);
        Map<?, ?> cropped = UploadsSide.pageAnswer();
        assertTrue(cropped.get("url").toString().contains("/img/feedback/"));
        assertArrayEquals(new int[]{300, 150}, UploadsSide.size(UploadsSide.fetch(cropped.get("url"))));

        page.photoUtils.prepareCapture();
        Intent shot = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        File taken = UploadsSide.picture(UploadsSide.cameraFile(shot), 80, 60);
        shadowOf(page).receiveResult(shot, Activity.RESULT_OK, null);
        assertArrayEquals(Files.readAllBytes(taken.toPath()), UploadsSide.fetch(UploadsSide.pageAnswer().get("url")));
    }
}
