/*
 * Calls the "navigator" module for the home page that @Before opens, the way a Weex page would.
 * push and open start a WXPageActivity found by resolving the intent through the manifest, or hand
 * the URL to FlutterContainer, and they answer their callback ids. pop and close finish the
 * calling page. Most intents are started from the page Activity, while Flutter routes are started
 * from MainActivity, which is why flutterRoute reads from main.
 */
package com.braredex.uhouzz.weexbase;

import static com.braredex.uhouzz.weexbase.PageSide.answers;
import static com.braredex.uhouzz.weexbase.PageSide.callback;
import static com.braredex.uhouzz.weexbase.PageSide.follow;
import static com.braredex.uhouzz.weexbase.PageSide.idle;
import static com.braredex.uhouzz.weexbase.PageSide.module;
import static com.braredex.uhouzz.weexbase.PageSide.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.flutter.FlutterBridge;

import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "navigator" module as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class WeexNavigatorModuleTest {
    private MainActivity main;
    private WXPageActivity home;
    private WXSDKInstance page;

    @Before
    public void openHomePage() {
        // Every test starts from a fresh app and a home page, and page is that page's Weex
        // instance.
        main = startApp();
        WXPageActivity.openPage(main, "home", null);
        home = follow(main, WXPageActivity.class);
        page = home.wxInstance;
    }

    @Test
    public void pushOpensTheWeexPageThroughTheManifestCategoryAndKeepsTheXcode() throws Exception {
        WeexNavigatorModule navigator = module("navigator", page);
        // The URL carries a json query, escaped twice (once for Java, once for JSON), with houseId
        // 8, xcode X42 and activityAnimate true.
        navigator.push("{\"url\":\"http:/dist/js/detail.js?json={\\\"houseId\\\":8,\\\"xcode\\\":\\\"X42\\\",\\\"activityAnimate\\\":true}\"}", callback(page, "p1"));

        assertEquals(List.of("WX_SUCCESS"), answers("p1"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // activityAnimate true makes the push use in_activity as the enter animation.
        assertEquals(R.anim.in_activity, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        // The intent names no class, so it is resolved the way Android would resolve it and must
        // land on WXPageActivity.
        ResolveInfo target = home.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXPageActivity.class.getName(), target.activityInfo.name);
        Map<?, ?> message = (Map<?, ?>) intent.getSerializableExtra("message");
        // houseId stays the number 8 in the message, and PREVIOUSPATHNAME is added with the
        // calling page's bundle path.
        assertEquals(8, message.get("houseId"));
        assertEquals("dist/js/home.js", message.get("PREVIOUSPATHNAME"));

        // Building the Activity from that intent renders the detail page, and the xcode from the
        // json is expected in FlutterBridge's auth params.
        WXPageActivity detail = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        idle();
        assertEquals("dist/js/detail.js", detail.getPagePath());
        assertEquals(8, detail.wxInstance.options.get("houseId"));
        assertEquals("X42", JSON.parseObject(FlutterBridge.getInstance().buildAuthParams()).getString("xcode"));

        // An https bundle URL also resolves to WXPageActivity, and the success callback is
        // answered exactly once.
        navigator.open(JSON.parseObject("{\"url\":\"https://m.example.com/dist/js/page.js\"}"), callback(page, "o1"), null);
        Intent https = shadowOf(home).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), home.getPackageManager().resolveActivity(https, 0).activityInfo.name);
        assertEquals("answered once", List.of("WX_SUCCESS"), answers("o1"));
        // A non-boolean activityAnimate such as "yes" gives no success answer and WX_FAILED on the
        // failure callback.
        navigator.open(JSON.parseObject("{\"url\":\"http:/dist/js/a.js?json={\\\"activityAnimate\\\":\\\"yes\\\"}\"}"), callback(page, "o2"), callback(page, "f2"));
        assertEquals(List.of(List.of(), List.of("WX_FAILED")), List.of(answers("o2"), answers("f2")));
    }

    @Test
    public void pushHandsFlutterUrlsAndTheHomeSearchBoxToFlutter() throws Exception {
        WeexNavigatorModule navigator = module("navigator", page);
        navigator.push("{\"url\":\"uhomes://flutter.app/wallet\"}", null);
        assertEquals("uhomes://flutter.app/wallet", flutterRoute());

        // searchBox with path "home" becomes a Flutter searchBox route whose json adds mode
        // "present" and keeps the page's own keys, such as q.
        navigator.push("{\"url\":\"dist/js/searchBox.js?json={\\\"path\\\":\\\"home\\\",\\\"q\\\":\\\"uni\\\"}\"}", callback(page, "s1"));
        assertEquals(List.of("WX_SUCCESS"), answers("s1"));
        String route = flutterRoute();
        assertTrue(route, route.startsWith("uhomes://flutter.app/searchBox?json="));
        JSONObject json = JSON.parseObject(Uri.parse(route).getQueryParameter("json"));
        assertEquals("present", json.getString("mode"));
        assertEquals("uni", json.getString("q"));

        // Any other path, here "mine", opens searchBox as a normal Weex page.
        navigator.push("{\"url\":\"dist/js/searchBox.js?json={\\\"path\\\":\\\"mine\\\"}\"}", callback(page, "s2"));
        assertEquals(List.of("WX_SUCCESS"), answers("s2"));
        assertEquals(Uri.parse("http:/dist/js/searchBox.js"), shadowOf(home).getNextStartedActivity().getData());
    }

    /**
     * Flutter routes are started from MainActivity, so the intent is read from main and not from
     * the page.
     */
    private String flutterRoute() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FlutterContainer.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("route");
    }

    @Test
    public void openWithoutUrlFailsWithParamErrAndClosePopFinishThePage() throws Exception {
        WeexNavigatorModule navigator = module("navigator", page);
        // Options without a url send WX_PARAM_ERR to the failure callback and nothing to the
        // success one.
        navigator.open(new JSONObject(), callback(page, "ok"), callback(page, "fail"));
        assertTrue(answers("ok").isEmpty());
        assertEquals("WX_PARAM_ERR", ((JSONObject) answers("fail").get(0)).getString("result"));

        // pop answers WX_SUCCESS and finishes the calling Activity.
        navigator.pop("{}", callback(page, "pop"));
        assertEquals(List.of("WX_SUCCESS"), answers("pop"));
        assertTrue(home.isFinishing());

        WXPageActivity.openPage(main, "other", null);
        WXPageActivity other = follow(main, WXPageActivity.class);
        // The explicit type argument is needed because the module is used in a chained call where
        // Java cannot infer T; close answers an empty object and finishes the page.
        PageSide.<WeexNavigatorModule>module("navigator", other.wxInstance).close(new JSONObject(), callback(other.wxInstance, "close"), null);
        assertEquals("{}", answers("close").get(0).toString());
        assertTrue(other.isFinishing());
    }
}
