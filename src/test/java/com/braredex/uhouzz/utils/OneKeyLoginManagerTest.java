/*
 * Starts the app against the stub server with a one-key login key seeded, and waits until startup
 * has copied that key into AppConfig. It then calls the Weex event module's support checks and
 * presses the login page's own buttons, recording each callback by name through PageSide. The
 * checks answer not supported and no token arrives, so only button codes and the SDK's failure
 * codes reach the login callback, each once and in order.
 */
package com.braredex.uhouzz.utils;

import static com.braredex.uhouzz.weexbase.PageSide.answers;
import static com.braredex.uhouzz.weexbase.PageSide.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WeexEventModule;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;

import java.util.List;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** One-key login starts from the server's config; this device can't use it, so no token ever comes. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginManagerTest {

    @Test
    public void configKeyStartsOneKeyLoginThatAnswersUnsupported() throws Exception {
        AppServer.start();
        AppServer.reset();
        AppServer.store().aliyunQuickLoginKey = "ak-7";
        // Cleared so the loop below can tell when startup has fetched the key from the server.
        AppConfig.aliyunQuickLoginKey = null;
        PageSide.startApp();
        // Polls for up to 100 rounds of 50 ms, about 5 s, idling the main looper each time.
        for (int i = 0; i < 100 && AppConfig.aliyunQuickLoginKey == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ak-7", AppConfig.aliyunQuickLoginKey);

        // the login page asks through the "event" module
        WXSDKInstance page = WXSDKManager.getInstance().getAllInstanceMap().values().iterator().next();
        WeexEventModule event = PageSide.module("event", page);
        // Both calls answer under the name "support", so two entries are expected, and the login
        // callback gets nothing from them.
        event.checkSupport(callback(page, "support"));
        event.checkSupportAndLogin(callback(page, "support"), callback(page, "login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{support=false}, {support=false}]", answers("support").toString());
        assertTrue(answers("login").isEmpty());

        // The login page's own buttons, as the SDK binds them when it shows the page.
        OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        List<AuthRegisterXmlConfig> pages = manager.authHelper.xmlConfigs;
        // The last registered XML config is taken as the login page.
        AuthRegisterXmlConfig loginPage = pages.get(pages.size() - 1);
        // The page is inflated and handed to its delegate the way the SDK does when it shows the
        // page, so its click handlers get bound.
        View root = LayoutInflater.from(manager.context).inflate(loginPage.getLayoutId(), null);
        loginPage.getDelegate().setRootView(root);
        loginPage.getDelegate().onViewCreated(root);
        // The WeChat button shows this toast and adds nothing to the login answers, which hold
        // only the two codes checked below.
        root.findViewById(R.id.wechat_login).performClick();
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());
        // The rl_other and iv_back buttons each add one code, in the order they are pressed.
        root.findViewById(R.id.rl_other).performClick();
        root.findViewById(R.id.iv_back).performClick();
        assertEquals("[{\"code\":\"700001\"}, {\"code\":\"-10001\"}]", answers("login").toString());
        // the SDK's failures, the page closed by the user's back key among them, reach the page once each
        manager.tokenListener.onTokenFailed("{\"code\":\"600015\"}");
        manager.tokenListener.onTokenFailed("{\"code\":\"700000\"}");
        assertEquals("[{\"code\":\"700001\"}, {\"code\":\"-10001\"}, {\"code\":\"600015\"}, {\"code\":\"700000\"}]", answers("login").toString());
    }
}
