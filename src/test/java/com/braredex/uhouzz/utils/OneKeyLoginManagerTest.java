package com.braredex.uhouzz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.MainActivity;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.weex.bridge.JSCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** One-key login starts from the server's config; this device can't use it, so no token ever comes. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginManagerTest {
    private final List<Object> toJs = new ArrayList<>();
    private final List<String> outcome = new ArrayList<>();
    private final JSCallback js = new JSCallback() {
        public void invoke(Object data) { toJs.add(data); }
        public void invokeAndKeepAlive(Object data) { toJs.add(data); }
    };
    private final OneKeyLoginManager.LoginCallback login = new OneKeyLoginManager.LoginCallback() {
        public void onTokenObtained(String token) { outcome.add("token " + token); }
        public void fail(String code) { outcome.add(code); }
    };

    @Test
    public void configKeyStartsOneKeyLoginThatAnswersUnsupported() throws Exception {
        SPUtils.getInstance().clear();
        AppServer.start();
        AppServer.reset();
        AppServer.store().aliyunQuickLoginKey = "ak-7";
        AppConfig.aliyunQuickLoginKey = null;
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(ZZApplication.getInstance());
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && AppConfig.aliyunQuickLoginKey == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ak-7", AppConfig.aliyunQuickLoginKey);

        OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        manager.checkSupport(js);
        manager.checkSupportAndLogin(js, login);
        manager.startLogin(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{support=false}, {support=false}]", toJs.toString());
        assertTrue(outcome.isEmpty());

        // The login page's own buttons, as the SDK binds them when it shows the page.
        List<AuthRegisterXmlConfig> pages = manager.authHelper.xmlConfigs;
        AuthRegisterXmlConfig page = pages.get(pages.size() - 1);
        View root = LayoutInflater.from(manager.context).inflate(page.getLayoutId(), null);
        page.getDelegate().setRootView(root);
        page.getDelegate().onViewCreated(root);
        root.findViewById(R.id.wechat_login).performClick();
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.rl_other).performClick();
        root.findViewById(R.id.iv_back).performClick();
        assertEquals("[700001, -10001]", outcome.toString());
    }
}
