/*
 * Checks the mini window that Dart opens and closes by emitting FlutterEvent routes to the bridge,
 * with the main activity already running. Each test boots the app, optionally signs a user in, and
 * sends routes over the cached Flutter engine's messenger. It then inspects the MiniWindowManager
 * singleton, the view found among the activity's decor children, and the player held in that
 * view's private field. The manager lives for the process and keeps a private userDismissed flag
 * once ✕ is pressed, so setup and teardown dismiss any window and clear that flag by reflection.
 */
package com.braredex.uhouzz.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.fragments.ShortVideoHomeFragment;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.tencent.live2.V2TXLivePlayer;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/** The live mini window as Dart opens it through the bridge (/showLiveMiniWindow), over the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LiveMiniWindowTest {

    /**
     * Set by openMain; used to find the window in its decor view and to read the activities it
     * started.
     */
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        SPUtils.getInstance().clear();
        AppServer.start();
        AppServer.reset();
        // Reset before initApp, so a window or flag from an earlier test cannot change how the app
        // starts.
        resetWindowManager();
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeWindow() throws Exception {
        resetWindowManager();
    }

    /** The manager is one per process; a new process starts with no window and no ✕ pressed. */
    private static void resetWindowManager() throws Exception {
        MiniWindowManager.getInstance().dismissMiniWindow();
        // Without clearing this flag, a ✕ pressed in one test would keep every later show hidden,
        // as the last test shows with live "9".
        Field f = MiniWindowManager.class.getDeclaredField("userDismissed");
        f.setAccessible(true);
        f.setBoolean(MiniWindowManager.getInstance(), false);
    }

    private void openMain(boolean signedIn) {
        if (signedIn) {
            // The user is registered on the stub server and set as the app's LoginData with the
            // same token, so both sides agree.
            AppServer.store().signIn("tok-live", "42").mobile = "13800000000";
            LoginData login = new LoginData();
            login.access_token = "acc-live";
            login.uhouzz_token = "tok-live";
            ZZApplication.getInstance().setLoginData(login);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the main looper lets startup work posted during setup run before Dart emits
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dart's side: emit FlutterEvent uhomes://flutter.event/<path>?json=… */
    private static void dartEmits(String path, String json) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("type", "FlutterEvent");
        // The JSON is URL-encoded into the json query parameter, so its quotes, braces and colons
        // survive as one value.
        args.put("route", "uhomes://flutter.event/" + path + "?json=" + URLEncoder.encode(json, "UTF-8"));
        List<Object> answers = new ArrayList<>();
        // Sent under the bridge's channel name to the engine cached under ENGINE_ID, as a Dart
        // emit would be.
        FlutterEngineCache.getInstance().get(FlutterBridge.ENGINE_ID).getDartExecutor().getBinaryMessenger()
                .callApp(FlutterBridge.CHANNEL_NAME, new MethodCall("emit", args), new MethodChannel.Result() {
                    public void success(Object o) { answers.add("ok"); }
                    public void error(String code, String message, Object details) { answers.add(message); }
                    public void notImplemented() { answers.add("not implemented"); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge must answer with success exactly once; an error message, notImplemented or no
        // answer fails the assertion.
        assertEquals(Arrays.asList("ok"), answers);
    }

    private static void show(String liveId) throws Exception {
        // No isLandscape key is sent, so these windows use the portrait size.
        dartEmits("showLiveMiniWindow", "{\"liveId\":\"" + liveId + "\",\"playUrl\":\"rtmp://live.example/" + liveId + "\"}");
    }

    private LiveMiniWindowView windowOnScreen() {
        // Only direct children of the decor view are searched; null means the window has been
        // removed.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof LiveMiniWindowView) {
                return (LiveMiniWindowView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static V2TXLivePlayer playerOf(LiveMiniWindowView view) throws Exception {
        // The private player is read so tests can check that playback stops when the window goes
        // away.
        Field f = LiveMiniWindowView.class.getDeclaredField("player");
        f.setAccessible(true);
        return (V2TXLivePlayer) f.get(view);
    }

    private static void tap(View view) {
        // Down at (50,40) and up 50 ms later at (52,41): a move of only 2 px and 1 px, which the
        // window treats as a tap, unlike the 30 by 40 px drag in the home-tab test.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52, 41, 0));
    }

    @Test
    public void dartShowsTheWindowPlayingAndATapOpensTheLiveRoom() throws Exception {
        openMain(true);
        dartEmits("showLiveMiniWindow", "{\"liveId\":\"88\",\"playUrl\":\"rtmp://live.example/88\",\"isLandscape\":true}");

        MiniWindowManager manager = MiniWindowManager.getInstance();
        assertTrue(manager.isShowing());
        assertEquals("88", manager.getLiveId());
        // No overlay permission: the window sits in the activity's own decor view, landscape 160 x 90 dp
        LiveMiniWindowView window = windowOnScreen();
        assertNotNull(window);
        float density = main.getResources().getDisplayMetrics().density;
        // At density 2.0 this is 320 by 180 px; the cast truncates any fraction.
        assertEquals((int) (160 * density), window.getLayoutParams().width);
        assertEquals((int) (90 * density), window.getLayoutParams().height);
        V2TXLivePlayer player = playerOf(window);
        // isPlaying returns an int here: 1 while playing, 0 once stopped.
        assertEquals(1, player.isPlaying());

        tap(window);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isShowing());
        assertNull(windowOnScreen());
        assertEquals(0, player.isPlaying());
        // The tap starts FlutterContainer with a URL-encoded route; decoded, it must be the live
        // route whose JSON carries the liveId and the uhomes_live path.
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(FlutterContainer.class.getName(), live.getComponent().getClassName());
        String route = URLDecoder.decode(live.getStringExtra("route"), "UTF-8");
        assertTrue(route, route.startsWith("flutter://uhomes.app/live?json="));
        assertTrue(route, route.contains("\"liveId\":\"88\"") && route.contains("\"path\":\"uhomes_live\""));
    }

    @Test
    public void aTapWhenSignedOutAsksForLoginAndOpensNoRoom() throws Exception {
        openMain(false);
        show("7");
        LiveMiniWindowView window = windowOnScreen();
        // Portrait width is 90 dp, e.g. 270 px at density 3.0; "portrait" is only the assertion
        // message.
        assertEquals("portrait", (int) (90 * main.getResources().getDisplayMetrics().density), window.getLayoutParams().width);

        tap(window);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MiniWindowManager.getInstance().isShowing());
        // Every started activity is drained, and none may be FlutterContainer, so no live room
        // opens for a signed-out user.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(FlutterContainer.class.getName(), next.getComponent().getClassName());
        }
        // the login request goes to the Weex pages as the global event requestLogin
        assertTrue(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShortVideoHomeFragment)
                .flatMap(f -> ((ShortVideoHomeFragment) f).weexInstance.globalEvents.stream())
                .anyMatch(e -> e.getKey().equals("requestLogin")));
    }

    @Test
    public void closeBlocksLaterShowsAsDoesFullscreenLiveAndDismissCloses() throws Exception {
        openMain(true);
        MiniWindowManager manager = MiniWindowManager.getInstance();

        // While a live is fullscreen, a show request is ignored.
        manager.setInFullscreen(true);
        show("5");
        assertFalse(manager.isShowing());
        manager.setInFullscreen(false);

        show("5");
        assertTrue(manager.isShowing());
        // a second show while one is up keeps the first
        show("6");
        // Live "5" stays up, and the second request does not replace it.
        assertEquals("5", manager.getLiveId());
        // A dismiss from Dart closes the window and clears the live id.
        dartEmits("dismissLiveMiniWindow", "{}");
        assertFalse(manager.isShowing());
        assertNull(manager.getLiveId());

        // After a dismiss from Dart, a later show works again, unlike after ✕ below.
        show("6");
        LiveMiniWindowView window = windowOnScreen();
        V2TXLivePlayer player = playerOf(window);
        // the close button (✕) is the window's last child
        window.getChildAt(window.getChildCount() - 1).performClick();
        assertFalse(manager.isShowing());
        assertNull(windowOnScreen());
        // Closing with ✕ also stops the player taken from the view before the close.
        assertEquals(0, player.isPlaying());
        // After ✕, later shows stay hidden until userDismissed is cleared, which here happens only
        // in resetWindowManager.
        show("9");
        assertFalse(manager.isShowing());
    }
}
