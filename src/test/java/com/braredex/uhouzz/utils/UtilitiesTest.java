/*
 * Robolectric tests for the helpers in the utils package. They cover phone-number links and their
 * call-or-copy dialog, image URL styling and resizing, image preloading from a loopback HTTP
 * server, the shared click debounce, field reflection, time parsing, download failure reporting,
 * and the stored update package offered at start-up. Each test starts with cleared preferences and
 * a fresh plain Activity from open(). idle() runs everything queued on the main looper, and
 * waitFor repeats it with sleeps for work that finishes off the main thread.
 */
package com.braredex.uhouzz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.dialog.MultiChoiceDialog;
import com.evnora.activity.MediaScreensTest;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;
import events.AppEvent;

import callback.ImageLoadCallback;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * A bare Activity, rebuilt before each test. It serves as the Context for the helpers and as
     * the source of started intents and toasts.
     */
    private Activity page;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void open() {
        SPUtils.getInstance().clear();
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void choose(int row) {
        // A span click is expected to show a MultiChoiceDialog with three rows. In the phone test,
        // row 0 dials and row 1 copies.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MultiChoiceDialog);
        // The rows are the children of the first view in the dialog's content frame.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(row).performClick();
        // Drains the looper so that the work a row click posts has run before the caller asserts.
        idle();
    }

    @Test
    public void phoneNumbersBecomeLinksThatCallOrCopy() {
        // The text holds two digit runs, yet exactly one span is expected, covering 010-12345678.
        SpannableStringBuilder text = new SpannableStringBuilder("Tel 010-12345678, code 123456");
        PhoneLinkUtils.PhoneNumberSpan[] spans = PhoneLinkUtils.linkifyPhoneNumbers(page, text)
                .getSpans(0, text.length(), PhoneLinkUtils.PhoneNumberSpan.class);
        assertEquals(1, spans.length);
        assertEquals("010-12345678", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // Row 1 copies the number exactly as written to the clipboard and shows copy_success.
        spans[0].onClick(new TextView(page));
        choose(1);
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("010-12345678", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // The SIM is set ready before row 0 is chosen. Row 0 then starts ACTION_DIAL with a tel:
        // URI that keeps the separator.
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        spans[0].onClick(new TextView(page));
        choose(0);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());
    }

    @Test
    public void imageUrlsGetTheirStyleAndResizeOnlyOnTheImageHost() {
        ImageUrlHelper urls = ImageUrlHelper.getInstance();
        String img = "https://" + ImageUrlHelper.IMAGE_HOST + "/a.jpg";
        // Indexed by style number: styles 0 to 6 append these suffixes, and 7 appends nothing.
        String[] suffixes = {ImageUrlHelper.STYLE_SUFFIX_AVATAR, ImageUrlHelper.STYLE_SUFFIX_NOTE_ITEM,
                ImageUrlHelper.STYLE_SUFFIX_HOME_TOP, ImageUrlHelper.STYLE_SUFFIX_HOUSE_AROUND,
                ImageUrlHelper.STYLE_SUFFIX_HOME_ITEM, ImageUrlHelper.STYLE_SUFFIX_HOUSE_LIST,
                ImageUrlHelper.STYLE_SUFFIX_AUTO_ORIENT_WEBP, ""};
        for (int style = 0; style <= 7; style++) {
            assertEquals(img + suffixes[style], urls.applyStyle(img, style));
        }
        // A URL on any other host comes back unchanged, and null becomes the empty string.
        assertEquals("https://other.example/a.jpg", urls.applyStyle("https://other.example/a.jpg", 0));
        assertEquals("", urls.applyStyle(null, 0));

        // RESIZE_FILL appends an x-oss-process query with m_fill, the height, then the width, and
        // webp format; for example, h=200 and w=300 give h_200,w_300/format,webp.
        // RESIZE_HEIGHT_ONLY keeps only h_200, and RESIZE_ORIGINAL leaves the URL as it is.
        assertEquals(img + "?x-oss-process=image/resize,m_fill,h_200,w_300/format,webp", urls.resizeUrl(img, 200, 300, ImageUrlHelper.RESIZE_FILL));
        assertEquals(img + "?x-oss-process=image/resize,h_200", urls.resizeUrl(img, 200, 300, ImageUrlHelper.RESIZE_HEIGHT_ONLY));
        assertEquals(img, urls.resizeUrl(img, 200, 300, ImageUrlHelper.RESIZE_ORIGINAL));
        assertEquals("https://other.example/a.jpg", urls.resizeUrl("https://other.example/a.jpg", 200, 300, ImageUrlHelper.RESIZE_FILL));
        assertEquals("", urls.resizeUrl(null, 200, 300, ImageUrlHelper.RESIZE_FILL));
    }

    @Test
    public void preloadImageHandsBackTheCachedFileOrFails() throws Exception {
        // Serves the app's own default image, so the length of the cached file can be compared
        // with the bytes sent.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable-nodpi/image_default.png").toPath());
        // Port 0 lets the system choose a free loopback port, and backlog 0 takes the system
        // default.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /a.png is mapped. /missing.png gets the server's 404, which drives the fail case.
        host.createContext("/a.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        host.start();
        // Both callbacks append to one list, so its order and size show which outcome each call
        // produced.
        List<Object> results = new ArrayList<>();
        ImageLoadCallback callback = new ImageLoadCallback() {
            @Override
            public void onSuccess(File file) {
                results.add(file);
            }

            @Override
            public void fail() {
                results.add("fail");
            }
        };
        try {
            String base = "http://127.0.0.1:" + host.getAddress().getPort();
            // Each preload is awaited before the next starts, so index 0 holds the success and
            // index 1 the failure.
            ImageUrlHelper.preloadImage(page, base + "/a.png", callback);
            waitFor(results, 1);
            assertEquals(png.length, ((File) results.get(0)).length());
            ImageUrlHelper.preloadImage(page, base + "/missing.png", callback);
            waitFor(results, 2);
            assertEquals("fail", results.get(1));
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when an assertion
            // fails.
            host.stop(0);
        }
    }

    private static void waitFor(List<Object> results, int size) throws InterruptedException {
        // Polls up to 300 times, 20 ms apart (about 6 seconds), running main-looper work each
        // time, until the list reaches size. The final assert also catches extra entries.
        for (int i = 0; i < 300 && results.size() < size; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(size, results.size());
    }

    @Test
    public void debouncedClicksShareOneSecondAcrossViews() throws InterruptedException {
        List<View> clicked = new ArrayList<>();
        DebouncedClickListener a = debounced(clicked);
        DebouncedClickListener b = debounced(clicked);
        View one = new View(page);
        View two = new View(page);
        // lastClickTime is static and shared by every DebouncedClickListener. It is reset to 0 so
        // the first click passes no matter what earlier tests left behind.
        ReflectionHelpers.setStaticField(DebouncedClickListener.class, "lastClickTime", 0L);
        a.onClick(one);
        // A second click on the same listener, and a click on another listener and view, both fall
        // inside MIN_CLICK_DELAY_TIME of the first, so both are dropped: the time window is
        // shared.
        a.onClick(one);
        b.onClick(two);
        assertEquals(List.of(one), clicked);
        // After the full delay has passed, a click gets through again.
        Thread.sleep(DebouncedClickListener.MIN_CLICK_DELAY_TIME);
        b.onClick(two);
        assertEquals(List.of(one, two), clicked);
    }

    private static DebouncedClickListener debounced(List<View> clicked) {
        return new DebouncedClickListener() {
            @Override
            public void onMultiClick(View v) {
                clicked.add(v);
            }
        };
    }

    /**
     * A field declared only on the superclass, used to check whether getFieldValue looks upward.
     */
    static class Base {
        private final String inherited = "base";
    }

    static class Child extends Base {
        private final String own = "child";
    }

    @Test
    public void reflectReadsOnlyTheClassOwnFieldsAndTimesParse() {
        // Reads a private field declared on the object's own class. An inherited name or an
        // unknown name gives null rather than an exception.
        assertEquals("child", ReflectUtils.getFieldValue(new Child(), "own"));
        assertNull(ReflectUtils.getFieldValue(new Child(), "inherited"));
        assertNull(ReflectUtils.getFieldValue(new Child(), "missing"));

        // Hours, minutes and seconds with a comma before the milliseconds: 1*3600 + 2*60 + 3 + 0.5
        // = 3723.5.
        assertEquals(3723.5, TimeUtils.timeToSeconds("01:02:03,500"), 1e-9);
        // A leading space is accepted, and the minutes:seconds.millis form also parses: 4 + 0.250
        // = 4.25.
        assertEquals(4.25, TimeUtils.timeToSeconds(" 00:04.250"), 1e-9);
        // The SSS pattern prints the millisecond part of 1234 ms, which is 234.
        assertEquals("234", TimeUtils.formatTime(1234, "SSS"));
    }

    @Test
    public void downloadReportsFailureOnceForItsOwnId() {
        List<String> outcome = new ArrayList<>();
        // Only onSuccess and onFailure record, so the list shows which completion was reported and
        // how many times.
        DownloadHelper helper = new DownloadHelper(page, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                outcome.add(filePath);
            }

            @Override
            public void onFailure() {
                outcome.add("failed");
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Nothing serves loopback port 1. The outcome comes from the status the test sets on the
        // request below.
        helper.download(page, "http://127.0.0.1:1/subs/x.vtt", "x.vtt");
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        // The helper's request is the only one queued in this test, so the first row gives its id.
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        // Marks the helper's request failed in the shadow, so the helper's completion check reads
        // STATUS_FAILED.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        Intent other = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100);
        Intent own = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // A completion for another id comes first, then two for the helper's own id. Exactly one
        // failure is expected, so foreign ids are ignored and the helper's own id is reported only
        // once.
        for (Intent done : List.of(other, own, own)) {
            page.sendBroadcast(done);
            idle();
        }
        assertEquals(List.of("failed"), outcome);
    }

    @Test
    public void startOffersTheStoredUpdateAndDropsAnApkThatIsNotNewer() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
        // Three bytes that are not a real package, with no archive info registered for them before
        // the first start.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        SPUtils.getInstance().put("update_apk_path", apk.getPath());
        // initialized is static, so it is reset to make initApp run again with the stored path in
        // place.
        ReflectionHelpers.setStaticField(AppBootstrap.class, "initialized", false);
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the Intent the splash screen started, following the app's
        // start-up path.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();

        MaterialDialog update = null;
        // Keeps the last MaterialDialog shown, which is expected to be the update prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) {
                update = (MaterialDialog) d;
            }
        }
        assertEquals(main.getString(R.string.str_update_version_tips), update.getContentView().getText().toString());
        // not a newer package: not installed, record and file removed
        assertFalse(apk.exists());
        assertEquals("", SPUtils.getInstance().getString("update_apk_path", ""));

        // Clears the start-up intents so the next one read is the intent the OK button starts.
        shadowOf(main).clearNextStartedActivities();
        update.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // With the stored package dropped, OK opens the market listing for this app's package
        // name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // a newer package stored later: the version check every screen runs on AppEvent offers it, OK installs it
        MediaScreensTest.freshFileProvider();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo newer = new PackageInfo();
        newer.packageName = main.getPackageName();
        // A versionCode one above the app's own makes the stored archive newer.
        newer.versionCode = AppConfig.appVersionCode + 1;
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getPath(), newer);
        SPUtils.getInstance().put("update_apk_path", apk.getPath());
        // Posting AppEvent sets off the version check, which finds the newly stored path.
        EventBus.getDefault().post(new AppEvent());
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // OK now starts a VIEW intent with the package-archive type. The file is exposed as a
        // content URI through the app's FileProvider under its cache path.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.braredex.uhouzzdis.fileProvider/cache/update.apk", install.getDataString());
    }
}
