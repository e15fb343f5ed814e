/*
 * Shared setup and helpers for the web page tests. Before each test it clears stored preferences,
 * accepts privacy, drops the user session, detaches any Flutter activity and registers closes on
 * the default EventBus. After each test it unregisters closes and destroys every page it opened.
 * The helpers open VRWebviewActivity the way the app does (IntentHelper.openUrl from a bare host
 * activity), drain the main looper after each action, send handler messages, build
 * WebResourceRequests and install packages into the shadow package manager.
 */
package com.braredex.uhouzz.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.model.bean.UserBaseInforBean;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.IntentHelper;
import com.braredex.uhouzz.weexbase.WXPageActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import events.WebCloseEvent;

/** What the web page tests share: opening the page as the app does, and playing the page's and the device's side. */
abstract class WebPageSide {
    /**
     * An https page on the same host that the routing tests treat as in-site.
     */
    static final String PAGE = "https://m.rentals.example/act/index?id=7";
    /**
     * Every controller that open created, so close can destroy the activities and none carries
     * into the next test.
     */
    final List<ActivityController<VRWebviewActivity>> opened = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test method, so count starts at zero in every test.
     */
    final Closes closes = new Closes();

    /** Hears the WebCloseEvents the page posts. */
    public static class Closes {
        public int count;

        /**
         * greenrobot EventBus 2 delivers by the onEvent method name and its parameter type.
         */
        public void onEvent(WebCloseEvent e) {
            count++;
        }
    }

    @Before
    public void consent() {
        // Cleared before the privacy flag is set, so values left by an earlier test cannot carry
        // over and the flag is not wiped afterwards.
        SPUtils.getInstance().clear();
        AppBootstrap.setPrivacyAccepted(true);
        ZZApplication.getInstance().clearUserSession();
        FlutterBridge.getInstance().attachActivity(null); // no Flutter page left from an earlier test
        EventBus.getDefault().register(closes);
    }

    @After
    public void close() {
        // Unregistered so the default bus neither keeps this instance nor counts later tests'
        // events here.
        EventBus.getDefault().unregister(closes);
        for (ActivityController<VRWebviewActivity> c : opened) {
            // Activities a test already destroyed itself are skipped.
            if (!c.get().isDestroyed()) c.destroy();
        }
    }

    static void idle() {
        // Runs every task now due on the main looper, so posted work has finished before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    VRWebviewActivity open(Intent intent) {
        // setup drives the activity through create, start and resume; the looper is then drained
        // so the work it posted at start is done.
        ActivityController<VRWebviewActivity> c = Robolectric.buildActivity(VRWebviewActivity.class, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page as IntentHelper.openUrl opens it for a push, a Flutter route or a link. */
    VRWebviewActivity openUrl(String url) {
        // A bare host activity; its shadow captures the intent openUrl starts, which open then
        // replays.
        Activity host = host();
        IntentHelper.openUrl(host, url);
        return open(shadowOf(host).getNextStartedActivity());
    }

    static String call(VRWebviewActivity web, String handler, String data) {
        // A one-slot array lets the lambda store the reply. It stays null if the handler never
        // answers by the time the looper is drained.
        String[] answer = {null};
        web.webView.dispatchFromPage(handler, data, r -> answer[0] = r);
        idle();
        return answer[0];
    }

    static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Stores login tokens and a user with cust_id "42" on the application, for tests that need a
     * signed-in session.
     */
    static void logIn(String access, String token) {
        LoginData login = new LoginData();
        login.access_token = access;
        login.uhouzz_token = token;
        ZZApplication.getInstance().setLoginData(login);
        UserBaseInforBean user = new UserBaseInforBean();
        user.cust_id = "42";
        ZZApplication.getInstance().setUserInfo(user);
    }

    static String pageOpened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started intent targets WXPageActivity. It returns the data and the
        // "message" extra joined by a space, e.g. "orderList.js {tab=2}".
        assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getDataString() + " " + intent.getSerializableExtra("message");
    }

    /**
     * A request that is never a redirect, always has a gesture, uses GET and carries no headers;
     * only the URL and the main-frame flag vary.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /** Installs an app on the device; WeChat comes signed as the WeChat SDK expects, with its SDK level. */
    static void install(String pkg, int wxSdk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads WeChat's level from this metadata key; the WeChat tests step it to show
        // the accept and refuse sides.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", wxSdk);
        try {
            // The expected signature is read from the SDK's private field, so the installed
            // package passes the SDK's signature check. A reflection failure becomes an
            // AssertionError that fails the test.
            java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(ZZApplication.getInstance().getPackageManager()).installPackage(info);
    }

}
