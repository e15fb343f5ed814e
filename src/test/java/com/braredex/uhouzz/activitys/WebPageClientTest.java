/*
 * Checks how the page opened through WebPageSide.openUrl routes the links it follows and answers
 * its payment and WeChat handlers. A test either feeds a URL to the WebView's client through
 * route, or a handler message through call. It then reads the result from the shadowed WebView,
 * the next started intent, the latest toast or dialog, or the page's finishing state. The nested
 * WeChat provider records the queries the SDK sends to WeChat's authority, so that mini-program
 * launches can be checked by their argument lists.
 */
package com.braredex.uhouzz.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;

import org.apache.weex.bridge.SimpleJSCallback;
import org.apache.weex.bridge.WXBridgeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** Links a page opens (WebPageClient), and the page's payment and WeChat handlers. */
@RunWith(RobolectricTestRunner.class)
public class WebPageClientTest extends WebPageSide {

    /** WeChat's side of the SDK: the requests it receives through its provider. */
    public static class WeChat extends ContentProvider {
        /**
         * Static, so it survives across tests; the mini-program test clears it before use. Each
         * entry is the URI's last path segment, a space, then the selection args joined by commas,
         * e.g. "launchWXMiniprogram …,gh_abc,pages/home,2,…".
         */
        static final List<String> requests = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            requests.add(uri.getLastPathSegment() + " " + String.join(",", args));
            // Returns an empty one-column cursor, so the caller gets a result and not null.
            return new android.database.MatrixCursor(new String[]{"r"});
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Sends a main-frame GET with a gesture, built by request, to the page's WebViewClient. True
     * means the app took the link over; false means the WebView loads it itself.
     */
    static boolean route(VRWebviewActivity web, String url) {
        return shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, request(url, true));
    }

    @Test
    public void linksRouteByKind() {
        VRWebviewActivity web = openUrl(PAGE);

        // A link on the page's own host is reloaded in the same WebView, with the site's origin
        // sent as the Referer header.
        assertTrue(route(web, "https://m.rentals.example/next"));
        assertEquals("https://m.rentals.example/next", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("http://rentals.example", shadowOf(web.webView).getLastAdditionalHttpHeaders().get("Referer"));

        // A .docx link is rewritten into the online document viewer, with the scheme stripped from
        // src. The viewer URL itself then returns false, so rerouting it does not loop.
        assertTrue(route(web, "https://files.example/lease.docx"));
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=files.example/lease.docx", shadowOf(web.webView).getLastLoadedUrl());
        assertFalse("the viewer's own load goes through", route(web, "https://view.officeapps.live.com/op/view.aspx?src=files.example/lease.docx"));

        // the app's own Weex page screen views http(s) links, so a pdf link always finds a viewer
        assertTrue(route(web, "https://files.example/lease.pdf"));
        // The pdf link leaves the WebView as an intent whose data is the unchanged link.
        assertEquals(Uri.parse("https://files.example/lease.pdf"), shadowOf(web).getNextStartedActivity().getData());

        // An app-scheme link opens WXPageActivity: jsname becomes "orderList.js" and the other
        // query parameters become the message, as pageOpened formats them.
        assertTrue(route(web, "uhouzz://open?jsname=orderList&tab=2"));
        assertTrue(pageOpened(web).contains("orderList.js {tab=2}"));

        assertTrue(route(web, "alipays://platformapi/startapp?appId=1"));
        assertEquals("alipays", shadowOf(web).getNextStartedActivity().getData().getScheme());
        // With checkActivities on, starting an intent that no installed activity resolves fails.
        // The link is still claimed, and the app shows a dialog instead.
        shadowOf(ZZApplication.getInstance()).checkActivities(true);
        assertTrue(route(web, "alipays://platformapi/startapp?appId=1"));
        // Checking is turned off before the button is pressed, so the intent started from the
        // dialog can be recorded.
        shadowOf(ZZApplication.getInstance()).checkActivities(false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://d.alipay.com", shadowOf(web).getNextStartedActivity().getDataString());

        // Without WeChat installed, the weixin link is not taken and a toast asks for
        // installation. Once the package is installed, the same link is started as an intent.
        assertFalse(route(web, "weixin://wap/pay?x=1"));
        assertEquals(web.getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm", 0x25010500);
        assertTrue(route(web, "weixin://wap/pay?x=1"));
        assertEquals("weixin://wap/pay?x=1", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void miniProgramOpensTheAskedBuildOnlyWithWeChat() {
        // Registers the recorder under the authority the WeChat SDK queries, so launches reach
        // WeChat.requests.
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        WeChat.requests.clear();
        VRWebviewActivity web = openUrl(PAGE);
        // The path is sent URL-encoded and must arrive decoded as pages/home. env_version maps to
        // a number: trial 2, develop 1, release 0, as the asserts below show.
        String ask = "{\"userName\":\"gh_abc\",\"path\":\"pages%2Fhome\",\"env_version\":\"%s\"}";

        call(web, "jumpWeChatMiniProgramWithData", ask.replace("%s", "trial"));
        assertEquals(web.getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());
        // At SDK level 620823807 the app asks for an update and sends nothing; level 620823808 is
        // accepted.
        install("com.tencent.mm", 620823807);
        call(web, "jumpWeChatMiniProgramWithData", ask.replace("%s", "trial"));
        assertEquals(web.getString(R.string.update_wechat), ShadowToast.getTextOfLatestToast());
        assertTrue(WeChat.requests.isEmpty());

        install("com.tencent.mm", 620823808);
        call(web, "jumpWeChatMiniProgramWithData", ask.replace("%s", "trial"));
        call(web, "jumpWeChatMiniProgramWithData", ask.replace("%s", "develop"));
        call(web, "jumpWeChatMiniProgramWithData", ask.replace("%s", "release"));
        assertTrue(WeChat.requests.get(0).startsWith("launchWXMiniprogram ") && WeChat.requests.get(0).contains(",gh_abc,pages/home,2,"));
        assertTrue(WeChat.requests.get(1).contains(",1,"));
        assertTrue(WeChat.requests.get(2).contains(",0,"));
        // A wework mini app goes through the same launch, with mini_app_type passed through
        // unchanged as 1.
        call(web, "jumpThirdPlatform", "{\"type\":\"wework\",\"data\":{\"mini_app_id\":\"gh_w\",\"path\":\"p\",\"mini_app_type\":1}}");
        assertTrue(WeChat.requests.get(3).contains("gh_w,p,1,"));
    }

    @Test
    public void paymentHandlersOpenTheResultAndClose() {
        VRWebviewActivity web = openUrl(PAGE);
        // The rent payment callback opens the payment detail page with the order id and finishes
        // the web page.
        call(web, "easyPayCallback", "{\"payrent_order_id\":\"P9\"}");
        assertTrue(pageOpened(web).contains("payRentDetail.js {payrent_order_id=P9}"));
        assertTrue(web.isFinishing());

        // The refund and deposit callbacks are only checked to close the page.
        for (String done : new String[]{"easyPayRefundCallback", "depositCallback"}) {
            VRWebviewActivity page = openUrl(PAGE);
            call(page, done, "{\"payment_order_id\":\"D1\",\"tsignCode\":\"0\"}");
            assertTrue(done, page.isFinishing());
        }

        // With a login callback pending, jumpPayResult answers the page with an empty string. It
        // finishes, posts exactly one WebCloseEvent, and delivers the Weex callback "cb7" as the
        // last bridge delivery.
        ZZApplication.getInstance().loginCallback = new SimpleJSCallback("weex1", "cb7");
        VRWebviewActivity page = openUrl(PAGE);
        assertEquals("", call(page, "jumpPayResult", "{}"));
        assertTrue(page.isFinishing());
        assertEquals(1, closes.count);
        List<Object[]> answered = WXBridgeManager.getInstance().delivered;
        assertEquals("cb7", answered.get(answered.size() - 1)[1]);
    }
}
