/*
 * Drives a first launch under Robolectric from start to finish. The splash activity must start the
 * privacy consent dialog. Ticking the checkbox and confirming must lead the splash to start
 * MainActivity, and the main screen's tab buttons must switch the ViewPager pages. Screen.show
 * records each step's texts and a PNG, and its returned text also serves to assert that the
 * consent wording is shown.
 */
package com.braredex.uhouzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.dialog.PrivacyTipsDialog;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: ZZApplication, then the launcher; the first run asks for consent, agreeing opens the tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Clearing before each test gives every test an empty preference store, as on a fresh install.
     */
    @Before
    public void firstRun() {
        // blankj's SPUtils keeps its SharedPreferences across Robolectric's tests
        SPUtils.getInstance().clear();
    }

    @Test
    public void firstRunAsksConsentThenShowsTheMainTabs() throws Exception {
        // Started before any activity is built, so it is already running when SplashActivity
        // starts.
        stubserver.AppServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both intents are read from the splash's shadow, because the splash starts both the
        // dialog and, later, MainActivity.
        Intent toDialog = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyTipsDialog.class.getName(), toDialog.getComponent().getClassName());
        PrivacyTipsDialog dialog = Robolectric.buildActivity(PrivacyTipsDialog.class, toDialog).setup().get();
        assertTrue(Screen.show(dialog, "consent").contains(dialog.getString(R.string.str_consent)));

        dialog.findViewById(R.id.checkbox1).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Idling the main looper runs any work the clicks posted before the next started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screen.show(main, "main");

        ViewPager pages = main.findViewById(R.id.uhomesViewPager);
        main.findViewById(R.id.tabLifeLayout).performClick();
        // The asserts fix the tab-to-page mapping: the life tab shows page 1 and the me tab shows
        // page 3.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(main.findViewById(R.id.tabLifeLayout).isSelected());
        main.findViewById(R.id.tabUhomesMeLayout).performClick();
        assertEquals(3, pages.getCurrentItem());
        Screen.show(main, "main-me");
    }
}
