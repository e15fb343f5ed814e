/*
 * Opens the home page in a WXPageActivity, creates the "event" module for its Weex instance and
 * calls its methods one after another. Each call is checked through what it leaves behind: the
 * intents it starts, the answers delivered to its callback ids, the global events fired on the
 * instance, or a toast. Most starts come from the page Activity, but the chat route is started
 * from MainActivity.
 */
package com.braredex.uhouzz.weexbase;

import static com.braredex.uhouzz.weexbase.PageSide.answers;
import static com.braredex.uhouzz.weexbase.PageSide.callback;
import static com.braredex.uhouzz.weexbase.PageSide.follow;
import static com.braredex.uhouzz.weexbase.PageSide.idle;
import static com.braredex.uhouzz.weexbase.PageSide.module;
import static com.braredex.uhouzz.weexbase.PageSide.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.activitys.ViewPicActivity;
import com.braredex.uhouzz.utils.AesCipher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "event" module: the native jobs pages (and the web and Flutter bridges) hand to it. */
@RunWith(RobolectricTestRunner.class)
public class WeexEventModuleTest {

    /**
     * Pops the latest started intent; passing null for the type skips the class check when the
     * intent has an action and no component.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    @Test
    public void pageCallsReachTheirTargets() throws Exception {
        MainActivity main = startApp();
        WXPageActivity.openPage(main, "home", null);
        WXPageActivity home = follow(main, WXPageActivity.class);
        WeexEventModule event = module("event", home.wxInstance);

        event.openSchema("uhomes://page/orderList.js?status=2");
        Intent schema = next(home, WXPageActivity.class);
        assertEquals("http:/dist/js/orderList.js", schema.getDataString());
        assertEquals("2", ((Map<?, ?>) schema.getSerializableExtra("message")).get("status"));

        // Four starts are made here, and the loop below reads them back in reverse order.
        event.openApp("whatsapp://send?phone=1");
        event.call("10086");
        event.goToDownloadPayPlatform(true);
        event.openWebBrowser("{\"url\":\"https://www.example.com/terms\"}", callback(home.wxInstance, "web"));
        // latest first
        for (String uri : List.of("https://www.example.com/terms", "market://details?id=com.eg.android.AlipayGphone", "tel:10086", "whatsapp://send?phone=1")) {
            Intent view = next(home, null);
            // Only the tel: number is opened with ACTION_DIAL; the app link, the market link from
            // goToDownloadPayPlatform(true) and the web page use ACTION_VIEW.
            assertEquals(uri.startsWith("tel") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, view.getAction());
            assertEquals(uri, view.getDataString());
        }
        // The browser call answers its callback with result "success".
        assertEquals("success", ((JSONObject) answers("web").get(0)).getString("result"));

        String images = "{\"images\":[\"https://a.example/1.jpg\"],\"index\":0}";
        event.openImagesPhotoBrowser(images);
        // The image JSON is passed on unchanged as the "object" extra.
        assertEquals(images, next(home, ViewPicActivity.class).getStringExtra("object"));
        event.jumpToWebWithAdParams("{\"adlink\":\"https://ad.example/a\",\"remark\":\"Ad\"}");
        Intent ad = next(home, VRWebviewActivity.class);
        assertEquals("https://ad.example/a", ad.getStringExtra("url"));
        assertEquals("Ad", ad.getStringExtra("title"));
        // With an empty argument, the service chat call opens the registeOrLogin page here.
        event.pushToServiceChat("");
        assertEquals("http:/dist/js/registeOrLogin.js", next(home, WXPageActivity.class).getDataString());

        event.goToChat("{\"convId\":\"c1\"}", callback(home.wxInstance, "chat"));
        // The chat route goes through FlutterContainer, whose route carries the arguments as a
        // JSON query parameter.
        String route = next(main, FlutterContainer.class).getStringExtra("route");
        assertEquals("c1", JSON.parseObject(Uri.parse(route).getQueryParameter("json")).getString("convId"));
        assertEquals("flutter://uhomes.app/chat", route.substring(0, route.indexOf('?')));
        assertEquals("success", ((JSONObject) answers("chat").get(0)).getString("result"));

        event.sendSignatureKey(callback(home.wxInstance, "sig"));
        String signature = ((JSONObject) answers("sig").get(0)).getString("signature_key");
        // The signature key is checked by decrypting it and comparing it with the sign source of
        // the page.
        assertEquals(AesCipher.getSignSource(home), new AesCipher().decrypt(signature));

        Map<String, Object> login = new HashMap<>();
        login.put("redirectClient", "true");
        event.postGlobalEventListener("requestLogin", login);
        // The event name and the map passed in become the first global event recorded on the
        // instance.
        Map.Entry<String, Map<String, Object>> fired = home.wxInstance.globalEvents.get(0);
        assertEquals("requestLogin", fired.getKey());
        assertEquals(login, fired.getValue());

        Map<String, Object> mini = new HashMap<>();
        mini.put("mini_app_id", "gh_1");
        mini.put("path", "pages/index");
        event.jumpWeChatMiniProgramWithData(mini);
        // Running the looper lets the toast show. Without WeChat in the test environment, the
        // mini-program call ends in the install_wechat message.
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.install_wechat), toast.getText().toString());
    }
}
