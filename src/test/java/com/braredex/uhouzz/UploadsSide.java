/*
 * Plays everything outside the app for the upload tests: it resets the app and the AppServer,
 * makes pictures on disk and shares them as content Uris of DOCS, plays uCrop's screen, and reads
 * the answers the Weex bridge delivered to a page. freshStart must run before a test opens its
 * screen, since it registers the Documents provider and clears the state earlier tests left
 * behind. shared registers a file's bytes with the resolver and Documents answers the display-name
 * query for the same Uri, so a pick of such a Uri reads both the file's name and its contents.
 */
package com.braredex.uhouzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.ucrop.UCropActivity;

import org.apache.weex.bridge.WXBridgeManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** What the upload tests play: the server (stubs/server), pictures and shared files the user picks, the page's side. */
public class UploadsSide {
    public static final String DOCS = "test.documents";

    /** A fresh install talking to a fresh server; picked files are served as content Uris of DOCS. */
    public static void freshStart() {
        SPUtils.getInstance().clear();
        AppServer.start();
        AppServer.reset();
        // Empties the list of answers the bridge delivered, which pageAnswer consumes.
        WXBridgeManager.getInstance().delivered.clear();
        // Needed so the display-name query on a picked Uri reaches Documents.
        Robolectric.setupContentProvider(Documents.class, DOCS);
        // androidx FileProvider keeps each authority's roots in a static map; each test has other dirs
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Same polling as ServerJobsTest, up to 500 rounds of 20 ms, but it runs the looper once more
     * and checks again after the loop, so work done in the last round still counts.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** Plays uCrop's screen as the app opened it (request 69): confirm the crop and hand the result back. */
    public static void crop(Activity from) {
        ShadowActivity.IntentForResult open = shadowOf(from).getNextStartedActivityForResult();
        // 69 is the request code the app opens uCrop with; any other start fails here.
        assertEquals(69, open.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, open.intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the crop layout's root is clicked as the confirm control, so a
        // change in that layout's child order breaks this.
        screen.getChildAt(1).performClick();
        // The crop screen's result is handed back to the screen that opened it.
        shadowOf(from).receiveResult(open.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The page's side: the data of the next answer, which must be to callback "cb". */
    public static Map<?, ?> pageAnswer() {
        return pageAnswer("cb");
    }

    public static Map<?, ?> pageAnswer(String callback) {
        waitFor("page answered", () -> !WXBridgeManager.getInstance().delivered.isEmpty());
        // The oldest answer is taken first; index 1 holds the callback id and index 2 the data
        // map.
        Object[] call = WXBridgeManager.getInstance().delivered.remove(0);
        assertEquals(callback, call[1]);
        return (Map<?, ?>) call[2];
    }

    /** The object as a browser gets it from the address the app built (the server speaks plain http). */
    public static byte[] fetch(Object url) throws Exception {
        // Accepts any object, such as a url taken from a page answer map.
        try (InputStream in = new URL(String.valueOf(url).replaceFirst("^https:", "http:")).openStream()) {
            return in.readAllBytes();
        }
    }

    public static int[] size(byte[] picture) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read: no bitmap is returned, and outWidth and
        // outHeight are filled in.
        BitmapFactory.decodeByteArray(picture, 0, picture.length, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    /** A JPEG of w x h written where a camera or gallery would keep it. */
    public static File picture(File file, int w, int h) throws Exception {
        // Creates the parent folders, such as "gallery" or the camera's folder, if they are
        // missing.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // An opaque fill colour worked out from the size; 160 by 120 gives 160 * 7919 + 120 =
        // 1267160 below the alpha bits.
        b.eraseColor(0xff000000 | (w * 7919 + h));
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static File picture(String name, int w, int h) throws Exception {
        // Written under the app's files dir in "gallery".
        return picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery/" + name), w, h);
    }

    /** Where a camera writes for a capture intent: its EXTRA_OUTPUT FileProvider Uri (root "external_files"). */
    public static File cameraFile(Intent shot) {
        // The Uri path starts with "/external_files/"; that prefix is stripped and the rest is
        // resolved under the external files dir, so "/external_files/Pictures/a.jpg" becomes
        // <external files>/Pictures/a.jpg.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                output.getPath().replaceFirst("^/external_files/", ""));
    }

    /** The content Uri a picker hands back for a file it shares (readable through the app's resolver). */
    public static Uri shared(File file) throws Exception {
        Uri uri = Uri.parse("content://" + DOCS + "/" + file.getName());
        // The bytes are read once here, and every open gets a new stream over them, so later
        // writes to the file are not seen.
        byte[] bytes = Files.readAllBytes(file.toPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** A documents provider's answer to the display-name query; the bytes come from shared(). */
    public static class Documents extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with DISPLAY_NAME set to the Uri's last segment, the file name given in
            // shared; the projection asked for is ignored.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
