/*
 * Robolectric tests of VRWebviewActivity and SimpleWebviewActivity in which the test plays the web
 * page. It calls the WebChromeClient and WebViewClient callbacks through the WebView shadow and
 * invokes the page's named handlers with the inherited call helper. Cases cover added URL
 * parameters, title, progress, back and close, HTTP error retry, sign-in cookies and refresh
 * events, and the file chooser's camera, gallery and video. They also cover permission re-asking,
 * full-screen video, share-cover intents, handlers that open native or Weex pages, handler
 * answers, and location. The ChosenFiles shadow stands in for FileChooserParams.parseResult in
 * every test. Pages are opened and counted through the WebPageSide helpers.
 */
package com.braredex.uhouzz.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.utils.AesCipher;
import com.braredex.uhouzz.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import events.LoginSuccessEvent;
import events.WebviewRefreshEvent;

/** The web page screen as the app opens it; the test plays the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VRWebviewActivityTest.ChosenFiles.class)
public class VRWebviewActivityTest extends WebPageSide {
    @Test
    public void pageLoadsWithUserParamsTitleProgressBackThenClose() {
        logIn("at", "ut");
        VRWebviewActivity web = openUrl(PAGE);
        // Signed in, u_user precedes the language, device and source parameters, all joined with
        // '&' since PAGE already holds a query; without user info u_user is left out, as a later
        // test shows.
        assertEquals(PAGE + "&u_user=42&language=zh-cn&u_device=andriod&u_from=uhouzzapp", shadowOf(web.webView).getLastLoadedUrl());
        // The activity loads the address itself and starts nothing else.
        assertNull("the page must not open itself again", shadowOf(web).getNextStartedActivity());

        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        chrome.onReceivedTitle(web.webView, "活动页");
        assertEquals("活动页", web.mtitle.getText().toString());
        // Progress below 100 shows the bar at that value; 100 hides it.
        chrome.onProgressChanged(web.webView, 40);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertEquals(40, web.progressBar.getProgress());
        chrome.onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // The close button appears when a page finishes while the WebView has history to go back
        // to.
        shadowOf(web.webView).setCanGoBack(true);
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, PAGE);
        assertEquals(View.VISIBLE, web.closeBtn.getVisibility());
        // Back goes back in the WebView history while it can, and finishes the activity only once
        // it can't.
        web.backBtn.performClick();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(web.webView).setCanGoBack(false);
        web.backBtn.performClick();
        assertTrue(web.isFinishing());
        // closes counts finished pages: one after back closed the first, two after the close
        // button shut a second page that had no history.
        assertEquals(1, closes.count);

        VRWebviewActivity second = openUrl(PAGE);
        second.closeBtn.performClick();
        assertTrue(second.isFinishing());
        assertEquals(2, closes.count);
    }

    @Test
    public void simplePageOfAPolicyLinkLoadsAndGoesBackFirst() {
        // as UpdatePrivacyTipsDialog opens a link
        Intent intent = new Intent(host(), SimpleWebviewActivity.class).putExtra("url", PAGE).putExtra("title", "");
        SimpleWebviewActivity simple = Robolectric.buildActivity(SimpleWebviewActivity.class, intent).setup().get();
        // The WebView is found by position, the second child of the content root, so a layout
        // change there breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) simple.findViewById(android.R.id.content)).getChildAt(0);
        WebView view = (WebView) root.getChildAt(1);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).setCanGoBack(true);
        // Back first goes back in the WebView, then finishes once there is no history.
        simple.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        simple.onBackPressed();
        assertTrue(simple.isFinishing());
    }

    @Test
    public void signedInBeforeTheUserInfoArrivesStillOpensThePage() {
        LoginData login = new LoginData();
        login.access_token = "at";
        login.uhouzz_token = "ut";
        ZZApplication.getInstance().setLoginData(login);
        VRWebviewActivity web = openUrl(PAGE);
        // Login data without user info still opens the page, just without the u_user parameter.
        assertEquals(PAGE + "&language=zh-cn&u_device=andriod&u_from=uhouzzapp", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void onlyAMainFrameHttpErrorShowsRetryWhichReloads() {
        VRWebviewActivity web = openUrl(PAGE);
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
        // A 404 for a sub-resource such as an image leaves the page alone.
        shadowOf(web.webView).getWebViewClient().onReceivedHttpError(web.webView, request(PAGE + "/a.png", false), notFound);
        // Idling 300 ms lets any posted work run before the retry view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(web.webContent.findViewById(R.id.reload_btn));
        // The same 404 on the main frame shows the retry view.
        shadowOf(web.webView).getWebViewClient().onReceivedHttpError(web.webView, request(PAGE, true), notFound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View retry = web.webContent.findViewById(R.id.reload_btn);
        assertTrue(retry.isShown());

        // Retry reloads the WebView once and hides itself again.
        retry.performClick();
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        assertFalse(retry.isShown());
    }

    @Test
    public void loginCookiesAreSetOnTheCookieDomainAndRenewedOnLogin() throws Exception {
        logIn("at1", "ut1");
        VRWebviewActivity web = openUrl(PAGE);
        String cookies = CookieManager.getInstance().getCookie(shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(cookies, cookies.contains("access_token=at1") && cookies.contains("uhouzz_token=ut1") && cookies.contains("appid=12"));
        // The regex keeps only the Signature cookie's value from the whole cookie string.
        String sign = cookies.replaceAll(".*Signature=([^;]*).*", "$1");
        assertEquals(AesCipher.getSignSource(web), new AesCipher().decrypt(sign));

        logIn("at2", "ut2");
        // A LoginSuccessEvent rewrites the cookies with the new tokens and reloads once; a
        // WebviewRefreshEvent reloads again, making two.
        EventBus.getDefault().post(new LoginSuccessEvent());
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("access_token=at2"));
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        EventBus.getDefault().post(new WebviewRefreshEvent());
        assertEquals(2, shadowOf(web.webView).getReloadInvocations());

        String foreign = "https://m.other.example/p";
        // redirect_method 4 opens another web page at the given address; open builds it from the
        // started intent.
        call(web, "groupActivityCallback", "{\"is_redirect\":1,\"redirect_method\":4,\"redirect_url\":\"" + foreign + "\"}");
        open(shadowOf(web).getNextStartedActivity());
        assertNull("the sign-in cookies go to the app's own sites only", CookieManager.getInstance().getCookie(foreign));
    }

    /** The WebView's reading of a picker's result (its provider doesn't run here). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChosenFiles {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Only an OK result whose data holds a Uri gives a one-element array; camera results
            // come back with null data, so the Uri the chooser receives for a shot must come from
            // the activity's own output file.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    public void fileChooserTakesAPhotoOrPicksFromGalleryOrVideo() {
        // FileProvider keeps its roots statically: drop those of an earlier test's app
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // With the camera granted, the chooser goes straight to its dialog without a permission
        // request.
        shadowOf(ZZApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        VRWebviewActivity web = openUrl(PAGE);
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        List<Uri[]> picked = new ArrayList<>();

        // Returning true means the activity keeps the callback; the positive button picks the
        // camera.
        assertTrue(chrome.onShowFileChooser(web.webView, picked::add, null));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(web).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to a FileProvider Uri of the app's provider authority, and the
        // callback later gets a Uri ending in the same file name.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.braredex.uhouzzdis.fileProvider", output.getAuthority());
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picked.get(0)[0].getPath().endsWith(output.getLastPathSegment()));

        chrome.onShowFileChooser(web.webView, picked::add, null);
        // The negative button opens the image gallery; a cancelled pick hands null to the
        // callback.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent gallery = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(web).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(picked.get(1));

        // After the page sets uploadType to video, the same positive button opens a video picker,
        // and the picked Uri is passed on unchanged.
        call(web, "uploadType", "video");
        chrome.onShowFileChooser(web.webView, picked::add, null);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent video = shadowOf(web).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        Uri clip = Uri.parse("content://media/external/video/media/9");
        shadowOf(web).receiveResult(video, Activity.RESULT_OK, new Intent().setData(clip));
        assertEquals(clip, picked.get(2)[0]);
    }

    @Test
    public void aCameraDeniedOnceIsAskedForAgainFromTheApplyButton() {
        VRWebviewActivity web = openUrl(PAGE);
        // A rationale flag of true means the camera was refused before.
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true);
        shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, uris -> { }, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        // Robolectric delivers the permission answer as the result of the request's intent; here
        // the camera is denied.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog's positive button asks again: a new request for the camera alone, reusing the
        // first request code.
        ShadowActivity.PermissionsRequest again = shadowOf(web).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA}, again.requestedPermissions);
        assertEquals(asked.requestCode, again.requestCode);
    }

    @Test
    public void fullScreenVideoTakesTheScreenUntilBack() {
        VRWebviewActivity web = openUrl(PAGE);
        View video = new View(web);
        boolean[] hidden = {false};
        // The callback records that the WebView was told the custom view is gone.
        shadowOf(web.webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, web.videoFullscreenContainer.getVisibility());
        assertEquals(web.videoFullscreenContainer, video.getParent());
        // While the video is full screen, the container holds its view and the screen turns to
        // sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, web.getRequestedOrientation());

        // Back while in full screen only leaves full screen, calls onCustomViewHidden and keeps
        // the activity open.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, web.videoFullscreenContainer.getVisibility());
        assertTrue(hidden[0]);
        assertFalse(web.isFinishing());
    }

    /**
     * Checks that a share opens TransparentActivity with the share-cover script, full screen, and
     * returns its message map for the share tests.
     */
    static Map<?, ?> shareMessage(Intent shareCover) {
        assertEquals(TransparentActivity.class.getName(), shareCover.getComponent().getClassName());
        assertEquals("http:/dist/js/shareCover.js", shareCover.getDataString());
        assertTrue(shareCover.getBooleanExtra("isFull", false));
        return (Map<?, ?>) shareCover.getSerializableExtra("message");
    }

    @Test
    public void shareButtonAndShareHandlersOpenTheShareCover() {
        // a group-buying ad opens its H5 page with share data
        VRWebviewActivity web = openUrl(PAGE);
        call(web, "groupActivityCallback", "{\"is_redirect\":1,\"redirect_method\":4,\"redirect_url\":\"https://m.rentals.example/gb\"}");
        VRWebviewActivity gb = open(shadowOf(web).getNextStartedActivity());
        // The share button of a page opened by a group-buying redirect shares that page's link,
        // with hideWeb 1.
        gb.rightBtn.performClick();
        Map<?, ?> msg = shareMessage(shadowOf(gb).getNextStartedActivity());
        assertTrue(msg.get("msg").toString().contains("\"link\":\"https://m.rentals.example/gb\""));
        assertEquals(1, msg.get("hideWeb"));

        // getShareInfo replaces the button's message and hideWeb, here title T2 and 2.
        call(gb, "getShareInfo", "{\"share_msg\":{\"title\":\"T2\"},\"share_hide_web\":2}");
        gb.rightBtn.performClick();
        msg = shareMessage(shadowOf(gb).getNextStartedActivity());
        assertTrue(msg.get("msg").toString().contains("\"title\":\"T2\""));
        assertEquals(2, msg.get("hideWeb"));

        // The share handler passes msg on as a JSON string with hideWeb 0 and marks the app as
        // sharing.
        call(web, "share", "{\"msg\":{\"title\":\"S\"},\"title\":\"x\"}");
        msg = shareMessage(shadowOf(web).getNextStartedActivity());
        assertEquals("{\"title\":\"S\"}", msg.get("msg"));
        assertEquals(0, msg.get("hideWeb"));
        assertTrue(ZZApplication.getInstance().isSharing);

        // uiuc_open_share does nothing signed out; after logIn the same call opens the share
        // cover.
        call(web, "uiuc_open_share", "{\"msg\":{\"title\":\"U\"},\"hide_web\":1}");
        assertNull("only a signed-in user shares this way", shadowOf(web).getNextStartedActivity());
        logIn("at", "ut");
        call(web, "uiuc_open_share", "{\"msg\":{\"title\":\"U\"},\"hide_web\":1}");
        assertEquals("{\"title\":\"U\"}", shareMessage(shadowOf(web).getNextStartedActivity()).get("msg"));
    }

    @Test
    public void adPageSharesTheAd() {
        Activity host = host();
        // An anonymous module bound to the host activity, so the ad page it opens is started from
        // host.
        new com.braredex.uhouzz.weexbase.WeexEventModule() {{ bindContext(host); }}
                .jumpToWebWithAdParams("{\"adlink\":\"https://m.rentals.example/ad\",\"remark\":\"Spring\",\"adpicture\":\"p.png\",\"data\":\"{\\\"mini_app_id\\\":\\\"gh_1\\\"}\"}");
        VRWebviewActivity web = open(shadowOf(host).getNextStartedActivity());
        web.rightBtn.performClick();
        String msg = shareMessage(shadowOf(web).getNextStartedActivity()).get("msg").toString();
        // The share message is built from the ad parameters: remark becomes the title, adpicture
        // the top image, and the data string's mini_app_id is kept.
        assertTrue(msg, msg.contains("\"title\":\"Spring\"") && msg.contains("\"mini_app_id\":\"gh_1\"") && msg.contains("\"top_image\":\"p.png\""));
    }

    @Test
    public void pageHandlersOpenTheNativePages() {
        VRWebviewActivity web = openUrl(PAGE);
        // Each pair maps a handler name to the Weex script it must open, e.g. openWallet opens
        // myBag.js.
        String[][] openers = {{"openGlobalPickup", "home"}, {"goVipPointsDetail", "vipIntegralList"}, {"goVipPoints", "vipIntegralCenter"},
                {"goVipIndex", "vipCenter"}, {"checkSchoolCb", "tcPayRentSchool"}, {"openWallet", "myBag"}};
        for (String[] o : openers) {
            call(web, o[0], "");
            assertTrue(o[0], pageOpened(web).startsWith("http:/dist/js/" + o[1] + ".js"));
        }
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, PAGE);
        // pageOpened shows the script followed by its parameters, so theme_id, merchant_id and the
        // scheme's id reach the opened page.
        call(web, "toGroupDetail", "{\"theme_id\":\"88\"}");
        assertTrue(pageOpened(web).contains("gbStoreGoods.js {theme_id=88}"));
        call(web, "groupActivityCallback", "{\"is_redirect\":1,\"redirect_method\":2,\"merchant_id\":\"5\"}");
        assertTrue(pageOpened(web).contains("gbMerchantDetails.js {merchant_id=5}"));
        // The scheme's jsname picks the script and the rest of its query becomes page parameters.
        call(web, "openScheme", "{\"scheme\":\"uhouzz://page?jsname=roomDetail&id=3\"}");
        assertTrue(pageOpened(web).contains("roomDetail.js {id=3}"));

        call(web, "sendEmail", "{\"email\":\"a@b.example\"}");
        // The started intent wraps the mailto intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:a@b.example", mail.getDataString());

        // goToChat answers success at once and starts the chat with the source H5.
        assertEquals("{\"result\":\"success\"}", call(web, "goToChat", "{\"convId\":\"c1\"}"));
        assertEquals("H5", shadowOf(web).getNextStartedActivity().getStringExtra("source"));

        // A phone type dials the tel: address; other platforms open the given scheme as is.
        call(web, "jumpThirdPlatform", "{\"type\":\"phone\",\"data\":{\"phone\":\"10086\"}}");
        assertEquals("tel:10086", shadowOf(web).getNextStartedActivity().getDataString());
        call(web, "jumpThirdPlatform", "{\"type\":\"whatsapp\",\"data\":{\"scheme\":\"whatsapp://send?phone=1\"}}");
        assertEquals("whatsapp://send?phone=1", shadowOf(web).getNextStartedActivity().getDataString());

        call(web, "goBack", "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageHandlersAnswerStatusHeightInstalledAppsAndEvents() {
        VRWebviewActivity web = openUrl(PAGE);
        // The status bar height comes back as a JSON integer.
        assertTrue(call(web, "getStatusHeight", "").matches("\\{\"height\": \\d+}"));

        // platformInstalled reports 0 or 1 per app; installing the WhatsApp package flips only its
        // flag.
        assertEquals("{\"wework\": 0, \"whatsapp\": 0}", call(web, "platformInstalled", ""));
        install("com.whatsapp", 0);
        assertEquals("{\"wework\": 0, \"whatsapp\": 1}", call(web, "platformInstalled", ""));

        // a Weex page on screen hears the page's broadcasts and the sign-in request
        org.apache.weex.WXSDKInstance weexPage = new org.apache.weex.WXSDKInstance(web);
        weexPage.renderByUrl("home", "http:/dist/js/home.js", null, null, null);
        call(web, "broadcast", "{\"event_name\":\"cartChanged\",\"event_data\":{\"n\":2}}");
        call(web, "signIn", "");
        assertEquals("cartChanged", weexPage.globalEvents.get(0).getKey());
        // The broadcast's event_data reaches the Weex page with its number as 2.0, a double.
        assertEquals(2.0, weexPage.globalEvents.get(0).getValue().get("n"));
        assertEquals("requestLogin", weexPage.globalEvents.get(1).getKey());
        // signIn asks the Weex pages for login with redirectClient as the string "true".
        assertEquals("true", weexPage.globalEvents.get(1).getValue().get("redirectClient"));
        // Destroying the instance ends it with the test.
        weexPage.onActivityDestroy();
    }

    @Test
    public void startLocationAsksOnceRespectsARefusalThenAnswersTheDevicesFix() {
        VRWebviewActivity web = openUrl(PAGE);
        // Clearing the cached position makes the first answers depend on permission, not on an
        // earlier fix.
        AppConfig.latLng = "";
        LocationManager lm = (LocationManager) ZZApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Location is on with GPS as the only enabled provider, so the fix must come from GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> answers = new ArrayList<>();

        // Without permission the handler shows a prompt; refusing it answers the page with an
        // empty object.
        web.webView.dispatchFromPage("startLocation", "{}", answers::add);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((MaterialDialog) prompt).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("{}", answers.get(0));
        // Within the refusal window no new prompt opens and the page gets an empty object again.
        web.webView.dispatchFromPage("startLocation", "{}", answers::add);
        assertEquals("a refusal is not asked again for two days", prompt, ShadowDialog.getLatestDialog());
        assertEquals("{}", answers.get(1));

        shadowOf(ZZApplication.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        web.webView.dispatchFromPage("startLocation", "{}", answers::add);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // Once permission is granted, the simulated GPS fix is answered as lat and lng and cached
        // in AppConfig.latLng as "31.2,121.5".
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals("{\"lat\": 31.2, \"lng\": 121.5}", answers.get(2));
        assertEquals("31.2,121.5", AppConfig.latLng);
        // A later request answers the same position as the fix before.
        web.webView.dispatchFromPage("startLocation", "{}", answers::add);
        assertEquals(answers.get(2), answers.get(3));
    }
}
