/*
 * Checks the hosts that render a Weex bundle: WXPageActivity, the bottom-sheet Activity, the
 * pickup Activity, and the life, home and live fragments. Each test starts the app, opens a page
 * through one of the app's own entry points, such as FlutterBridge routes,
 * PickupMainActivity.start or EventBus events, and then checks the instance's bundle URL, its
 * options or init data, its global events and the view tree. findInstance looks up instances in
 * WXSDKManager's map by bundle URL. tab picks a fragment out of MainActivity.
 */
package com.braredex.uhouzz.weexbase;

import static com.braredex.uhouzz.weexbase.PageSide.follow;
import static com.braredex.uhouzz.weexbase.PageSide.idle;
import static com.braredex.uhouzz.weexbase.PageSide.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.braredex.pickup.activity.PickupMainActivity;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.BottomSheetWeexActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.fragments.HomeFragment;
import com.braredex.uhouzz.fragments.WeexEventFragment;
import com.braredex.uhouzz.fragments.WeexLiveFragment;

import de.greenrobot.event.EventBus;

import events.HomeParamsEvent;
import events.RefreshEvent;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Weex page hosts: the Activities and tab fragments that render a bundle the app names. */
@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest {

    @After
    public void uhomesVariant() {
        // One test turns on the static variant flag, so it is turned off after every test.
        AppConfig.isUhouzzVariant = false;
    }

    @Test
    public void consultantInfoOpensItsWeexPageWithTheIdsAsMessage() {
        MainActivity main = startApp();
        // The two ids reach the page's options as user_id and conv_id.
        FlutterBridge.getInstance().openConsultantInfo("a7", "c9");
        WXPageActivity page = follow(main, WXPageActivity.class);

        assertEquals("dist/js/consultantInfo.js", page.getPagePath());
        WXSDKInstance instance = page.wxInstance;
        assertEquals("http:/dist/js/consultantInfo.js", instance.bundleUrl);
        assertEquals("a7", instance.options.get("user_id"));
        assertEquals("c9", instance.options.get("conv_id"));
        // allView holds the layout's own child plus the Weex root, giving two children.
        assertEquals(2, ((FrameLayout) page.findViewById(R.id.allView)).getChildCount());
    }

    @Test
    public void openMaskShowsTheBottomSheetAtItsHeightAndATapAboveClosesIt() throws Exception {
        MainActivity main = startApp();
        // The route query gives the bundle name, the sheet height as a percent of the screen, and
        // extra data for the page.
        FlutterBridge.getInstance().pushNativeRoute("uhomes://openMask?jsname=couponSheet&heightPercent=60&id=5");
        BottomSheetWeexActivity sheet = follow(main, BottomSheetWeexActivity.class);

        View root = sheet.findViewById(android.R.id.content);
        // The Weex page frame sits two FrameLayouts below the content view.
        FrameLayout page = (FrameLayout) ((FrameLayout) ((FrameLayout) root).getChildAt(0)).getChildAt(0);
        int screen = sheet.getResources().getDisplayMetrics().heightPixels;
        // The height uses integer maths: with a 1000 px tall screen, 60 % gives 600.
        assertEquals(screen * 60 / 100, page.getLayoutParams().height);
        assertEquals(1, page.getChildCount());
        WXSDKInstance instance = findInstance("http:/dist/js/couponSheet.js");
        // The extra route parameter id arrives in the instance's init JSON as the string "5".
        assertEquals("5", JSON.parseObject(instance.jsonInitData).getString("id"));

        ((View) page.getParent()).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void pickupStartRendersItsPage() {
        MainActivity main = startApp();
        PickupMainActivity.start(main, "pickupHome", new HashMap<>(Map.of("orderId", "p1")));
        PickupMainActivity pickup = follow(main, PickupMainActivity.class);

        assertEquals("http:/dist/js/pickupHome.js", pickup.wxInstance.bundleUrl);
        assertEquals("p1", pickup.wxInstance.options.get("orderId"));
        assertEquals(2, ((FrameLayout) pickup.findViewById(R.id.allView)).getChildCount());
    }

    @Test
    public void lifeTabReloadsItsPageOnRefreshAndOnLogout() {
        MainActivity main = startApp();
        // The life tab is the WeexEventFragment that MainActivity created at start.
        WeexEventFragment life = tab(main, WeexEventFragment.class);
        WXSDKInstance first = life.weexInstance;
        assertEquals(AppConfig.WEEX_EVENT_URL, first.bundleUrl);
        assertEquals(1, life.container.getChildCount());

        // A RefreshEvent renders a new instance, and the container still holds exactly one child,
        // so the old view is replaced and not stacked.
        EventBus.getDefault().post(new RefreshEvent());
        idle();
        WXSDKInstance second = life.weexInstance;
        assertNotSame(first, second);
        assertEquals(1, life.container.getChildCount());

        // Logging out reloads the page in the same way.
        ZZApplication.getInstance().logout(main);
        idle();
        assertNotSame(second, life.weexInstance);
        assertEquals(1, life.container.getChildCount());

        WXSDKInstance last = life.weexInstance;
        main.getSupportFragmentManager().beginTransaction().remove(life).commitNow();
        // After the tab is removed, its last instance must be gone from the manager's map.
        assertTrue("the closed tab's page goes with it", !WXSDKManager.getInstance().getAllInstanceMap().containsValue(last));
    }

    @Test
    public void homeParamsReachTheHomePageAsFetchHomeParams() {
        Map<String, Object> params = Map.of("cityId", 12);
        HomeParamsEvent early = new HomeParamsEvent();
        early.params = params;
        // The sticky event is posted before the app starts, so HomeFragment receives it when it
        // registers during start-up; the variant flag is also set before start, because the tabs
        // are built then.
        EventBus.getDefault().postSticky(early);
        AppConfig.isUhouzzVariant = true;
        MainActivity main = startApp();
        HomeFragment home = tab(main, HomeFragment.class);
        assertEquals(AppConfig.HOME_URL, home.weexInstance.bundleUrl);
        // The sticky params arrive as the first global event, "fetchHomeParams".
        assertEquals(new AbstractMap.SimpleEntry<>("fetchHomeParams", params), home.weexInstance.globalEvents.get(0));

        HomeParamsEvent later = new HomeParamsEvent();
        later.params = Map.of("cityId", 13);
        // A later, non-sticky event is fired as a second global event with its own params.
        EventBus.getDefault().post(later);
        assertEquals(2, home.weexInstance.globalEvents.size());
        assertEquals(13, home.weexInstance.globalEvents.get(1).getValue().get("cityId"));
    }

    @Test
    public void refreshLiveUIFiresRefreshUIAtTheLivePage() {
        startApp();
        // The live fragment is added to a bare FragmentActivity, so it needs no MainActivity tab.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeexLiveFragment live = new WeexLiveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        idle();
        assertEquals(AppConfig.WEEX_LIVE_URL, live.weexInstance.bundleUrl);

        live.refreshLiveUI();
        assertEquals("refreshUI", live.weexInstance.globalEvents.get(0).getKey());
    }

    private static <T> T tab(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type; if there is none, get() throws and the
        // test fails.
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static WXSDKInstance findInstance(String bundleUrl) {
        return WXSDKManager.getInstance().getAllInstanceMap().values().stream()
                .filter(i -> bundleUrl.equals(i.bundleUrl)).findFirst().get();
    }
}
