/*
 * Robolectric tests of how the application keeps a signed-in session and reacts to logout, tab
 * clicks, cookies and moving to the background. Each test starts from cleared preferences,
 * accepted privacy and an initialized app. A subscriber on the default EventBus then appends every
 * BaseEvent posted to the shared static events list, which tests read by index. The dart and
 * fromDart helpers play the Flutter side of the bridge channel on the cached engine. weexEvents
 * reads the global events fired at one activity's Weex instances, so the asserts cover what native
 * code sends to both UI layers.
 */
package com.braredex.uhouzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.dialog.PrivacyTipsDialog;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.model.bean.UserBaseInforBean;
import com.braredex.uhouzz.utils.AesCipher;
import com.braredex.uhouzz.utils.AppBootstrap;

import de.greenrobot.event.EventBus;
import events.AppStateEvent;
import events.BindEmailEvent;
import events.LogoutEvent;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.HttpCookie;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZZApplicationSessionTest {
    /**
     * Static so the static nested subscriber can reach it; setUp clears it and it keeps posting
     * order, so events.get(0) is the first event posted since the last clear.
     */
    public static final List<Object> events = new ArrayList<>();

    public static class Events {
        public void onEvent(events.BaseEvent e) { events.add(e); }
    }

    private final Events subscriber = new Events();
    private ZZApplication app;

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
        app = ZZApplication.getInstance();
        events.clear();
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(app);
        // Registered only after the clear and initApp, so events posted while the app starts are
        // not recorded and each test's list begins empty.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        // Each test instance owns a new subscriber; without this, earlier ones would stay
        // registered and append every event to the shared list again, shifting the indexes the
        // tests check.
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Stores a session through the app's setters with a fixed uhouzz token "ut-1"; an empty
     * accessToken gives a session that isLoggedIn rejects, which the first test uses to switch
     * between signed out and signed in.
     */
    private void signIn(String accessToken, String custId) {
        LoginData login = new LoginData();
        login.access_token = accessToken;
        login.uhouzz_token = "ut-1";
        app.setLoginData(login);
        UserBaseInforBean info = new UserBaseInforBean();
        info.cust_id = custId;
        app.setUserInfo(info);
    }

    private static BinaryMessenger dart() {
        return FlutterEngineCache.getInstance().get(FlutterBridge.ENGINE_ID).getDartExecutor().getBinaryMessenger();
    }

    /**
     * Delivers a method call on the bridge channel as if Dart sent it; an error reply or
     * notImplemented throws AssertionError, so a method the app doesn't handle fails the test with
     * its name.
     */
    private static void fromDart(String method, Object args) {
        dart().callApp(FlutterBridge.CHANNEL_NAME, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object o) { }
            public void error(String c, String m, Object d) { throw new AssertionError(m); }
            public void notImplemented() { throw new AssertionError(method); }
        });
    }

    /**
     * Contexts are compared by identity, so only instances created for this activity count; each
     * entry is the event name, a space and the payload map's toString, e.g. "requestLogin
     * {isNative=true}".
     */
    private static List<String> weexEvents(Activity page) {
        List<String> names = new ArrayList<>();
        for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstanceMap().values()) {
            if (instance.getContext() == page) {
                instance.globalEvents.forEach(e -> names.add(e.getKey() + " " + e.getValue()));
            }
        }
        return names;
    }

    @Test
    public void signedInSessionIsKeptInPrefsAndHandedToDart() throws Exception {
        signIn("at-1", "c-42");
        // With the in-memory fields dropped, isLoggedIn and getCustId can only succeed by reading
        // the session back from preferences.
        app.loginData = null;
        app.userInfo = null;
        assertTrue(app.isLoggedIn());
        assertEquals("c-42", app.getCustId());

        List<MethodCall> toDart = new ArrayList<>();
        dart().setDartHandler(FlutterBridge.CHANNEL_NAME, (call, result) -> toDart.add(call));
        fromDart("onStart", null);
        // The arguments are a JSON string whose authData field holds another JSON string, hence
        // the two parses.
        JSONObject auth = JSON.parseObject(JSON.parseObject((String) toDart.get(0).arguments).getString("authData"));
        assertEquals("initApp", toDart.get(0).method);
        assertEquals("c-42", auth.getString("userId"));
        assertEquals("at-1", auth.getString("token"));
        assertEquals("12", auth.getString("appId"));
        assertEquals(AesCipher.getSignSource(app), new AesCipher().decrypt(auth.getString("signature")));

        signIn("", "c-42");
        assertFalse("both tokens are needed", app.isLoggedIn());
        // Signed out, updateEmailBinding posts nothing; after signing in again, an empty email
        // posts BindEmailEvent and leaves emailBound false.
        app.updateEmailBinding("");
        assertTrue(events.isEmpty());
        signIn("at-1", "c-42");
        app.updateEmailBinding("");
        assertTrue(events.get(0) instanceof BindEmailEvent);
        assertFalse(app.emailBound);
    }

    @Test
    public void logoutFromDartClearsTheSessionAndReopensTheFirstTab() {
        signIn("at-1", "c-42");
        AppConfig.identityType = 3;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fromDart("emit", Map.of("type", "FlutterEvent", "route", "uhomes://flutter.event/logout?json=%7B%7D"));

        assertFalse(app.isLoggedIn());
        assertNull(app.getCustId());
        // Logout resets the identity type from 3 back to 1, both in preferences under identityStr
        // and in AppConfig.
        assertEquals(1, SPUtils.getInstance().getInt("identityStr"));
        assertEquals(1, AppConfig.identityType);
        assertTrue(events.stream().anyMatch(e -> e instanceof LogoutEvent));
        // The current main screen finishes and a fresh MainActivity starts with the postion extra
        // 0, the first tab; the default of -1 shows the extra is really set.
        assertTrue(main.isFinishing());
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(0, reopened.getIntExtra("postion", -1));

        // logoutToSplash goes further than logout: it revokes privacy consent and starts the
        // splash, which then opens PrivacyTipsDialog as on a first run.
        app.logoutToSplash(main);
        assertFalse(AppBootstrap.isPrivacyAccepted());
        Intent splash = shadowOf(main).getNextStartedActivity();
        Activity again = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertEquals(PrivacyTipsDialog.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutTabAsksTheWeexPagesForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tabMsgHomeLayout).performClick();
        // Signed out, clicking the message tab fires requestLogin with isNative=true at this
        // activity's Weex pages; on failure the assert message lists every event seen.
        assertTrue(weexEvents(main).toString(), weexEvents(main).contains("requestLogin {isNative=true}"));
    }

    @Test
    public void cookiesReachTheWebViewFiveSecondsAfterTheMainScreen() {
        signIn("at-1", "c-42");
        HttpCookie cookie = new HttpCookie("sid", "s-7");
        cookie.setDomain(".sampleapp.example");
        new PersistentCookieStore(app).add(URI.create("https://m.sampleapp.example/"), cookie);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(CookieManager.getInstance().getCookie("https://sampleapp.example"));
        // Six seconds of main-looper time run past the five-second delay, after which the stored
        // cookie is readable at the bare domain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("sid=s-7", CookieManager.getInstance().getCookie("https://sampleapp.example"));
        String site = CookieManager.getInstance().getCookie("https://demohome.example");
        assertTrue(site, site.contains("Authorization=ut-1"));
    }

    @Test
    public void goingToTheBackgroundAfterFirstRunConsentIsNoticedAndReturningRefreshes() {
        AppBootstrap.setPrivacyAccepted(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toDialog = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<PrivacyTipsDialog> dialog = Robolectric.buildActivity(PrivacyTipsDialog.class, toDialog).setup();
        dialog.get().findViewById(R.id.checkbox1).performClick();
        dialog.get().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        // Dialog and splash are destroyed so MainActivity is the only entry in activityStack and
        // the current activity.
        dialog.pause().stop().destroy();
        splash.pause().stop().destroy();
        assertEquals(main.get(), app.getCurrentActivity());
        assertEquals(1, ZZApplication.activityStack.size());
        events.clear();

        // Stopping the only visible activity marks the app as in background and posts
        // AppStateEvent with isBackground true; restarting reverses both and fires backgroudEvent
        // at the Weex pages.
        main.pause().stop();
        assertTrue(app.inBackground);
        assertTrue(((AppStateEvent) events.get(0)).isBackground);
        main.restart();
        assertFalse(app.inBackground);
        assertFalse(((AppStateEvent) events.get(1)).isBackground);
        assertTrue(weexEvents(main.get()).contains("backgroudEvent {isFront=true}"));
    }
}
