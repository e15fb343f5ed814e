package com.braredex.uhouzz.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.DisPayActivity;
import com.braredex.uhouzz.activitys.DisPaypalActivity;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.activitys.ViewPicActivity;
import com.braredex.uhouzz.live.MiniWindowManager;
import com.braredex.uhouzz.utils.AppBootstrap;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Dart's emit {type: FlutterEvent, route}, one test per family of routes. */
@RunWith(RobolectricTestRunner.class)
public class FlutterEventRoutesTest extends DartSide {
    /**
     * Both location permissions, used as the names in the permission screen's result and as the
     * permissions granted to the app.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    Reply event(String path, String json) throws Exception {
        String query = json == null ? "" : "?json=" + URLEncoder.encode(json, "UTF-8");
        return emit("FlutterEvent", "uhomes://flutter.event/" + path + query);
    }

    @Test
    public void locationAndPrivacyChecksAnswerWithWhatTheDeviceAndUserAllow() throws Exception {
        MainActivity main = startMain(false);
        // Without the permission, the reply stays pending and the system's permission request is
        // started instead.
        Reply denied = event("requestCurrentLocation", null);
        assertNull(denied.kind);
        Intent ask = started();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // the system's permission screen answers, so no request is left pending
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1}));
        // Results of -1 for both permissions mean denied, and the pending reply is answered with
        // noPermission.
        assertEquals(Map.of("failReason", "noPermission"), denied.value);

        Reply granted = event("requestCurrentLocation", null);
        shadowOf(app).grantPermissions(LOCATION);
        // The permission is granted on the app, and the result is passed to the main screen with
        // the bridge's own request code. The result values 0, 0 mean granted.
        main.onRequestPermissionsResult(FlutterBridge.REQUEST_LOCATION_PERMISSION, LOCATION, new int[]{0, 0});
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The fix is simulated on the network provider when it is enabled, and on GPS otherwise.
        Location here = new Location(locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf(locations).simulateLocation(here);
        idle();
        assertEquals(Map.of("lat", 51.5, "lng", -0.12), granted.value);
        // Besides answering Dart, the fix is stored in AppConfig.latLng as "lat,lng".
        assertEquals("51.5,-0.12", AppConfig.latLng);
        shadowOf(locations).setLocationEnabled(false);
        // With location switched off, the request is answered at once with gpsDisabled.
        assertEquals(Map.of("failReason", "gpsDisabled"), event("requestCurrentLocation", null).value);

        // Takes the intent left from earlier, so the assertNull checks below see only starts
        // caused by the privacy checks.
        started();
        // Privacy is already accepted here, so the answer is true and nothing is opened.
        assertEquals(Map.of("is_agreed", true), event("checkPrivacyPolicy", "{\"alert_disabled\":false}").value);
        assertNull(started());
        AppBootstrap.setPrivacyAccepted(false);
        // Not accepted but alert_disabled is set, so the answer is false and no privacy screen is
        // opened.
        assertEquals(Map.of("is_agreed", false), event("checkPrivacyPolicy", "{\"alert_disabled\":true}").value);
        assertNull(started());
        // Not accepted with no activity attached: the answer is false, and the splash screen is
        // started to show only the privacy terms.
        FlutterBridge.getInstance().attachActivity(null);
        assertEquals(Map.of("is_agreed", false), event("checkPrivacyPolicy", "{\"alert_disabled\":false}").value);
        Intent privacy = started();
        assertEquals(SplashActivity.class.getName(), target(privacy));
        assertTrue(privacy.getBooleanExtra("onlyShowPrivacy", false));
    }

    @Test
    public void navigationRoutesCloseOpenAndSignOut() throws Exception {
        startMain(true);
        FlutterBridge.getInstance().openFlutterPage("flutter://uhomes.app/chat");
        ActivityController<FlutterContainer> container = Robolectric.buildActivity(FlutterContainer.class, started()).setup();
        // The container finishes at once, but the url opens only after the looper moves 100 ms
        // forward.
        assertEquals("success", event("dismissWithJump", "{\"url\":\"https://h.example/after\"}").kind);
        assertTrue(container.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("https://h.example/after", started().getStringExtra("url"));
        container.destroy();

        event("gotoSetting", null);
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // gotoSetting opens this app's details page in the system settings.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        event("toMainActivity", "{\"index\":5}");
        // An index of 5 from Dart is expected to arrive as postion 3 on the main screen intent.
        assertEquals(3, started().getIntExtra("postion", -1));
        event("startUpdateApp", "{}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Signing out also reopens the main screen on postion 0.
        event("logout", "{}");
        assertFalse(ZZApplication.getInstance().isLoggedIn());
        Intent home = started();
        assertEquals(MainActivity.class.getName(), target(home));
        assertEquals(0, home.getIntExtra("postion", -1));
        // signed out, the service chat asks for a login first
        event("pushToServiceChat", null);
        assertEquals("http:/dist/js/registeOrLogin.js", started().getDataString());
    }

    @Test
    public void contentRoutesOpenPagesAppsAndPayment() throws Exception {
        startMain(false);
        String images = "{\"images\":[\"https://img.example/1.jpg\"],\"index\":0}";
        event("openImagesPhotoBrowser", images);
        Intent pictures = started();
        assertEquals(ViewPicActivity.class.getName(), target(pictures));
        // The images JSON is passed on unchanged as the object extra.
        assertEquals(images, pictures.getStringExtra("object"));
        event("jumpToWebWithAdParams", "{\"adlink\":\"https://ad.example/1\",\"remark\":\"Offer\"}");
        Intent ad = started();
        assertEquals(VRWebviewActivity.class.getName(), target(ad));
        assertEquals("https://ad.example/1", ad.getStringExtra("url"));
        event("openWebBrowser", "{\"url\":\"https://b.example/terms\"}");
        // openWebBrowser puts the url in the intent's data rather than in a url extra.
        assertEquals("https://b.example/terms", started().getDataString());
        event("openApp", "{\"link\":\"whatsapp://send?phone=1\"}");
        assertEquals("whatsapp://send?phone=1", started().getDataString());
        // openApp with no link starts nothing.
        event("openApp", "{}");
        assertNull(started());

        FlutterBridge.getInstance().attachActivity(null); // as a closed Flutter page leaves it
        event("payWithParamObj", "{\"method_param\":\"Paypal\",\"pay_param\":{\"key\":\"https://pay.example/k?t=a%2Bb\"}}");
        Intent paypal = started();
        assertEquals(DisPaypalActivity.class.getName(), target(paypal));
        // With Paypal, pay_param.key becomes the url extra with its escapes kept, so %2B stays
        // %2B.
        assertEquals("https://pay.example/k?t=a%2Bb", paypal.getStringExtra("url"));
        String order = "{\"method_param\":\"Card\",\"pay_param\":{\"type\":\"order\"}}";
        event("payWithParamObj", order);
        Intent pay = started();
        assertEquals(DisPayActivity.class.getName(), target(pay));
        // Any other method opens DisPayActivity with the whole event JSON as payJson.
        assertEquals(order, pay.getStringExtra("payJson"));

        event("toast", "{\"text\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        event("jumpWeChatMiniProgram", "{\"mini_app_id\":\"gh_1\",\"path\":\"p\"}");
        // This toast's text is read from its view's message TextView and is expected to be the
        // install_wechat string.
        TextView wechat = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.install_wechat), wechat.getText().toString());
    }

    @Test
    public void weexMainScreenAndLiveWindowRoutes() throws Exception {
        MainActivity main = startMain(true);
        WXSDKInstance weex = WXSDKManager.getInstance().getAllInstanceMap().values().iterator().next();
        weex.globalEvents.clear();
        // The three events fire Weex global events in order: requestLogin, the given eventName,
        // and changeSearchItem with the event JSON as a map.
        event("login", null);
        event("broadcastToWeex", "{\"eventName\":\"refreshList\"}");
        event("searchBoxCallback", "{\"keyword\":\"london\"}");
        assertEquals("requestLogin", weex.globalEvents.get(0).getKey());
        assertEquals("refreshList", weex.globalEvents.get(1).getKey());
        assertEquals("changeSearchItem", weex.globalEvents.get(2).getKey());
        assertEquals(Map.of("keyword", "london"), weex.globalEvents.get(2).getValue());

        TextView badge = main.findViewById(R.id.tabMsgHomeTag1);
        // Totals above 99 show as "99+", and a total of 0 hides the badge.
        event("numberChanged", "{\"total\":120}");
        assertEquals("99+", badge.getText().toString());
        event("numberChanged", "{\"total\":0}");
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("success", event("uploadLiveLog", "{}").kind);

        // Without a playUrl the mini window is not shown; with one it shows and keeps the liveId.
        event("showLiveMiniWindow", "{\"liveId\":\"8\"}");
        assertFalse(MiniWindowManager.getInstance().isShowing());
        event("showLiveMiniWindow", "{\"liveId\":\"8\",\"playUrl\":\"https://live.example/8.flv\"}");
        assertEquals("8", MiniWindowManager.getInstance().getLiveId());
        event("dismissLiveMiniWindow", "{}");
        assertFalse(MiniWindowManager.getInstance().isShowing());
    }

    @Test
    public void imKickedSignsOutOnlyWhenTheServerNoLongerKnowsTheSession() throws Exception {
        AppServer.start();
        AppServer.reset();
        // The server knows session ut-1, so the first kick only asks Dart to log in to IM again,
        // and the user stays signed in.
        AppServer.store().signIn("ut-1", "c1");
        startMain(true);
        event("imKicked", null);
        // The session check finishes later, so the test waits until the expected call reaches
        // Dart.
        waitFor("Dart asked to log in to IM again", () -> "app://flutter.event/reLoginIm".equals(lastToDart().arguments));
        assertTrue(ZZApplication.getInstance().isLoggedIn());

        // After the reset the server no longer knows the session, so a kick signs the user out and
        // opens the main screen.
        AppServer.reset();
        event("imKicked", null);
        waitFor("signed out", () -> !ZZApplication.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), target(started()));
    }
}
