/*
 * Drives the app's Flutter bridge under Robolectric the way Dart would, through DartSide's
 * helpers: startMain opens the main screen, callApp and emit send calls on the bridge's channel,
 * and the calls the bridge makes back to Dart are read from toDart and lastToDart. After each step
 * a test checks the intent the app started, the Weex global events, or the recorded calls to Dart.
 * The overridden answer sets what Dart replies to the bridge, so createQrCode and trackEvent each
 * get back a value or an error. Work that the app posts to the main looper is run with idle or
 * idleFor before any assertion depends on it.
 */
package com.braredex.uhouzz.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.BottomSheetWeexActivity;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.GuessYouLikeActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.OrderNotifyMessageActivity;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.chatmsgv2.activity.UhomeTransparentActivity;
import com.braredex.uhouzz.utils.impush.PushManager;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WeexEventModule;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The bridge on the app's own engine: Dart's calls, native routes, calls to Dart and the Flutter pages. */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest extends DartSide {

    /**
     * URL-encodes text as UTF-8 so a JSON object fits in a route query as one parameter. For
     * example, {"a":1} becomes %7B%22a%22%3A1%7D.
     */
    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Reads a FlutterContainer intent's route extra as a URI and parses its json query parameter
     * with fastjson. getQueryParameter decodes the value, which undoes enc.
     */
    static JSONObject routeJson(Intent page) {
        return JSON.parseObject(Uri.parse(page.getStringExtra("route")).getQueryParameter("json"));
    }

    /**
     * Takes the first Weex instance the manager holds, which assumes the main screen has already
     * created one. It clears that instance's recorded global events, so an assertion on index 0
     * sees only events fired after this call.
     */
    static WXSDKInstance weex() {
        WXSDKInstance instance = WXSDKManager.getInstance().getAllInstanceMap().values().iterator().next();
        instance.globalEvents.clear();
        return instance;
    }

    /**
     * Dart's replies to the bridge's own calls. createQr is checked first and answers "qr-image".
     * Any other call whose arguments' text contains trackCustomerEvent gets the E_TRACK error.
     * Everything else succeeds with null. String.valueOf turns null arguments into "null", so a
     * call without arguments does not throw here.
     */
    @Override
    void answer(MethodCall call, MethodChannel.Result result) {
        if ("createQr".equals(call.method)) {
            result.success("qr-image");
        } else if (String.valueOf(call.arguments).contains("trackCustomerEvent")) {
            result.error("E_TRACK", "rejected", null);
        } else {
            result.success(null);
        }
    }

    @Test
    public void onStartSendsInitAppThenTheChatKeptFromAPushThenThePushToken() {
        // a chat push before Flutter runs: the conversation is kept and the app starts
        Robolectric.buildActivity(UhomeTransparentActivity.class, new Intent().putExtra("convId", "c9")).setup();
        // Flutter is not running yet, so the push screen starts the splash screen rather than a
        // chat.
        assertEquals(SplashActivity.class.getName(), target(started()));
        // false opens the main screen signed out; the later tests pass true for a signed-in one.
        startMain(false);

        // Dart's onStart produces exactly two calls right away: initApp, and then a second call
        // that carries the conversation kept from the push.
        callApp(MAIN, "onStart", null);
        assertEquals(2, toDart.size());
        JSONObject init = JSON.parseObject((String) toDart.get(0).arguments);
        assertEquals("initApp", toDart.get(0).method);
        assertEquals("/", init.getString("route"));
        JSONObject auth = JSON.parseObject(init.getString("authData"));
        assertEquals(app.getString(R.string.app_name), auth.getString("appName"));
        assertEquals("release", auth.getString("env"));
        assertEquals(true, auth.getBoolean("isYiXiang"));
        JSONObject withChat = JSON.parseObject((String) toDart.get(1).arguments);
        assertEquals("c9", withChat.getJSONObject("pushChat").getString("convId"));
        // Once the kept conversation has been handed to Dart, its cached id reads as an empty
        // string.
        assertEquals("", UhomeTransparentActivity.getCachedConvId(app));
        assertTrue(ZZApplication.getInstance().flutterStarted);

        // initImPush is not among the two calls sent at once, so the looper is moved 5 seconds
        // forward before the push token can be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("initImPush", lastToDart().method);
        assertEquals(PushManager.getInstance().getToken(), ((Map<?, ?>) lastToDart().arguments).get("token"));
        assertEquals(true, ((Map<?, ?>) lastToDart().arguments).get("isUlife"));

        // A method the bridge does not know answers notImplemented rather than an error.
        assertEquals("notImplemented", callApp(MAIN, "reload", null).kind);
    }

    @Test
    public void emitOpensFlutterAndNativePagesAndAnswersDart() throws Exception {
        startMain(false);
        // The route's json carries the page options: fromPush becomes the boolean from_push extra
        // and source becomes a string extra on the container intent.
        Reply flutter = emit("OpenFlutter", "flutter://uhomes.app/live?json=" + enc("{\"mode\":\"present\",\"source\":\"feed\",\"fromPush\":true}"));
        Intent page = started();
        assertEquals(FlutterContainer.class.getName(), target(page));
        assertEquals(true, page.getBooleanExtra("from_push", false));
        assertEquals("feed", page.getStringExtra("source"));
        assertEquals("success", flutter.kind);

        // For openMask, jsname picks the bundle path and heightPercent also becomes an int extra.
        // The message map keeps the other query parameters plus heightPercent, but not jsname.
        Reply mask = emit("OpenNative", "uhomes://openMask?jsname=coupon&heightPercent=60&id=3");
        Intent sheet = started();
        assertEquals(BottomSheetWeexActivity.class.getName(), target(sheet));
        assertEquals("http:/dist/js/coupon.js", sheet.getDataString());
        assertEquals(60, sheet.getIntExtra("heightPercent", 0));
        assertEquals(Map.of("id", "3", "heightPercent", "60"), sheet.getSerializableExtra("message"));
        assertEquals("success", mask.kind);

        // With no activity attached, the Alipay check answers success false and still starts the
        // store listing.
        FlutterBridge.getInstance().attachActivity(null);
        assertEquals(Map.of("success", false), emit("OpenNative", "app://native/canPaymentWithPayClientWithMethod?Alipay").value);
        assertEquals("market://details?id=com.eg.android.AlipayGphone", started().getDataString());
        // For an error, Reply.value holds the error code, so a route that cannot be parsed yields
        // NATIVE_ERROR.
        assertEquals("NATIVE_ERROR", emit("OpenNative", "not a route").value);
    }

    @Test
    public void nativeRoutesOpenTheirScreens() throws Exception {
        startMain(false);
        // A plain https route opens the in-app web view, with the address passed as the url extra.
        emit("OpenNative", "https://h.example/room/1");
        Intent web = started();
        assertEquals(VRWebviewActivity.class.getName(), target(web));
        assertEquals("https://h.example/room/1", web.getStringExtra("url"));
        // A uhouzz route with mode=bottomSheet maps its path to a bundle the same way openMask
        // maps jsname.
        emit("OpenNative", "uhouzz://page/list?mode=bottomSheet&heightPercent=50");
        assertEquals("http:/dist/js/list.js", started().getDataString());

        // wework_link is decoded once. Its own escaped %2B stays as it is, so the started intent's
        // data equals the link that was encoded.
        emit("OpenNative", "app://native/AddWeiCom?wework_link=" + enc("https://work.example/ca/1?a=1&b=%2B"));
        assertEquals("https://work.example/ca/1?a=1&b=%2B", started().getDataString());
        // Without wework_link, the ids go to the consultantInfo bundle: assistantId as user_id and
        // groupId as conv_id.
        emit("OpenNative", "app://native/AddWeiCom?assistantId=7&groupId=g1");
        Intent consultant = started();
        assertEquals("http:/dist/js/consultantInfo.js", consultant.getDataString());
        assertEquals(Map.of("user_id", "7", "conv_id", "g1"), consultant.getSerializableExtra("message"));

        WXSDKInstance weex = weex();
        // The login route opens no screen; it fires requestLogin to the Weex page.
        emit("OpenNative", "app://native/login");
        assertEquals("requestLogin", weex.globalEvents.get(0).getKey());

        // type 1 opens the order notice list with the order assistant title, while type 6 opens
        // GuessYouLikeActivity with the type passed on as an int.
        emit("OpenNative", "app://native/notifyMessageDetail?type=1");
        Intent orders = started();
        assertEquals(OrderNotifyMessageActivity.class.getName(), target(orders));
        assertEquals(app.getString(R.string.order_assistant_str), orders.getStringExtra("title"));
        emit("OpenNative", "app://native/notifyMessageDetail?type=6");
        Intent property = started();
        assertEquals(GuessYouLikeActivity.class.getName(), target(property));
        assertEquals(6, property.getIntExtra("type", 0));
    }

    @Test
    public void loginForResultAsksForLoginAndAnswersOnceAfterIt() throws Exception {
        startMain(false);
        WXSDKInstance weex = weex();
        // The reply stays pending (its kind is null) until a login arrives. Meanwhile the Weex
        // page is asked to log in, with redirectClient set to "true".
        Reply login = callApp(MAIN, "loginForResult", null);
        assertNull(login.kind);
        assertEquals("requestLogin", weex.globalEvents.get(0).getKey());
        assertEquals("true", weex.globalEvents.get(0).getValue().get("redirectClient"));

        // the login page hands its login in, twice
        WeexEventModule event = PageSide.module("event", weex);
        event.setLoginData("{\"access_token\":\"at-2\",\"uhouzz_token\":\"ut-2\"}");
        event.setLoginData("{\"access_token\":\"at-2\",\"uhouzz_token\":\"ut-2\"}");
        // The same login arrives twice but is answered only once, and the reply's token is the
        // access_token, not the uhouzz_token.
        idle();
        assertEquals(1, login.count);
        assertEquals("at-2", ((Map<?, ?>) login.value).get("token"));
    }

    @Test
    public void callsToDartCarryTheirArgumentsAndDartsRepliesReachTheCaller() throws Exception {
        startMain(true);
        // the signed-in main screen takes the unread count and asks Dart for it
        assertEquals("app://flutter.event/refreshCount", lastToDart().arguments);
        FlutterBridge bridge = FlutterBridge.getInstance();

        Reply qr = new Reply();
        // The text and size go to Dart as a map, and Dart's reply is passed through to the
        // caller's Reply.
        bridge.createQrCode("https://h.example/share", 200, qr);
        assertEquals(Map.of("data", "https://h.example/share", "size", 200), lastToDart().arguments);
        assertEquals("qr-image", qr.value);

        Reply track = new Reply();
        Map<String, Object> payload = new HashMap<>();
        payload.put("event", "view_room");
        // The payload is sent through callFlutter as a trackCustomerEvent route with the payload
        // as encoded JSON. Dart's error code then reaches the caller.
        bridge.trackEvent(payload, track);
        idle();
        assertEquals("callFlutter", lastToDart().method);
        assertEquals("flutter://uhomes.event/trackCustomerEvent?json=" + enc("{\"event\":\"view_room\"}"), lastToDart().arguments);
        assertEquals("E_TRACK", track.value);
        int sent = toDart.size();
        Reply empty = new Reply();
        // An empty payload is refused with INVALID_PAYLOAD before anything is sent, which the
        // unchanged toDart size checks.
        bridge.trackEvent(new HashMap<>(), empty);
        idle();
        assertEquals("INVALID_PAYLOAD", empty.value);
        assertEquals(sent, toDart.size());

        // A conversationChanged event with a convId becomes enterImConversation with that id.
        // Without a convId it becomes leaveImConversation with an empty string.
        emit("FlutterEvent", "uhomes://flutter.event/conversationChanged?json=" + enc("{\"convId\":\"c5\"}"));
        assertEquals(List.of("enterImConversation", "c5"), List.of(lastToDart().method, lastToDart().arguments));
        emit("FlutterEvent", "uhomes://flutter.event/conversationChanged?json=" + enc("{}"));
        assertEquals(List.of("leaveImConversation", ""), List.of(lastToDart().method, lastToDart().arguments));
        bridge.logoutIm();
        assertEquals("logout", lastToDart().method);
        // A blank token sends nothing, so the last call to Dart is still logout.
        bridge.setImPushToken(" ");
        idle();
        assertEquals("logout", lastToDart().method);
    }

    @Test
    public void flutterPagesOpenInTheContainerOnTheAppsEngine() throws Exception {
        MainActivity main = startMain(true);
        // The AI button opens its page only after a short delay, so the looper is moved 300 ms
        // forward before checking. The page's source is tab_bar.
        main.findViewById(R.id.ai_button_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent ai = started();
        assertEquals(FlutterContainer.class.getName(), target(ai));
        assertTrue(ai.getStringExtra("route").startsWith("uhomes://flutter.app/uhomesAI?json="));
        assertEquals("tab_bar", routeJson(ai).getString("source"));

        FlutterBridge bridge = FlutterBridge.getInstance();
        // liveId and currentTime go into the route's json, with path set to uhomes_live. For
        // example, 30 comes back as currentTime 30.
        bridge.openLiveAt("12", 0, "play", 30);
        JSONObject live = routeJson(started());
        assertEquals(List.of("12", "uhomes_live", 30), List.of(live.getString("liveId"), live.getString("path"), live.getInteger("currentTime")));
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "o9");
        // The extra params are merged into the route's json next to convId, while source travels
        // as a separate intent extra.
        bridge.openChatWithParams("c1", params, "order");
        Intent chat = started();
        assertEquals(List.of("c1", "o9"), List.of(routeJson(chat).getString("convId"), routeJson(chat).getString("orderId")));
        assertEquals("order", chat.getStringExtra("source"));
        bridge.openChatFromPush("c2");
        Intent fromPush = started();
        assertTrue(fromPush.getBooleanExtra("from_push", false));

        // the container shows its route on the app's running engine and passes on what the bridge tells its hosts
        toDart.clear();
        // Setting up the container sends its route to Dart with callFlutter as the very first
        // call.
        ActivityController<FlutterContainer> container = Robolectric.buildActivity(FlutterContainer.class, fromPush).setup();
        assertEquals("callFlutter", toDart.get(0).method);
        assertEquals(fromPush.getStringExtra("route"), toDart.get(0).arguments);
        // While a container is showing, initApp goes out with the /refreshAuth route instead of
        // "/".
        bridge.sendInitApp();
        assertEquals("/refreshAuth", JSON.parseObject((String) lastToDart().arguments).getString("route"));
        // opened from a push as the only screen, closing it opens the main screen
        container.get().finish();
        assertEquals(MainActivity.class.getName(), target(started()));
        // Destroying the controller ends the activity's lifecycle before the next test runs.
        container.destroy();
    }
}
