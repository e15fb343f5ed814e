package com.braredex.uhouzz.utils;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.weexbase.JsExceptionReporter;
import com.braredex.uhouzz.weexbase.WeexEventModule;
import com.braredex.uhouzz.weexbase.WeexImageAdapter;
import com.braredex.uhouzz.weexbase.WeexNavigatorModule;
import com.braredex.uhouzz.weexcomponent.WeexImageViewGif;
import com.braredex.uhouzz.weexcomponent.WeexJzvdStd;
import com.braredex.uhouzz.weexcomponent.WeexLinkText;
import com.braredex.uhouzz.weexcomponent.WeexLottieView;
import com.braredex.uhouzz.weexcomponent.WeexUploadImageVideo;

import java.util.Map;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;

/**
 * 应用启动：隐私同意（存 SPUtils）之后才做的初始化，以及按包名区分的变体。
 * 包名：com.braredex.uhouzz / com.braredex.uhouzzdis（dis），com.braredex1.* 为 Google Play 包
 * （isMainVariant，与 WeexNavigatorModule 的 *_GOOGLE_WEEX category 对应），com.uhouzz.pickup（接送机）。
 */
public class AppBootstrap {

    private static final AppBootstrap INSTANCE = new AppBootstrap();
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";
    private static volatile boolean initialized = false;

    public interface BooleanCallback {
        void onResult(boolean value);
    }

    public static AppBootstrap getInstance() {
        return INSTANCE;
    }

    /**
     * 只做一次：应用信息、国家列表、地图配置、签名下发，Flutter 引擎，Weex SDK 与其模块/组件。
     */
    public synchronized void initApp(Application app) {
        if (initialized) {
            return;
        }
        ZZApplication zz = (ZZApplication) app;
        zz.initAppInfo();
        zz.loadCountries();
        zz.fetchMapConfig();
        zz.sendSignatureKey();
        FlutterBridge.getInstance().initEngine(app);
        WXSDKEngine.initialize(app, new InitConfig.Builder()
                .setImgAdapter(new WeexImageAdapter())
                .setJSExceptionAdapter(new JsExceptionReporter())
                .build());
        try {
            WXSDKEngine.registerModule("navigator", WeexNavigatorModule.class);
            WXSDKEngine.registerModule("event", WeexEventModule.class);
            WXSDKEngine.registerComponent("gifImage", WeexImageViewGif.class);
            WXSDKEngine.registerComponent("jzvdVideo", WeexJzvdStd.class);
            WXSDKEngine.registerComponent("linkText", WeexLinkText.class);
            WXSDKEngine.registerComponent("lottieView", WeexLottieView.class);
            WXSDKEngine.registerComponent("uploadImageVideo", WeexUploadImageVideo.class);
        } catch (Exception e) {
            LogUtils.e("weex register", e);
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 把事件交给所有 Weex 页面的全局事件监听（globalEvent）。
     */
    public void invokeCallback(String eventName, Map<String, Object> data) {
        new WeexEventModule().postGlobalEventListener(eventName, data);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        SPUtils.getInstance().put(KEY_PRIVACY_ACCEPTED, accepted);
    }

    public static boolean isPrivacyAccepted() {
        return SPUtils.getInstance().getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    /** 隐私政策与用户协议是一次同意的 */
    public static boolean isAllAgreed() {
        return isPrivacyAccepted();
    }

    public static boolean isMainVariant(Context context) {
        return context.getPackageName().startsWith("com.braredex1.");
    }

    public static boolean isDisVariant(Context context) {
        return context.getPackageName().endsWith(".uhouzzdis");
    }

    public static boolean isPickupApp(Context context) {
        return context.getPackageName().equals("com.uhouzz.pickup");
    }
}
