/*
 * Robolectric tests that drive the payment flow from start to finish. A pay JSON shaped by pay()
 * reaches DisPayActivity in one of two ways: through a FlutterEvent route on the Flutter bridge
 * channel, or directly from an Intent extra. Each test then checks which Activity or app is
 * started, which toast shows and whether a PayOpenedEvent is posted. consentGiven clears
 * preferences, accepts privacy and initialises the app before it registers the Opened subscriber,
 * and unsubscribe removes it, so the static opened list only holds events from the current test.
 */
package com.braredex.uhouzz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.DisPayActivity;
import com.braredex.uhouzz.activitys.DisPaypalActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.flutter.FlutterBridge;

import de.greenrobot.event.EventBus;
import events.PayOpenedEvent;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Payment as Dart's /payWithParamObj and the pay page start it; nothing here ever reports a payment made. */
@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {
    /**
     * Static so that the nested Opened subscriber can append to it. It is cleared once per test,
     * so counts add up across all pay pages built within one test.
     */
    public static final List<Object> opened = new ArrayList<>();

    public static class Opened {
        /**
         * EventBus 2 picks handlers by method name, so an onEvent method taking a PayOpenedEvent
         * is what makes this class receive those posts.
         */
        public void onEvent(PayOpenedEvent e) { opened.add(e); }
    }

    private final Opened subscriber = new Opened();

    @Before
    public void consentGiven() {
        SPUtils.getInstance().clear();
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(ZZApplication.getInstance());
        // Cleared before registering, so opened starts empty for every test.
        opened.clear();
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(subscriber);
    }

    private static String pay(String method, String params) {
        // params goes in unescaped as the members of pay_param, so callers pass JSON members that
        // are already quoted. For example, pay("Alipay", "\"key\":\"x\"") gives
        // {"method_param":"Alipay","pay_param":{"key":"x"}}.
        return "{\"method_param\":\"" + method + "\",\"pay_param\":{" + params + "}}";
    }

    private static Intent started(Activity from, Class<?> type) {
        // Each getNextStartedActivity call removes an intent from the shadow's queue. Intents for
        // other classes queued before the match are dropped, and a later call resumes after the
        // match. The method returns null once the queue is empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private static DisPayActivity payPage(String payJson) {
        Intent intent = new Intent(ZZApplication.getInstance(), DisPayActivity.class).putExtra("payJson", payJson);
        // setup() runs create, start and resume, so any redirect the page makes on opening has
        // already happened when this returns.
        return Robolectric.buildActivity(DisPayActivity.class, intent).setup().get();
    }

    /** WeChat on the device, signed as the WeChat SDK checks it, at the given SDK level. */
    private static void installWeChat(int sdk) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads the level from this metadata. The tests vary it to move across the version
        // gate used for Qckj.wechat payments.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdk);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // The signature the SDK compares against is read by reflection from its own private
        // constant, so the fake package passes the SDK's signature check without the test holding
        // a copy of it.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(ZZApplication.getInstance().getPackageManager()).installPackage(info);
    }

    @Test
    public void payWithParamObjOpensThePayPageWhereAlipayEndsUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("type", "FlutterEvent");
        // Dart sends the pay JSON URL-encoded in the json query parameter of a FlutterEvent route.
        args.put("route", "uhomes://flutter.event/payWithParamObj?json=" + URLEncoder.encode(pay("Alipay", "\"key\":\"app_id=2021&biz_content=o1\""), "UTF-8"));
        // Delivers the emit call as though Dart had invoked it on the bridge channel of the cached
        // engine. The Result fails the test on error or notImplemented, so the route must be
        // handled.
        FlutterEngineCache.getInstance().get(FlutterBridge.ENGINE_ID).getDartExecutor().getBinaryMessenger()
                .callApp(FlutterBridge.CHANNEL_NAME, new MethodCall("emit", args), new MethodChannel.Result() {
                    public void success(Object o) { }
                    public void error(String c, String m, Object d) { throw new AssertionError(m); }
                    public void notImplemented() { throw new AssertionError(); }
                });
        // Built from the Intent that MainActivity started, so the page gets the extras the bridge
        // put there.
        DisPayActivity page = Robolectric.buildActivity(DisPayActivity.class, started(main, DisPayActivity.class)).setup().get();
        // The page finishes asynchronously. The loop sleeps and drains the main looper up to 200
        // times, 50 ms apart, about 10 seconds in all, until the page finishes.
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());

        // handlePay is called directly with a null result. A Paypal method opens
        // DisPaypalActivity, which then opens the key URL in VRWebviewActivity with the title
        // Paypal.
        FlutterBridge.getInstance().handlePay(pay("Paypal", "\"key\":\"https://paypal.example/checkout?token=T1\""), null);
        Activity paypal = Robolectric.buildActivity(DisPaypalActivity.class, started(main, DisPaypalActivity.class)).setup().get();
        Intent web = started(paypal, VRWebviewActivity.class);
        assertEquals("https://paypal.example/checkout?token=T1", web.getStringExtra("url"));
        assertEquals("Paypal", web.getStringExtra("title"));
    }

    @Test
    public void weChatPayGoesToWeChatOnlyWhenInstalledAndReportsNothing() throws Exception {
        String wechat = pay("Wechat", "\"appid\":\"wxa1\",\"partnerid\":\"p1\",\"prepayid\":\"wx_pre_9\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"");
        // With no WeChat package present, the page finishes at once and shows install_wechat.
        DisPayActivity page = payPage(wechat);
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());

        // Once WeChat is installed at this level, the request becomes an Intent to the pay entry
        // class named in the package metadata. It carries the prepay id and the package value as
        // extras.
        installWeChat(0x25010500);
        page = payPage(wechat);
        Intent toWeChat = shadowOf(ZZApplication.getInstance()).getNextStartedActivity();
        assertEquals("com.tencent.mm.PayEntry", toWeChat.getComponent().getClassName());
        assertEquals("wx_pre_9", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", toWeChat.getStringExtra("_wxapi_payreq_packagevalue"));
        // The page stays open after the looper drains, because it waits for a result that nothing
        // in this test delivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no payment is reported", page.isFinishing());

        String mini = pay("Qckj.wechat", "\"mini_app_id\":\"gh_pay\",\"path\":\"pages/pay?o=3\"");
        // One below the level used above counts as too old: the page asks for an update and posts
        // no PayOpenedEvent.
        installWeChat(0x25010500 - 1);
        payPage(mini);
        assertEquals(page.getString(R.string.update_wechat), ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isEmpty());
        // Back at the earlier level, the Qckj.wechat payment goes ahead and exactly one
        // PayOpenedEvent is posted.
        installWeChat(0x25010500);
        payPage(mini);
        assertEquals(1, opened.size());
    }

    @Test
    public void otherPayLinksOpenTheirAppElseTheWebPage() throws Exception {
        // This intent: URI is URL-encoded into the scheme query parameter of the cashier link.
        String intentUri = "intent://pay/?o=7#Intent;scheme=upwallet;package=com.unionpay.wallet;end";
        DisPayActivity page = payPage(pay("Unknown", "\"key\":\"https://cashier.example/h5?scheme="
                + URLEncoder.encode(intentUri, "UTF-8") + "\""));
        // The scheme parameter is parsed as an intent URI. The started Intent therefore has the
        // upwallet scheme, the named package, no explicit component and the BROWSABLE category,
        // and one PayOpenedEvent is posted.
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals("upwallet", app.getScheme());
        assertEquals("com.unionpay.wallet", app.getPackage());
        assertNull(app.getComponent());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(1, opened.size());

        // A cashier link with no scheme parameter opens its key URL in VRWebviewActivity.
        page = payPage(pay("Unknown", "\"key\":\"https://cashier.example/h5?o=8\""));
        assertEquals("https://cashier.example/h5?o=8", started(page, VRWebviewActivity.class).getStringExtra("url"));

        shadowOf(ZZApplication.getInstance()).checkActivities(true);
        page = payPage(pay("Unknown", "\"scheme\":\"nopay://o=9\""));
        assertEquals("nopay://o=9", started(page, VRWebviewActivity.class).getStringExtra("url"));
    }
}
