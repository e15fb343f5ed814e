/*
 * Checks the floating live window that the short-video home tab shows, by driving the main
 * activity under Robolectric against a stub server. Each time the tab becomes visible it posts
 * getLiveFloat with the current city id. When a room comes back, it either adds a mini window as a
 * system overlay or first asks for overlay permission in a dialog. Setup signs one user in on both
 * the stub server and the application, and seeds a room for the city. The helpers poll the
 * server's call log because the answer arrives off the main thread, then drain the main looper so
 * the answer is applied. The tests rewind the ask state and last-ask time in PermissionPrefs to
 * step through the 48-hour rule.
 */
package com.braredex.uhouzz.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.live.LiveMiniWindowView;
import com.braredex.uhouzz.live.MiniWindowManager;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.utils.AppBootstrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import prefs.PermissionPrefs;
import stubserver.AppServer;
import stubserver.Store;

/** The floating live on the short-video home tab: getLiveFloat for the city, then the overlay-permission flow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortVideoHomeFragmentTest.AppOps.class)
public class ShortVideoHomeFragmentTest {

    /** The host's app-ops service: checkOp answers the mode set for the op, as checkOpNoThrow does. */
    @Implements(AppOpsManager.class)
    public static class AppOps extends ShadowAppOpsManager {
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    /**
     * City id written into AppConfig.currentAddress and used as the key of the seeded room, so the
     * first test expects the request body to carry city_id=31.
     */
    private static final int CITY = 31;
    /**
     * Kept across helpers so comeBack pauses and resumes the very activity that openHome built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void signedIn() {
        // Values stored through SPUtils by an earlier test are cleared, so each test starts with
        // an empty preference store.
        SPUtils.getInstance().clear();
        AppServer.start();
        AppServer.reset();
        // MiniWindowManager is a process-wide singleton, so a window left up by another test would
        // otherwise make isShowing true from the start.
        MiniWindowManager.getInstance().dismissMiniWindow();
        // Privacy is marked accepted before initApp, which runs next with the application context.
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(RuntimeEnvironment.getApplication());
        // The same token is registered on the stub server and set on the app's LoginData below, so
        // the app's session and the server's record agree.
        AppServer.store().signIn("tok-svh", "42").mobile = "13800000000";
        LoginData login = new LoginData();
        login.access_token = "acc-svh";
        login.uhouzz_token = "tok-svh";
        ZZApplication.getInstance().setLoginData(login);
        AppConfig.currentAddress.city_id = CITY;
        // The room's id "3100" is what the first test expects getLiveId to return once the window
        // is up.
        AppServer.store().liveRooms.put(CITY, new Store.LiveRoom("3100", "Campus tour", 1, "http://live.example/31.flv"));
    }

    @After
    public void closeWindow() {
        // The window manager and AppConfig.currentAddress outlive this test instance, so both are
        // reset here to keep later tests unaffected.
        MiniWindowManager.getInstance().dismissMiniWindow();
        AppConfig.currentAddress.city_id = 0;
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; replies posted later by background
        // threads need the polling in waitForFloatAnswer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int floatCalls() {
        // Counts every logged call whose text contains the path, so repeated requests count
        // separately and callers compare against a count taken beforehand.
        return (int) AppServer.calls().stream().filter(c -> c.contains("/live/Stream/getLiveFloat")).count();
    }

    /** Waits until the home tab asked for the float live and the answer reached the main thread. */
    private static void waitForFloatAnswer(int before) throws Exception {
        // Phase one: for at most 10 s, idle the main looper every 20 ms until the count rises
        // above before; the loop ends on a new call or on timeout, and the assert below tells
        // which.
        for (long end = System.currentTimeMillis() + 10000; floatCalls() == before && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("getLiveFloat was called", floatCalls() > before);
        // Phase two: a logged call does not mean its reply has been handled, so 25 rounds of a 20
        // ms sleep then idle (about 0.5 s) let the background reply be posted to and run on the
        // main thread.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private MainActivity openHome() throws Exception {
        int before = floatCalls();
        // setup() takes the activity through create, start and resume, which is when the tab sends
        // its first request; before is read first so that request is counted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForFloatAnswer(before);
        return controller.get();
    }

    /** Leaves the tabs and comes back: the home tab asks for the float live again. */
    private void comeBack() throws Exception {
        int before = floatCalls();
        // Pausing and resuming the same controller is what makes the tab send getLiveFloat again.
        controller.pause().resume();
        waitForFloatAnswer(before);
    }

    private static void setOverlayPermission(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        // The Settings overlay flag and the app-ops mode are switched together, so the two never
        // disagree whichever one the code under test reads.
        ShadowSettings.setCanDrawOverlays(granted);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(24, Binder.getCallingUid(),
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static int dialogsShown() {
        // Shown dialogs accumulate over the whole test, so assertions compare against a running
        // total rather than a per-visit count.
        return ShadowDialog.getShownDialogs().size();
    }

    private static LiveMiniWindowView floatingWindow() {
        // Views added through the application's WindowManager are listed by its shadow; the first
        // LiveMiniWindowView is returned, or null if the window was not added there.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LiveMiniWindowView) {
                return (LiveMiniWindowView) v;
            }
        }
        return null;
    }

    @Test
    public void homeTabAsksOverlayPermissionThenShowsTheCitysLiveInAFloatingWindow() throws Exception {
        setOverlayPermission(false);
        // The fragment's own check confirms the permission is off before the activity starts.
        assertFalse(ShortVideoHomeFragment.hasFloatWindowPermission(RuntimeEnvironment.getApplication(), "x"));
        MainActivity main = openHome();
        // The recorded call holds the request body in map form, so the city id appears as
        // {city_id=31}.
        assertTrue(AppServer.calls().contains("POST /live/Stream/getLiveFloat?{city_id=" + CITY + "}"));

        assertEquals(1, dialogsShown());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the overlay settings page; the user switches it on and comes back
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        setOverlayPermission(true);
        // The page returns RESULT_CANCELED, yet the state below becomes 1, so the grant is taken
        // from the permission now in force rather than from the result code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(1, PermissionPrefs.getState());
        MiniWindowManager manager = MiniWindowManager.getInstance();
        assertTrue(manager.isShowing());
        assertEquals("3100", manager.getLiveId());
        LiveMiniWindowView window = floatingWindow();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        // With the permission granted, the window is a TYPE_APPLICATION_OVERLAY whose portrait
        // width is 90 dp, e.g. 180 px at density 2.0; "portrait" is only the assertion message.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        assertEquals("portrait", (int) (90 * main.getResources().getDisplayMetrics().density), lp.width);

        // dragged 30 px left and 40 px up: x and y count from the right and bottom edges
        int x = lp.x, y = lp.y;
        // Down at (100,100), move to (70,60) 300 ms later, and up there: a move of 30 px left and
        // 40 px up.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 70, 60, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 70, 60, 0));
        lp = (WindowManager.LayoutParams) window.getLayoutParams();
        // For example, a start of lp.x 20 and lp.y 50 must end at 50 and 90.
        assertEquals(x + 30, lp.x);
        assertEquals(y + 40, lp.y);
        assertTrue("a drag is no tap", manager.isShowing());
    }

    @Test
    public void refusalStopsAskingAnd48HoursPassBeforeAskingAgain() throws Exception {
        setOverlayPermission(false);
        openHome();
        assertEquals(1, dialogsShown());
        // The time of the first ask is the base that the rewind below counts back from.
        long asked = PermissionPrefs.getLastAskTime();
        // not answered: within 48 h the next visit does not ask again
        ShadowAlertDialog.getLatestDialog().dismiss();
        // The dismissed dialog leaves no new dialog on this visit, so the total stays at 1.
        comeBack();
        assertEquals(1, dialogsShown());
        // after 48 h it asks again; this time the user refuses, which holds even with the permission on
        PermissionPrefs.setLastAskTime(asked - 48L * 3600 * 1000 - 1000);
        comeBack();
        assertEquals(2, dialogsShown());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A press on the negative button records state 2.
        assertEquals(2, PermissionPrefs.getState());
        // A last-ask time of 0 is far past the 48 hours, yet no dialog follows, so a refusal
        // outranks the timer.
        PermissionPrefs.setLastAskTime(0);
        comeBack();
        assertEquals(2, dialogsShown());
        setOverlayPermission(true);
        comeBack();
        // The room exists and the permission is on, but after the refusal no window is shown.
        assertFalse(MiniWindowManager.getInstance().isShowing());

        // granted once, then switched off in the settings: asked again
        PermissionPrefs.setState(1);
        setOverlayPermission(false);
        comeBack();
        assertEquals(3, dialogsShown());
        assertEquals(0, PermissionPrefs.getState());
    }

    @Test
    public void noWindowForLiveIdZeroNorAskingWhenSignedOut() throws Exception {
        setOverlayPermission(true);
        // No room is seeded for the city, so neither a window nor a dialog appears even though the
        // permission is granted.
        AppServer.store().liveRooms.clear();
        openHome();
        assertFalse(MiniWindowManager.getInstance().isShowing());
        assertEquals(0, dialogsShown());

        // Once signed out, resuming must send no request; with nothing to poll for, a fixed 300 ms
        // wait and an idle stand in for waitForFloatAnswer.
        ZZApplication.getInstance().clearUserSession();
        int before = floatCalls();
        controller.pause().resume();
        Thread.sleep(300);
        idle();
        assertEquals(before, floatCalls());
    }
}
