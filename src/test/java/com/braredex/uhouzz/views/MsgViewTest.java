/*
 * Tests how the message icon routes a click and how its style JSON and state setters change the
 * circle, the badge and the icon art. Before each test the stored preferences are cleared, consent
 * is set, the app is initialised, and MainActivity is built and idled, so its tab fragments exist
 * before the icon is created on it. The tests change the static AppConfig.messageType and
 * AppConfig.isCommunicateMode, and the @After method sets them back to 0 and false. click()
 * returns only the intent that the click itself started.
 */
package com.braredex.uhouzz.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.CoMsgActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.fragments.ShortVideoHomeFragment;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.utils.AppBootstrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message icon a page of the main tabs shows. */
@RunWith(RobolectricTestRunner.class)
public class MsgViewTest {

    private MainActivity main;
    private MsgView icon;

    @Before
    public void openTabs() {
        // Starts from empty preferences so that nothing stored by an earlier test affects
        // bootstrap.
        SPUtils.getInstance().clear();
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup so the tab fragments are in place before
        // the icon is made.
        shadowOf(Looper.getMainLooper()).idle();
        icon = new MsgView(main);
    }

    @After
    public void restore() {
        AppConfig.messageType = 0;
        AppConfig.isCommunicateMode = false;
    }

    /**
     * The loop drops every intent already started, such as those from tab setup, so the return
     * value is null when the click starts nothing.
     */
    private Intent click() {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts of the tabs
        }
        icon.findViewById(R.id.msgLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A login request shows up as a "requestLogin" global event fired on the Weex instance of a
     * ShortVideoHomeFragment tab.
     */
    private boolean loginAsked() {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShortVideoHomeFragment)
                .flatMap(f -> ((ShortVideoHomeFragment) f).weexInstance.globalEvents.stream())
                .anyMatch(e -> e.getKey().equals("requestLogin"));
    }

    /**
     * Reads the resource id of the background behind iv_msg_gif, which is where the icon art is
     * set.
     */
    private int iconArt() {
        return shadowOf(icon.findViewById(R.id.iv_msg_gif).getBackground()).getCreatedFromResId();
    }

    @Test
    public void clickOpensLoginThenTheMessagePageOrTheMessageScreen() {
        // With no login data, the click starts no Activity and asks the short-video page to log in
        // instead.
        assertNull(click());
        assertTrue(loginAsked());

        LoginData login = new LoginData();
        login.access_token = "acc-msg";
        login.uhouzz_token = "tok-msg";
        // Once the login data is set, messageType 1 sends the click back to MainActivity with the
        // "postion" extra set to 2.
        ZZApplication.getInstance().setLoginData(login);
        AppConfig.messageType = 1;
        Intent tab = click();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("postion", -1));

        // messageType 2, or communicate mode with type 1, opens CoMsgActivity instead.
        AppConfig.messageType = 2;
        assertEquals(CoMsgActivity.class.getName(), click().getComponent().getClassName());
        AppConfig.messageType = 1;
        AppConfig.isCommunicateMode = true;
        assertEquals(CoMsgActivity.class.getName(), click().getComponent().getClassName());
    }

    @Test
    public void styleColoursTheBadgeAndCircleAndStatesSwapTheIcon() {
        TextView badge = icon.findViewById(R.id.msgNum);
        assertEquals(View.GONE, badge.getVisibility());
        // Before any style is applied, the badge circle has the default colour #ff5a5f.
        assertEquals(Color.parseColor("#ff5a5f"), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());

        // Gives all three keys, so the circle, the badge background and the badge text all take
        // the given colours.
        icon.setStyle("{\"backgroundColor\":\"#000000\",\"badgeBackgroundColor\":\"#00aa00\",\"badgeTextColor\":\"#0000ff\"}");
        GradientDrawable circle = (GradientDrawable) icon.findViewById(R.id.tv_bg).getBackground();
        assertEquals(Color.BLACK, circle.getColor().getDefaultColor());
        // The circle is drawn at alpha 76 of 255, about 30 %, over the given colour.
        assertEquals(76, circle.getAlpha());
        assertEquals(Color.parseColor("#00aa00"), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.BLUE, badge.getCurrentTextColor());
        // A black background picks the dark message icon.
        assertEquals(R.drawable.icon_msg_black, iconArt());
        // a later count keeps the style
        icon.setNum();
        assertEquals(Color.BLUE, badge.getCurrentTextColor());

        // the badge colours go back to the defaults unless both are given
        icon.setStyle("{\"badgeBackgroundColor\":\"#00aa00\"}");
        assertEquals(Color.parseColor("#ff5a5f"), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.WHITE, badge.getCurrentTextColor());

        // Turning the message state off shows the plain icon, and turning it on again brings back
        // the icon picked by the style.
        icon.setShowMsgState(false);
        assertEquals(R.drawable.icon_msg, iconArt());
        icon.setShowMsgState(true);
        assertEquals(R.drawable.icon_msg_black, iconArt());
        // setImageRes swaps in the service icon.
        icon.setImageRes();
        assertEquals(R.drawable.icon_tab_service, iconArt());
        // In communicate mode the service icon stays through setShowMsgState(false), and a white
        // background switches it to the other service art.
        AppConfig.isCommunicateMode = true;
        icon.setShowMsgState(false);
        assertEquals(R.drawable.icon_tab_service, iconArt());
        icon.setStyle("{\"backgroundColor\":\"#ffffff\"}");
        assertEquals(R.drawable.icon_tab_service1, iconArt());
    }
}
