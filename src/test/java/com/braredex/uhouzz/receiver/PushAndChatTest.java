/*
 * Tests the push receivers and the customer-chat wiring with the app started as on a real launch:
 * the splash runs, Main is built from the intent it started, and the splash is destroyed. A
 * subscriber on the default EventBus copies every PushMessageEvent into a static list, so custom
 * push broadcasts can be counted. The tests then read notifications and started intents, reach
 * into private fields by reflection, and call Weex module methods through PageSide. Setup clears
 * the static state that would otherwise carry over between tests, namely preferences, delivered
 * bridge messages, the bootstrap flag and the chat manager instance.
 */
package com.braredex.uhouzz.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.ADDetailActivity;
import com.braredex.uhouzz.activitys.CustomizedMQConversationActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.model.bean.UserBaseInforBean;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.braredex.uhouzz.weexbase.WeexEventModule;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import chat.ChatManager;
import de.greenrobot.event.EventBus;
import events.PushMessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.WXBridgeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Push receivers and the customer chat, from the app started and agreed to. */
@RunWith(RobolectricTestRunner.class)
public class PushAndChatTest {
    /**
     * Static so the Pushes subscriber can fill it; it is cleared in startApp, so the counts are
     * per test.
     */
    public static final List<PushMessageEvent> pushes = new ArrayList<>();

    public static class Pushes {
        /**
         * The public onEvent(PushMessageEvent) method is how this EventBus finds the handler by
         * name when the object is registered.
         */
        public void onEvent(PushMessageEvent e) {
            pushes.add(e);
        }
    }

    private final Pushes subscriber = new Pushes();
    private Application app;
    private ActivityController<?> splash;
    private ActivityController<MainActivity> main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startApp() {
        SPUtils.getInstance().clear();
        // Resetting initialized makes initApp run its setup again, and a null ChatManager instance
        // makes the chat manager be built anew for this test.
        WXBridgeManager.getInstance().delivered.clear();
        ReflectionHelpers.setStaticField(AppBootstrap.class, "initialized", false);
        ReflectionHelpers.setStaticField(ChatManager.class, "instance", null);
        pushes.clear();
        app = RuntimeEnvironment.getApplication();
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(app);
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Main is built from the intent the splash started, so it gets the same extras it would on
        // a real launch.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        idle();
        // Starts queued during launch are dropped, so getNextStartedActivity in the tests sees
        // only their own.
        shadowOf(app).clearNextStartedActivities();
        // Registered after launch and unregistered in stop, so no subscriber from an earlier test
        // stays on the shared bus.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(subscriber);
    }

    private void logIn(String custId) {
        LoginData login = new LoginData();
        login.access_token = "at-1";
        login.uhouzz_token = "ut-1";
        ZZApplication.getInstance().setLoginData(login);
        UserBaseInforBean user = new UserBaseInforBean();
        user.cust_id = custId;
        user.nickname = "Lin";
        // cust_id becomes the chat's customized id, and gender 1 is shown to the chat as the
        // R.string.man text.
        user.gender = 1;
        ZZApplication.getInstance().setUserInfo(user);
    }

    @Test
    public void openedPushNotificationOpensMainWithItsSchema() {
        // without extra parameters it opens Main as it is
        new MyMessageReceiver().onNotificationOpened(app, "Offer", "New rooms", null);
        // With null extras, Main is opened without the from-notification flag.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra(AppConfig.KEY_FROM_NOTIFICATION));
        new MyMessageReceiver().onNotificationOpened(app, "Offer", "New rooms",
                "{\"schema\":\"partner://offer/7\",\"web_schema\":\"https://www.example.com/offer/7\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(AppConfig.KEY_FROM_NOTIFICATION, false));

        // the schema is not one the app opens itself, so Main opens the web fallback
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        Intent web = shadowOf(opened).getNextStartedActivity();
        assertEquals(VRWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/offer/7", web.getStringExtra("url"));
    }

    @Test
    public void customPushReachesSubscribersAndAdNotificationOpensTheAd() {
        // setPackage limits the broadcast to this app's own receivers.
        Intent push = new Intent(CustomReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra(CustomReceiver.AV_DATA_EXTRA, "{\"schema\":\"uhomes://page/home.js\",\"title\":\"T\",\"alert\":\"A\"}");
        app.sendBroadcast(push);
        idle();
        assertEquals(1, pushes.size());
        // a payload that fails to parse is still announced, and dropped without harm
        app.sendBroadcast(new Intent(CustomReceiver.ACTION_PUSH).setPackage(app.getPackageName()));
        idle();
        assertEquals(2, pushes.size());

        // The receiver instance that Main registered is read from its private field.
        CustomReceiver registered = ReflectionHelpers.getField(main.get(), "customReceiver");
        registered.showAdNotification(app, "Spring sale", "https://ad.example/spring", "20% off");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's PendingIntent keeps the intent it wraps, which opens
        // ADDetailActivity.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ADDetailActivity.class.getName(), tap.getComponent().getClassName());
        // ADDetailActivity passes the ad link and title on to the next activity as url and title.
        Activity ad = Robolectric.buildActivity(ADDetailActivity.class, tap).setup().get();
        Intent web = shadowOf(ad).getNextStartedActivity();
        assertEquals("https://ad.example/spring", web.getStringExtra("url"));
        assertEquals("Spring sale", web.getStringExtra("title"));
    }

    @Test
    public void clickReceiverStartsOnlyIntentsOfThisApp() {
        // The wrapped intent asks for a URI read grant, which the started intent must no longer
        // carry.
        Intent own = new Intent(app, ADDetailActivity.class).putExtra("adlink", "https://ad.example/a")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.sendBroadcast(new Intent(app, ClickReceiver.class).putExtra("realIntent", own));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ADDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The other app's activity is registered so it would resolve, and still nothing is started
        // for it.
        ComponentName other = new ComponentName("com.other.app", "com.other.app.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        app.sendBroadcast(new Intent(app, ClickReceiver.class).putExtra("realIntent", new Intent().setComponent(other)));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageChatOpensConversationWithClientInfoWhenLoggedIn() throws Exception {
        logIn("c-42");
        // Opens the home page, follows the started WXPageActivity, and calls the event module on
        // that page's instance.
        WXPageActivity.openPage(main.get(), "home", null);
        WXPageActivity home = PageSide.follow(main.get(), WXPageActivity.class);
        WeexEventModule event = PageSide.module("event", home.wxInstance);
        event.pushToServiceChat("");

        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomizedMQConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c-42", chat.getStringExtra(MQConversationActivity.CUSTOMIZED_ID));
        Map<?, ?> info = (Map<?, ?>) chat.getSerializableExtra(MQConversationActivity.CLIENT_INFO);
        assertEquals("Lin", info.get("name"));
        assertEquals(app.getString(R.string.man), info.get("gender"));
        assertEquals("c-42", info.get("cust_id"));
        // The chat SDK's device token must equal the push service's device id.
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(),
                ReflectionHelpers.getField(MQManager.getInstance(app), "deviceToken"));
        // The conversation activity must be able to set up from the intent built above.
        Robolectric.buildActivity(CustomizedMQConversationActivity.class, chat).setup();
    }

    @Test
    public void chatBroadcastsAnswerTheUnreadCountAndNotifyInBackground() throws Exception {
        logIn("c-42");
        // the main screen's page asks for the unread count; Main keeps its callback for later chat messages
        WXSDKInstance page = WXSDKManager.getInstance().getAllInstanceMap().values().iterator().next();
        PageSide.<WeexEventModule>module("event", page).getUnreadMessages(PageSide.callback(page, "unread"));
        idle();
        // Delivered bridge messages are cleared after the first request, so the answer checked
        // below is the one that follows the broadcast.
        WXBridgeManager.getInstance().delivered.clear();
        LocalBroadcastManager chat = LocalBroadcastManager.getInstance(app);
        chat.sendBroadcast(new Intent("new_msg_received_action").putExtra("msgId", "m1"));
        idle();
        assertEquals(Map.of("num", 0), PageSide.answers("unread").get(0));

        // Main listens for agent changes as well as new messages
        Map<String, ?> actions = ReflectionHelpers.getField(chat, "mActions");
        assertTrue(actions.containsKey("agent_change_action"));

        // Pausing and stopping Main marks the application as in the background.
        main.pause().stop();
        assertTrue(ZZApplication.getInstance().inBackground);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same msgId arrives twice, yet only one notification is posted.
        chat.sendBroadcast(new Intent("new_msg_received_action").putExtra("msgId", "m2"));
        chat.sendBroadcast(new Intent("new_msg_received_action").putExtra("msgId", "m2"));
        idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
