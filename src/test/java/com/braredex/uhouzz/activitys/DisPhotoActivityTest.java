/*
 * Robolectric tests of DisPhotoActivity as a Weex page launches it through the "event" module.
 * Cases cover a gallery pick with a crop, a camera shot sent unchanged, a cancelled pick, a
 * refused camera, and a rebuild while the camera is open. setUp resets the upload state, starts
 * the app and opens the "apply" Weex page. Each test gets the launching intent from the page
 * helper and builds the photo activity from it. Robolectric shadows then feed it results for the
 * activities it started, and the test checks the map the page's callback received and the bytes
 * fetched from its url.
 */
package com.braredex.uhouzz.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.braredex.uhouzz.UploadsSide;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.model.bean.UserBaseInforBean;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.braredex.uhouzz.weexbase.WeexEventModule;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.Map;

import stubserver.AppServer;

/** The Weex photo page as a page opens it through the "event" module; type "look_photo" for the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DisPhotoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WXPageActivity page;

    @Before
    public void setUp() throws Exception {
        UploadsSide.freshStart();
        MainActivity main = PageSide.startApp();
        WXPageActivity.openPage(main, "apply", null);
        // follow picks up the WXPageActivity that openPage started from the main screen; its
        // wxInstance is the page the module acts for.
        page = PageSide.follow(main, WXPageActivity.class);
    }

    /** The page opens the photo page through the "event" module; its callback is "cb". */
    private Intent page(String type, String json) throws Exception {
        PageSide.<WeexEventModule>module("event", page.wxInstance).openDisPhoto(type, json, "cb");
        // Returns the intent the page's activity started, after checking it targets
        // DisPhotoActivity, so each test builds the photo page from exactly what the module sent.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(DisPhotoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void galleryPictureIsCroppedTwoToOneAndItsOssAddressGoesToThePage() throws Exception {
        // look_photo with type 4 and canEdit goes through the gallery and then a crop: the 400 by
        // 300 picture comes out 400 by 200, full width at two to one.
        DisPhotoActivity photo = Robolectric.buildActivity(DisPhotoActivity.class,
                page("look_photo", "{\"type\":\"4\",\"canEdit\":true}")).setup().get();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        Uri room = UploadsSide.shared(UploadsSide.picture("room.jpg", 400, 300));
        // The shared content Uri comes back as the gallery pick's data, as a real picker would
        // return it.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(room));
        UploadsSide.crop(photo);

        Map<?, ?> answer = UploadsSide.pageAnswer();
        assertTrue(answer.get("url").toString().contains("/uhouzz-oss/img/apply/"));
        byte[] uploaded = UploadsSide.fetch(answer.get("url"));
        assertArrayEquals(new int[]{400, 200}, UploadsSide.size(uploaded));
        // file_size is the byte count of the uploaded file, held as a Long in the answer map,
        // hence the cast.
        assertEquals((long) uploaded.length, answer.get("file_size"));
        assertEquals("jpg", answer.get("file_extension"));
        assertTrue(answer.get("url").toString().endsWith(answer.get("relativeurl").toString()));
    }

    @Test
    public void typeFileSendsTheShotAsItIsToTheCertificationUpload() throws Exception {
        // The same token is signed in on the server and in the app; LoginData carries only
        // uhouzz_token, and the empty user info is where the uploaded address lands as picture.
        AppServer.store().signIn("tok-1", "c1");
        ZZApplication.getInstance().setLoginData(new Gson().fromJson("{\"uhouzz_token\":\"tok-1\"}", LoginData.class));
        ZZApplication.getInstance().setUserInfo(new UserBaseInforBean());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DisPhotoActivity photo = Robolectric.buildActivity(DisPhotoActivity.class, page("photo", "{\"type\":\"file\"}")).setup().get();
        Intent shot = shadowOf(photo).getNextStartedActivityForResult().intent;
        // The 64 by 48 picture is written into the file the camera intent names before the result
        // arrives, and its bytes are kept for comparison.
        byte[] taken = Files.readAllBytes(UploadsSide.picture(UploadsSide.cameraFile(shot), 64, 48).toPath());
        // A camera result carries no data, so the activity has to read the file it asked the
        // camera to write.
        shadowOf(photo).receiveResult(shot, Activity.RESULT_OK, null);

        Map<?, ?> answer = UploadsSide.pageAnswer();
        // Type "file" uploads the shot byte for byte, with no crop or resize.
        assertArrayEquals(taken, UploadsSide.fetch(answer.get("url")));
        assertTrue(answer.get("url").toString().contains((CharSequence) answer.get("file_id")));
        assertEquals(answer.get("url"), ZZApplication.getInstance().userInfo.picture);
    }

    @Test
    public void cancelledPickAndRefusedCameraAnswerAnEmptyUrl() throws Exception {
        DisPhotoActivity gallery = Robolectric.buildActivity(DisPhotoActivity.class, page("look_photo", "{\"type\":\"2\"}")).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick still answers the page, with an empty url, and closes the photo page.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", UploadsSide.pageAnswer().get("url"));
        assertTrue(gallery.isFinishing());

        DisPhotoActivity camera = Robolectric.buildActivity(DisPhotoActivity.class, page("photo", "{\"type\":\"2\"}")).setup().get();
        // Without the camera permission the page asks for it first; a denial answers the empty url
        // and finishes as well.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        camera.onRequestPermissionsResult(shadowOf(camera).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", UploadsSide.pageAnswer().get("url"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void recreatedWhileTheCameraIsOpenUploadsTheShotWhenItReturns() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<DisPhotoActivity> controller =
                Robolectric.buildActivity(DisPhotoActivity.class, page("photo", "{\"type\":\"2\"}")).setup();
        Intent shot = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The picture is written while the activity still waits, as if the camera saved it before
        // the rebuild.
        UploadsSide.picture(UploadsSide.cameraFile(shot), 400, 300);

        // After recreate, the new instance must still know the camera's output file, or the upload
        // checked below could not find the shot.
        controller.recreate();
        DisPhotoActivity again = controller.get();
        assertFalse(again.isFinishing());
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);

        Map<?, ?> answer = UploadsSide.pageAnswer();
        // Type 2 from the camera goes to the img/feedback path and keeps the full 400 by 300 size.
        assertTrue(answer.get("url").toString().contains("/uhouzz-oss/img/feedback/"));
        assertArrayEquals(new int[]{400, 300}, UploadsSide.size(UploadsSide.fetch(answer.get("url"))));
        assertTrue(again.isFinishing());
    }
}
