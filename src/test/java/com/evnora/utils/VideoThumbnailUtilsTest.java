/*
 * Checks VideoThumbnailUtils.createVideoThumbnailPath against Robolectric's metadata retriever
 * shadow. video() writes a small file to the cache dir and registers, under its path, a duration,
 * a frame size and one red frame at a chosen time; fetch() runs the call and idles the main looper
 * until a callback answers. Native graphics mode gives real bitmaps, so the saved cover can be
 * decoded and its pixels read. A frame placed at 100 ms yields a filled-in item with a cover under
 * the external files cover folder, and a frame placed only at 0 yields fail.
 */
package com.evnora.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evnora.data.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The cover of a picked video: its frame at 100 ms, saved under cover/, with duration and size filled in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoThumbnailUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MediaItem video(String name, long frameAtUs) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The bytes only make the file exist; the shadow answers every query by the path string
        // passed to addMetadata and addFrame.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Metadata values are strings: "3000" is expected back as a duration of 3000, and "64" and
        // "48" as the video width and height.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The time is in microseconds, so 100_000 puts the frame at 100 ms and 0 puts it at the
        // very start.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), frameAtUs, frame);
        MediaItem item = new MediaItem();
        item.path = file.getPath();
        item.isVideo = true;
        return item;
    }

    /** Runs the fetch and waits for its answer: the item on success, "fail" on failure. */
    static List<Object> fetch(Application app, MediaItem item) throws InterruptedException {
        List<Object> answer = new ArrayList<>();
        VideoThumbnailUtils.createVideoThumbnailPath(app, item, new VideoThumbnailUtils.ThumbnailPathCallback() {
            @Override
            public void success(MediaItem media) {
                answer.add(media);
            }

            @Override
            public void fail() {
                answer.add("fail");
            }
        });
        for (int i = 0; i < 500 && answer.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void coverIsTheFrameAt100msSavedUnderCover() throws Exception {
        MediaItem item = video("clip.mp4", 100_000);
        List<Object> answer = fetch(app, item);

        assertEquals(1, answer.size());
        // The callback hands back the same object it was given, with its fields filled in place.
        assertEquals(item, answer.get(0));
        assertEquals(3000, item.duration);
        assertEquals(64, item.videoWidth);
        assertEquals(48, item.videoHeight);
        File cover = new File(item.videoThumbPath);
        // The cover is written into a cover folder under the app's external files dir.
        assertEquals(new File(app.getExternalFilesDir(null), "cover"), cover.getParentFile());
        byte[] jpeg = Files.readAllBytes(cover.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
        // The center pixel of the 64 by 48 frame is checked for a high red channel rather than
        // exactly 255, since the cover is saved as a lossy JPEG.
        assertTrue(Color.red(saved.getPixel(32, 24)) > 200);
    }

    @Test
    public void aVideoWithoutAFrameAt100msFails() throws Exception {
        // The only frame sits at 0 and none at 100 ms, so the fetch fails and videoThumbPath keeps
        // its null.
        MediaItem item = video("still.mp4", 0);
        assertEquals("fail", fetch(app, item).get(0));
        assertEquals(null, item.videoThumbPath);
    }
}
