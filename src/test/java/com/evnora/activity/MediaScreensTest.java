/*
 * Opens the evaluate page, places two upload grids on it tagged 7 and 8, and drives the flows that
 * start from grid 7's add tile: picking pictures, then editing and cropping them, picking a video
 * and previewing it, and taking a photo with the camera. Each flow plays the other screens with
 * Robolectric: it reads the intent an activity started, builds the next activity from it, and
 * feeds results back with receiveResult. The helpers freshFileProvider, idle, media and writeJpeg
 * are static so PhotoAlbumFragmentTest reuses them. Every flow ends by checking that the items
 * landed in grid 7 and that grid 8 stayed empty.
 */
package com.evnora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.ucrop.UCropActivity;
import com.braredex.uhouzz.utils.DebouncedClickListener;
import com.braredex.uhouzz.views.MyJzvdStd;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The upload grid a Weex page places (its registered component, tagged as the page tags it) opens the picker and
 * the camera from its add tile; what comes back lands in the grid whose tag matches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {
    /**
     * The media uris and the camera's output Uri both use this authority, and the camera test
     * asserts it.
     */
    static final String AUTHORITY = "com.braredex.uhouzzdis.fileProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private WXPageActivity page;
    /**
     * The grid whose tag never matches; it stays empty in every test, which shows results are
     * routed by tag.
     */
    private UploadImageVideo other;
    private UploadImageVideo grid;
    /**
     * gridTag is the component and grid its host view: props are set on the component, items are
     * read from the view.
     */
    private WeexUploadImageVideo gridTag;

    @Before
    public void openPageWithTwoUploadGrids() throws Exception {
        // Cleared before the app starts so FileProvider reads its roots again for this test's data
        // dir.
        freshFileProvider();
        MainActivity main = PageSide.startApp();
        WXPageActivity.openPage(main, "evaluate", null);
        page = PageSide.follow(main, WXPageActivity.class);
        // Grid 8 is made before grid 7, so finding items in grid 7 shows they were routed by tag,
        // not to the first grid made.
        other = grid("8").getHostView();
        gridTag = grid("7");
        grid = gridTag.getHostView();
    }

    /** The page's upload grid tag, as the registered component makes it, with its tagIndex. */
    private WeexUploadImageVideo grid(String tag) throws Exception {
        WeexUploadImageVideo component = PageSide.component("uploadImageVideo", page.wxInstance, PageSide.weexRoot(page), Map.of("tagIndex", tag));
        // Runs the work the component posted while being created before a test uses it.
        idle();
        return component;
    }

    /** FileProvider keeps each authority's roots in a static map; each test has its own data dir. */
    public static void freshFileProvider() throws Exception {
        // sCache is a private static field, reached by reflection and cleared in place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        // Runs main-looper tasks due within 2 seconds of looper time; the tests call it after
        // every step that posts work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A small JPEG (or a few bytes named .mp4) shared as the system picker shares media: a content Uri whose
     * type the provider answers. Its bytes are handed to the resolver directly: this JVM does not open
     * java.io to Robolectric, which then can't close a provider's file descriptor.
     */
    public static Uri media(Context context, String name) throws Exception {
        // Files go under cacheDir/gallery, which must be one of the provider's roots or
        // getUriForFile throws.
        File file = new File(context.getCacheDir(), "gallery/" + name);
        file.getParentFile().mkdirs();
        // A name ending in .mp4 still gets JPEG bytes; the type the provider answers comes from
        // the name.
        writeJpeg(new FileOutputStream(file));
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        // Each open reads the file afresh, so the uri can be read more than once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    public static void writeJpeg(OutputStream out) throws Exception {
        // The picture is 40 by 30; the crop and camera tests check these sizes on the files that
        // come back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // The stream is always closed here, including the fresh FileOutputStream callers pass in.
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /** Taps the grid's add tile and the menu entry. */
    private void menu(UploadImageVideo target, int entry) {
        // The add tile is the grid's last child; tapping its itemContent opens the menu dialog.
        target.getChildAt(target.getChildCount() - 1).findViewById(R.id.itemContent).performClick();
        // The tests use entry 0 for pictures, 1 for the camera and 2 for a video.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(entry);
        idle();
    }

    /** Starts the activity the app started (turning it while the system picker shows) and plays the picker's answer. */
    private PhotoPickerActivity pick(Intent toPicker, boolean rotate, Uri... uris) {
        // setup takes the picker through resume, by which point it has asked for the system
        // picker; that request is read from this first instance.
        ActivityController<PhotoPickerActivity> controller = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.getAction());
        // The maxCount the app passed must reach the system picker as its limit.
        assertEquals(toPicker.getIntExtra("maxCount", 0), request.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1));
        // recreate turns the screen; the recreated picker must not start the system picker again,
        // which notAskedAgain checks.
        PhotoPickerActivity picker = rotate ? controller.recreate().get() : controller.get();
        notAskedAgain(picker, MediaStore.ACTION_PICK_IMAGES);
        Intent answer = new Intent();
        // Several uris go into one ClipData, the first as its primary item, as the system picker
        // returns several picks.
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        answer.setClipData(clip);
        // The answer goes to the instance in use, after turning the recreated one, matched by the
        // original request's intent.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
        assertTrue(picker.isFinishing());
        return picker;
    }

    /** The screen (turned or not) started no second activity with this action. */
    private static void notAskedAgain(Activity screen, String action) {
        ShadowActivity.IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
        // Passes when nothing more was started for a result or when the next such start has
        // another action.
        assertTrue(again == null || !action.equals(again.intent.getAction()));
    }

    /**
     * Items whose showType is 1 are skipped; the tests count only the rest, and an empty grid
     * gives an empty list.
     */
    private List<MediaItem> shown(UploadImageVideo view) {
        List<MediaItem> items = new ArrayList<>();
        for (MediaItem item : view.adapter.getMediaList()) {
            if (item.showType != 1) {
                items.add(item);
            }
        }
        return items;
    }

    @Test
    public void pickedPicturesAreEditedCroppedAndHandedToTheMatchingGrid() throws Exception {
        pickEditCrop(false);
    }

    @Test
    public void turnedPickerAndEditorPickOnceAndCropThePageShown() throws Exception {
        pickEditCrop(true);
    }

    private void pickEditCrop(boolean rotate) throws Exception {
        // maxUploadCount 9 is set on the component and must reach the picker intent as maxCount.
        PageSide.setProp(gridTag, "uploadConfig", "{\"maxUploadCount\":9}");
        menu(grid, 0);
        Intent toPicker = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(9, toPicker.getIntExtra("maxCount", 0));
        // tagIndex travels with the intent so the result can find grid 7 again.
        assertEquals("7", toPicker.getStringExtra("tagIndex"));

        PhotoPickerActivity picker = pick(toPicker, rotate, media(app, "a.jpg"), media(app, "b.jpg"));
        Intent toEdit = shadowOf(picker).getNextStartedActivity();
        ActivityController<EditListPicActivity> controller = Robolectric.buildActivity(EditListPicActivity.class, toEdit).setup();
        EditListPicActivity edit = controller.get();
        idle();
        TextView position = edit.findViewById(R.id.tv_position);
        // The editor opens on the first of the two picked pictures.
        assertEquals("1/2", position.getText().toString());

        // The tabs sit in the tab layout's first child; tapping the second moves the editor to
        // picture two.
        LinearLayout tabs = (LinearLayout) ((ViewGroup) edit.findViewById(R.id.shop_details_tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idle();
        if (rotate) {
            // The recreated editor must keep picture two, so position is read again from its new
            // view.
            edit = controller.recreate().get();
            idle();
            position = edit.findViewById(R.id.tv_position);
        }
        assertEquals("2/2", position.getText().toString());
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.viewPager)).getCurrentItem());

        // The crop button ignores taps within MIN_CLICK_DELAY_TIME of the last one on any debounced view. Its
        // static stamp reads the wall clock, which the looper's clock does not move: wait out what is left of it.
        long lastClick = ReflectionHelpers.getStaticField(DebouncedClickListener.class, "lastClickTime");
        while (System.currentTimeMillis() - lastClick < DebouncedClickListener.MIN_CLICK_DELAY_TIME) {
            Thread.sleep(10);
        }
        // ll_resize opens the cropper for the picture now shown, the second.
        edit.findViewById(R.id.ll_resize).performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(69, toCrop.requestCode);
        // The cropper is built from the intent the editor sent; the test taps the second child of
        // the first view in its content to finish the crop.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        ViewGroup cropRoot = (ViewGroup) crop.findViewById(android.R.id.content);
        ((Button) ((ViewGroup) cropRoot.getChildAt(0)).getChildAt(1)).performClick();
        // The cropper's own result code and intent are handed back to the editor as its activity
        // result.
        shadowOf(edit).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();

        // Next in the editor hands both pictures to the grid tagged 7 and finishes.
        edit.findViewById(R.id.tv_next).performClick();
        idle();
        assertTrue(edit.isFinishing());
        List<MediaItem> items = shown(grid);
        assertEquals(2, items.size());
        // Only the second picture was cropped, so the first has no cropPath.
        assertNull(items.get(0).cropPath);
        byte[] cropped = Files.readAllBytes(new File(items.get(1).cropPath).toPath());
        // The cropped file decodes to the source's 30-pixel height, so the crop kept the whole
        // frame.
        assertEquals(30, BitmapFactory.decodeByteArray(cropped, 0, cropped.length).getHeight());
        assertTrue(shown(other).isEmpty());
    }

    @Test
    public void aPickedVideoGoesStraightToTheGridAndPreviews() throws Exception {
        // With video allowed and a limit of 1, the third menu entry opens the picker with maxCount
        // 1.
        PageSide.setProp(gridTag, "uploadConfig", "{\"video\":true,\"maxUploadCount\":1}");
        menu(grid, 2);
        Intent toPicker = shadowOf(page).getNextStartedActivity();
        assertEquals(1, toPicker.getIntExtra("maxCount", 0));

        // The video skips the editor and reaches the grid straight from the picker.
        pick(toPicker, false, media(app, "clip.mp4"));
        List<MediaItem> items = shown(grid);
        assertEquals(1, items.size());
        assertTrue(items.get(0).isVideo);
        assertTrue(shown(other).isEmpty());

        // Tapping the item's image opens the video preview from the page.
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        Intent toPreview = shadowOf(page).getNextStartedActivity();
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, toPreview).setup().get();
        MyJzvdStd video = preview.findViewById(R.id.video);
        assertEquals(items.get(0).path, video.jzDataSource.getCurrentUrl());
        // The preview plays the item's own path with its bottom controls hidden.
        assertEquals(View.GONE, video.bottomContainer.getVisibility());
        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPhotoTakenWithTheCameraGoesToTheMatchingGrid() throws Exception {
        takePhoto(false);
    }

    @Test
    public void aCameraScreenTurnedWhileShootingKeepsItsPhoto() throws Exception {
        takePhoto(true);
    }

    /** The right is taken back after the menu asked for it; the camera screen asks again and is refused. */
    @Test
    public void aCameraRefusedOnTheCameraScreenClosesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu(grid, 1);
        // Revoked after the menu has passed its check and before the camera screen starts.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoCameraActivity camera = Robolectric.buildActivity(PhotoCameraActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The camera screen's next start for a result is its own request for the right; with the
        // right still denied, any answer must close the screen.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
    }

    private void takePhoto(boolean rotate) throws Exception {
        // Granted first so the tap leads straight to the camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu(grid, 1);
        Intent toCamera = shadowOf(page).getNextStartedActivity();
        ActivityController<PhotoCameraActivity> controller = Robolectric.buildActivity(PhotoCameraActivity.class, toCamera).setup();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture writes to the Uri given in EXTRA_OUTPUT, which must come from the app's
        // provider.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());
        // The test writes the photo as a camera app would, straight into cacheDir under the Uri's
        // last path segment, where the item's path is later expected.
        writeJpeg(new FileOutputStream(new File(app.getCacheDir(), output.getLastPathSegment())));
        // Turning comes after the photo is written, so the recreated screen must still know its
        // output file.
        PhotoCameraActivity camera = rotate ? controller.recreate().get() : controller.get();
        notAskedAgain(camera, MediaStore.ACTION_IMAGE_CAPTURE);
        // RESULT_OK with no data is how a capture that wrote to EXTRA_OUTPUT answers.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();

        assertTrue(camera.isFinishing());
        List<MediaItem> items = shown(grid);
        assertEquals(1, items.size());
        assertTrue(items.get(0).isTakePhoto);
        assertEquals(app.getCacheDir(), new File(items.get(0).path).getParentFile());
        byte[] photo = Files.readAllBytes(new File(items.get(0).path).toPath());
        // Width 40 matches writeJpeg, so the item points at the file written above.
        assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        assertTrue(shown(other).isEmpty());
    }
}
