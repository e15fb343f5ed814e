/*
 * Runs the app's server-facing jobs end to end under Robolectric against the local AppServer. Each
 * test first seeds the server's Store and then starts the app through startApp, which runs the
 * bootstrap, then the splash, then the main screen. It then pumps the main looper with waitFor or
 * idleFor until the job's effect shows up on the app object, in the stored preferences or in the
 * server's recorded calls. freshInstall must run before every test: it wipes the preferences, the
 * disk cache and the static flags that a real new process would not keep, and it gives the server
 * an empty Store. The helpers build the inputs the jobs read: a signed-in session, files on disk
 * and an APK that carries a channel.
 */
package com.braredex.uhouzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.dialog.AliBindAuthDialog;
import com.braredex.uhouzz.dialog.PrivacyTipsDialog;
import com.braredex.uhouzz.model.bean.FileBean;
import com.braredex.uhouzz.model.bean.GuangGao;
import com.braredex.uhouzz.model.bean.OssImageBean;
import com.braredex.uhouzz.model.bean.OssVideoBean;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.OssUtils;
import com.evnora.activity.ShortVideoMain2Activity;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.common.WXErrorCode;
import org.apache.weex.common.WXJSExceptionInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import events.HomeTabEvent;
import stubserver.AppServer;
import stubserver.Store;

/** The jobs that talk to the app's server (the replacement in stubs/server), each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The Robolectric application, cast so tests can read the flags, maps and ids the jobs set on
     * it.
     */
    private ZZApplication app;
    /**
     * Set only by startApp; kept so a test can move the main screen through pause, stop, restart
     * and resume.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void freshInstall() {
        // blankj's SPUtils/CacheDiskUtils and these statics outlive a Robolectric test; a real start is a new process
        SPUtils.getInstance().clear();
        // Emptied so the first start has no cached server data; the country test relies on this to
        // see the asset's list before any cached one.
        CacheDiskUtils.getInstance().clear();
        // Cleared so each test's initApp runs as on a first start; the country test repeats this
        // reset before its second start.
        ReflectionHelpers.setStaticField(AppBootstrap.class, "initialized", false);
        // The channel reader's cached value is dropped so the channel comes from whatever APK the
        // current test installs.
        ReflectionHelpers.setStaticField(com.tencent.vasdolly.helper.ChannelReaderUtil.class, "cache", null);
        // start, then reset: every test talks to a running server whose Store holds only what that
        // test puts in.
        AppServer.start();
        AppServer.reset();
        app = (ZZApplication) RuntimeEnvironment.getApplication();
    }

    /** Consent already given: the app initialises as ZZApplication.onCreate does, then the launcher opens the main screen. */
    private MainActivity startApp() {
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(app);
        // setup runs create, start and resume; the intent the splash then starts is reused, so the
        // main screen opens with whatever extras the splash gave it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toMain = shadowOf(splash.get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // The splash is torn down only after the main screen is up, which leaves main as the one
        // live screen.
        splash.pause().stop().destroy();
        return main.get();
    }

    /**
     * Writes the login_info and user_info preference JSON that the app reads as a session, and
     * registers the same token "tok-1" and cust_id "c1" with the server so its answers belong to
     * this user. It returns the server's User so a test can fill in its fields.
     */
    private static Store.User signIn() {
        SPUtils.getInstance().put("login_info", "{\"access_token\":\"acc-1\",\"uhouzz_token\":\"tok-1\"}");
        SPUtils.getInstance().put("user_info", "{\"cust_id\":\"c1\"}");
        return AppServer.store().signIn("tok-1", "c1");
    }

    /**
     * Polls up to 500 rounds of 20 ms, about 10 seconds, running the main looper's pending work
     * each round so that replies from network threads can post back.
     */
    private static void waitFor(String what, BooleanSupplier done) {
        boolean met = false;
        // met is assigned inside the condition, so the loop stops on the first true check. If all
        // rounds pass, met holds the check made before the last round's work ran.
        for (int i = 0; i < 500 && !(met = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(what, met);
    }

    private static void idleFor(long millis) {
        // Advances the paused looper's clock by millis and runs the delayed tasks that fall due in
        // that span, such as the bubble's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Drains every activity start recorded for from, so a later call sees only new starts. Weex
     * pages are named by their data Uri and native screens by their short class name.
     */
    private static List<String> startedPages(Activity from) {
        List<String> pages = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // A Uri such as "http:/dist/js/home.js" prints with a single slash, so expected page
            // names are written that way.
            pages.add(i.getData() != null ? i.getData().toString() : i.getComponent().getShortClassName());
        }
        return pages;
    }

    /**
     * Records the gray flag of each HomeTabEvent in arrival order, so a test can check both the
     * value and how many events were posted.
     */
    public static class GrayListener {
        public final List<Boolean> grays = new ArrayList<>();

        /**
         * greenrobot EventBus finds this handler by its onEvent name and parameter type once the
         * listener is registered.
         */
        public void onEvent(HomeTabEvent event) {
            grays.add(event.gray);
        }
    }

    @Test
    public void configAppliesOnStartAndAgainOnReturnToForeground() {
        Store s = AppServer.store();
        s.bigEventGray = true;
        s.releaseLiveSwitch = true;
        s.realNameCertifiedSwitch = true;
        s.showAi = true;
        s.aliyunQuickLoginKey = "quick-login-1";
        s.cnMainland = false;
        // Emptied so the wait below can only pass once the server's key has arrived, never because
        // of a value left by an earlier test.
        AppConfig.aliyunQuickLoginKey = "";
        GrayListener gray = new GrayListener();
        de.greenrobot.event.EventBus.getDefault().register(gray);
        try {
            startApp();
            // The quick-login key serves as the sign that the config has been applied; the other
            // flags are asserted after it.
            waitFor("config applied on start", () -> "quick-login-1".equals(AppConfig.aliyunQuickLoginKey));
            assertTrue(app.bigEventGray);
            // Exactly one gray event is posted on start, carrying true.
            assertEquals(List.of(true), gray.grays);
            assertTrue(ShortVideoMain2Activity.isShowTab0);
            assertTrue(app.realNameCertified);
            assertTrue(app.showAi);
            // overseas follows cnMainland inverted: false on the server gives true here, and true
            // after the restart gives false.
            assertTrue(app.overseas);

            // Stopping and then restarting the screen plays the app leaving the foreground and
            // coming back, which must fetch the config again.
            main.pause().stop();
            s.releaseLiveSwitch = false;
            s.showAi = false;
            s.cnMainland = true;
            s.aliyunQuickLoginKey = "quick-login-2";
            main.restart().resume();
            // The key can only become "quick-login-2" through that second fetch.
            waitFor("config fetched again in the foreground", () -> "quick-login-2".equals(AppConfig.aliyunQuickLoginKey));
            assertFalse(ShortVideoMain2Activity.isShowTab0);
            assertFalse(app.showAi);
            assertFalse(app.overseas);
            assertTrue(AppServer.calls().contains("GET /api/Config/getConfigV2?{is_google_play=0}"));
        } finally {
            // Unregistering in finally keeps this listener from receiving events in later tests,
            // because the default EventBus is shared.
            de.greenrobot.event.EventBus.getDefault().unregister(gray);
        }
    }

    @Test
    public void mapConfigSetsTabVisibilityThenAnUnboundPhoneOpensPhoneBinding() {
        // The signed-in user has no mobile, so once the map config is applied the main screen
        // sends them to phone binding.
        signIn();
        AppServer.store().mapEnable = true;
        AppServer.store().mapRegion = "uk";
        MainActivity screen = startApp();
        waitFor("tab visibility from the map config", () -> Boolean.TRUE.equals(app.getAppViewModel().tabVisible.getValue()));
        assertEquals("uk", app.mapRegion);
        // The main screen finishes itself when it hands off to the binding page.
        waitFor("phone binding opened", screen::isFinishing);
        assertFalse(app.phoneBound);
        assertTrue(startedPages(screen).contains("http:/dist/js/inputConnectMobile.js"));
    }

    @Test
    public void countriesComeFromCacheOrAssetThenFromTheServer() {
        // Appended after the server's default countries; each entry is id, currency and symbol.
        AppServer.store().countries.add(new String[]{"7", "NZD", "NZ$"});
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(app);
        // Read straight after initApp, before any reply: 6 entries from the asset, with id "1"
        // mapped to "CNY¥".
        assertEquals("CNY¥", app.getCountryCurrencyMap().get("1"));
        assertEquals(6, app.getCountryCurrencyMap().size());
        waitFor("server countries", () -> app.getCountryCurrencyMap().containsKey("7"));
        // The server's list replaces the asset's: 4 entries, and each value joins currency and
        // symbol, so "NZD" and "NZ$" give "NZDNZ$".
        assertEquals(4, app.getCountryCurrencyMap().size());
        assertEquals("NZDNZ$", app.getCountryCurrencyMap().get("7"));

        // next start: the cached server list first, then the server's current one
        AppServer.store().countries.remove(0);
        ReflectionHelpers.setStaticField(AppBootstrap.class, "initialized", false);
        AppBootstrap.getInstance().initApp(app);
        // The 4 entries cached from the first start are in place before the server answers.
        assertEquals(4, app.getCountryCurrencyMap().size());
        waitFor("server countries again", () -> !app.getCountryCurrencyMap().containsKey("1"));
        assertEquals(3, app.getCountryCurrencyMap().size());
    }

    @Test
    public void aiBubbleShowsTheServersTextHidesItselfAndCloses() {
        // Bubbles are keyed by city id; city 7, requested later, has none of its own, and the text
        // then shown is the one stored under 0.
        AppServer.store().bubbles.put(12, new Store.Bubble("Rooms near UCL", "Ask me about rooms near UCL"));
        AppServer.store().bubbles.put(0, new Store.Bubble("Ask AI", "Ask me anything"));
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(app);
        // what the Weex home page keeps for the city being searched
        WXSDKEngine.getIWXStorageAdapter().setItem("homeSearchDataV2", "{\"city_id\":12,\"school_id\":3}", null);
        MainActivity screen = startApp();
        View bubble = screen.findViewById(R.id.ai_bubble_container);
        TextView text = screen.findViewById(R.id.tv_ai_bubble_text);
        waitFor("bubble request answered", () -> AppServer.calls().contains("GET /api/Config/checkDeviceIntent?{city_id=12, school_id=3}"));
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(screen);
        // The mask-ready broadcast is sent again on every poll because the screen only shows the
        // bubble after it, and an early send could come before the screen is ready for it.
        waitFor("bubble shown", () -> {
            local.sendBroadcast(new Intent("com.uhomes.homeMaskReady"));
            return bubble.getVisibility() == View.VISIBLE;
        });
        // The text is read a second after the bubble appears.
        idleFor(1000);
        assertEquals("Rooms near UCL", text.getText().toString());
        // Eight more seconds with no user action: the bubble hides itself.
        idleFor(8000);
        assertEquals(View.GONE, bubble.getVisibility());

        // Asks for the bubble of another city, as the city_id extra.
        local.sendBroadcast(new Intent("com.uhomes.refreshAIBubble").putExtra("city_id", "7"));
        waitFor("bubble for another city shown", () -> {
            local.sendBroadcast(new Intent("com.uhomes.homeMaskReady"));
            return bubble.getVisibility() == View.VISIBLE;
        });
        idleFor(1000);
        assertEquals("Ask AI", text.getText().toString());
        // The close control hides the bubble within half a second.
        screen.findViewById(R.id.iv_ai_bubble_close).performClick();
        idleFor(500);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void signedInMainScreenShowsTheBargainSyncsRealNameAndLiveAndUploadsTheChannel() throws Exception {
        Store.User user = signIn();
        // With a mobile set the user counts as phone-bound, so the main screen stays instead of
        // opening phone binding.
        user.mobile = "13800000000";
        user.couponTitle = "Half price";
        user.couponDescribe = "Your coupon is waiting";
        user.realname = "Li Lei";
        user.realNameCertified = 1;
        // liveAnchor 1 is expected to end as userState 2 after the live sync.
        user.liveAnchor = 1;
        // The channel reader looks in the installed APK path, so pointing sourceDir at the built
        // APK makes the channel "campus".
        app.getApplicationInfo().sourceDir = apkWithChannel("campus").getPath();
        // Reset so the wait for 2 below can only pass through this start's live sync.
        ShortVideoMain2Activity.userState = 0;
        MainActivity screen = startApp();
        View banner = screen.findViewById(R.id.ll_bargain);
        waitFor("bargain banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Half price", ((TextView) screen.findViewById(R.id.tv_bargain_title)).getText().toString());
        assertEquals("Your coupon is waiting", ((TextView) screen.findViewById(R.id.tv_bargain_content)).getText().toString());
        screen.findViewById(R.id.rl_close_bargain).performClick();
        // Closing the banner hides it at once, with no server round trip.
        assertEquals(View.GONE, banner.getVisibility());

        waitFor("real-name info synced", () -> app.getUserInfo().real_name_certified_info != null);
        assertEquals("Li Lei", app.getUserInfo().real_name_certified_info.realname);
        // The synced real name is also written back to the stored user_info.
        assertTrue(SPUtils.getInstance().getString("user_info").contains("Li Lei"));
        waitFor("live info synced", () -> ShortVideoMain2Activity.userState == 2);
        // The server keeps channels by device id, so this checks that the upload carried the app's
        // own deviceId.
        waitFor("channel uploaded", () -> "campus".equals(AppServer.store().channels.get(app.deviceId)));
    }

    @Test
    public void alipayAdOpensSchoolPayWhenBoundElseTheBindDialog() {
        Store.User user = signIn();
        user.mobile = "13800000000";
        // Run first so the app is set up; the ad screens below are extra main screens opened from
        // an ad intent.
        startApp();
        GuangGao ad = new GuangGao();
        ad.adlink = "UHOMES_AP127095";
        Intent fromAd = new Intent(app, MainActivity.class).putExtra("GUANG_GAO", ad);
        MainActivity unbound = Robolectric.buildActivity(MainActivity.class, fromAd).setup().get();
        // The user has a mobile but no Alipay binding, so the ad opens the bind dialog.
        waitFor("bind dialog", () -> ShadowDialog.getLatestDialog() instanceof AliBindAuthDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The server answers bound from now on, so a new screen opened from the same ad goes to
        // the school pay page.
        user.alipayBound = true;
        MainActivity bound = Robolectric.buildActivity(MainActivity.class, fromAd).setup().get();
        waitFor("school pay page", () -> startedPages(bound).contains("http:/dist/js/alipayPaySchool.js"));
    }

    @Test
    public void weexJsExceptionOfALivePageIsReported() {
        MainActivity screen = startApp();
        // Gives the main screen time to create its Weex page, which is then found by its context.
        idleFor(100);
        WXSDKInstance page = WXSDKManager.getInstance().getAllInstanceMap().values().stream()
                .filter(p -> p.getContext() == screen).findFirst().get();
        WXSDKManager.getInstance().getIWXJSExceptionAdapter().onJSException(new WXJSExceptionInfo(page.getInstanceId(),
                "http://localhost/dist/js/home.js", WXErrorCode.WX_KEY_EXCEPTION_WXBRIDGE, "TypeError: x is undefined"));
        // An exception for an instance id with no live page; it must not produce a report.
        WXSDKManager.getInstance().getIWXJSExceptionAdapter().onJSException(new WXJSExceptionInfo("no-such-page",
                "dist/js/gone.js", WXErrorCode.WX_KEY_EXCEPTION_WXBRIDGE, "ReferenceError"));
        waitFor("error reported", () -> !AppServer.store().errorReports.isEmpty());
        // Waits longer after the first report so a second one would have time to arrive before the
        // count is checked.
        idleFor(500);
        assertEquals(1, AppServer.store().errorReports.size());
        // page_name is the last segment of the page URL.
        assertEquals("home.js", AppServer.store().errorReports.get(0).get("page_name"));
        assertEquals("TypeError: x is undefined", AppServer.store().errorReports.get(0).get("error_msg"));
    }

    @Test
    public void agreeingToThePrivacyPolicyReportsItToTheServer() {
        // With no consent given, the splash opens PrivacyTipsDialog, which is an activity, read
        // here from the splash's next started intent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyTipsDialog dialog = Robolectric.buildActivity(PrivacyTipsDialog.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The box is ticked before confirming; the agreement is sent once both steps are done.
        dialog.findViewById(R.id.checkbox1).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor("agreement signed", () -> !AppServer.store().signedAgreements.isEmpty());
        assertEquals("AGREEMENT_APP_PRIVACY_POLICY", AppServer.store().signedAgreements.get(0).get("biz_code"));
    }

    @Test
    public void ossUploadsPutAndMultipartAndARefusedAliasFails() throws Exception {
        MainActivity screen = startApp();
        OssUtils oss = OssUtils.getInstance();
        byte[] picture = randomBytes(70_000);
        OssImageBean image = picture(screen, "photo.jpg", picture);
        List<FileBean> done = new ArrayList<>();
        // Upload type 1 with a picture-data callback sends a single picture; obtainToken fetches
        // credentials and then uploads.
        oss.setImageBean(image);
        oss.setUploadType(1);
        oss.setPicDataCallback(addTo(done));
        oss.obtainToken();
        // a second picture is set while the first one's credentials are still being fetched
        byte[] second = randomBytes(30_000);
        List<FileBean> nextDone = new ArrayList<>();
        oss.setImageBean(picture(screen, "second.jpg", second));
        oss.setPicDataCallback(addTo(nextDone));
        oss.obtainToken();
        waitFor("both pictures uploaded", () -> done.size() == 1 && nextDone.size() == 1);
        assertTrue(java.util.Arrays.equals(second, fetch(nextDone.get(0).url)));
        assertTrue(done.get(0).url.startsWith("https://127.0.0.1:" + java.net.URI.create(AppServer.baseUrl()).getPort() + "/uhouzz-oss/img/customer/"));
        assertTrue(java.util.Arrays.equals(picture, fetch(done.get(0).url)));

        // 2,500,000 bytes with type 3 are sent as a multipart upload.
        byte[] video = randomBytes(2_500_000);
        OssVideoBean clip = new OssVideoBean();
        clip.context = screen;
        clip.alias = "img.live";
        clip.path = write("clip.mp4", video).getPath();
        oss.setVideoBean(clip);
        oss.setUploadType(3);
        oss.setUploadCallback(new OssUtils.UploadCallback() {
            @Override
            public void success(FileBean fileBean) {
                done.add(fileBean);
            }

            @Override
            public void fail() {
            }
        });
        // The video's callback adds to the same done list, so one more entry means the video
        // finished.
        oss.obtainToken();
        waitFor("video uploaded in parts", () -> done.size() == 2);
        assertTrue(java.util.Arrays.equals(video, fetch(done.get(1).url)));

        List<String> failed = new ArrayList<>();
        // The server refuses this alias, so only the status callback's fail should fire.
        image.alias = "img.unknown";
        oss.setImageBean(image);
        oss.setUploadType(1);
        oss.setStatusCallback(new OssUtils.StatusCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
                failed.add("fail");
            }
        });
        oss.obtainToken();
        waitFor("refused alias fails", () -> failed.size() == 1);
        // No new upload finished, and no call ever reached an "img/unknown" path, so nothing was
        // sent for the refused alias.
        assertEquals(2, done.size());
        assertTrue(AppServer.calls().stream().noneMatch(c -> c.contains("/img/unknown/")));
    }

    /**
     * Builds an image bean for alias "img.customer" with the main screen as its activity and the
     * bytes written under the app's files dir.
     */
    private OssImageBean picture(MainActivity screen, String name, byte[] data) throws Exception {
        OssImageBean image = new OssImageBean();
        image.activity = screen;
        image.alias = "img.customer";
        image.path = write(name, data).getPath();
        return image;
    }

    /**
     * Only getPicDataMore records a result; getPicData is left empty.
     */
    private static OssUtils.PicDataCallback addTo(List<FileBean> done) {
        return new OssUtils.PicDataCallback() {
            @Override
            public void getPicData(String url, int position, String path, FileBean fileBean) {
            }

            @Override
            public void getPicDataMore(FileBean fileBean) {
                done.add(fileBean);
            }
        };
    }

    private static byte[] randomBytes(int size) {
        byte[] b = new byte[size];
        // Seeded with the size, so each call gives the same bytes every run while the three sizes
        // used here give different contents.
        new Random(size).nextBytes(b);
        return b;
    }

    private File write(String name, byte[] data) throws Exception {
        // A file of the same name is overwritten.
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** The object as a browser gets it from the address the app built (served here over plain http). */
    private static byte[] fetch(String url) throws Exception {
        // Only the leading scheme is swapped, because the server serves plain http at the same
        // host and port.
        try (InputStream in = new URL(url.replaceFirst("^https:", "http:")).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An installed APK whose zip comment carries a VasDolly V1 channel. */
    private File apkWithChannel(String channel) throws Exception {
        File apk = new File(app.getFilesDir(), "base.apk");
        byte[] name = channel.getBytes(StandardCharsets.UTF_8);
        // The channel, then its UTF-8 byte length as one char, then a zero char, then the fixed
        // marker string. For "campus" the length char is 6.
        String comment = channel + (char) name.length + (char) 0 + "ltlovezh";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // One small entry so the file is a real zip; the channel reader looks only at the
            // comment.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(1);
            zip.closeEntry();
            // The comment is written into the archive's end record when the stream closes.
            zip.setComment(comment);
        }
        return apk;
    }
}
