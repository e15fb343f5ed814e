/*
 * Native functions exposed to pages through Weex's module mechanism, all run on the UI thread.
 * Most methods find the current page through activity(), which prefers the Weex instance's
 * context, then a context set by bindContext, then the application's current activity. They then
 * start an intent, call an app-wide helper, or post an EventBus event. Results go back through
 * JSCallback as a map with a single result key, success or fail, built by invoke.
 */
package com.braredex.uhouzz.weexbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.DisPhotoActivity;
import com.braredex.uhouzz.activitys.ViewPicActivity;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.model.bean.GuangGao;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.utils.AdClickHandler;
import com.braredex.uhouzz.utils.IntentHelper;
import com.braredex.uhouzz.utils.OneKeyLoginManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import events.JsCallbackEvent;
import events.LoginSuccessEvent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.SimpleJSCallback;
import org.apache.weex.common.WXModule;

/**
 * 页面（Weex、网页桥、Flutter）调用的原生功能。不在 Weex 实例里时，用 bindContext 绑定的页面。
 */
public class WeexEventModule extends WXModule {
    /**
     * Only consulted when the module has no Weex instance.
     */
    private Context context;

    public void bindContext(Context context) {
        this.context = context;
    }

    // Weex 实例所在页面，其次是绑定的页面，最后是当前页面
    private Activity activity() {
        Context c = mWXSDKInstance != null ? mWXSDKInstance.getContext() : context;
        // A non-activity context, or no context at all, falls back to the application's current
        // activity.
        return c instanceof Activity ? (Activity) c : ZZApplication.getInstance().getCurrentActivity();
    }

    // 打开外部 Uri，没有能打开的应用时返回 false
    private boolean view(String uri) {
        // Catches the failure to find a handler for the Uri, so callers get false instead of a
        // crash.
        try {
            activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (Exception e) {
            LogUtils.e("无法打开 " + uri + "：" + e);
            return false;
        }
    }

    /**
     * data 为会话参数 JSON（convId、source、sendMessage、orderId 等），原样交给 Flutter 聊天页
     */
    @JSMethod(uiThread = true)
    public void goToChat(String data, JSCallback callback) {
        try {
            // The JSON is URL-encoded into the json query parameter so its quotes and ampersands
            // survive the route; an encoding failure or bridge error reports fail.
            FlutterBridge.getInstance().openFlutterPage("flutter://uhomes.app/chat?json=" + URLEncoder.encode(data, "UTF-8"));
            invoke(callback, "success");
        } catch (Exception e) {
            LogUtils.e("goToChat: " + e);
            invoke(callback, "fail");
        }
    }

    /**
     * options：mini_app_id（小程序原始 id）、path、mini_app_type（0 正式，1 开发，2 体验）
     */
    @JSMethod(uiThread = true)
    public void jumpWeChatMiniProgramWithData(Map<String, Object> options) {
        IWXAPI api = ZZApplication.getInstance().wxApi;
        // If the API or the WeChat app is missing, a toast is shown and no request is sent.
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtils.showShort(R.string.install_wechat);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // String.valueOf turns a missing key into the text "null" instead of throwing.
        req.userName = String.valueOf(options.get("mini_app_id"));
        req.path = String.valueOf(options.get("path"));
        Object type = options.get("mini_app_type");
        // A missing or non-numeric type defaults to 0; a JSON value of 2.0 becomes 2 through
        // intValue.
        req.miniprogramType = type instanceof Number ? ((Number) type).intValue() : 0;
        api.sendReq(req);
    }

    /**
     * 用 scheme 或链接打开其他应用（如 WhatsApp）
     */
    @JSMethod(uiThread = true)
    public void openApp(String scheme) {
        view(scheme);
    }

    @JSMethod(uiThread = true)
    public void call(String phone) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, and no permission is needed.
            activity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            LogUtils.e("call: " + e);
        }
    }

    /**
     * 在线客服；未登录时去登录页
     */
    @JSMethod(uiThread = true)
    public void pushToServiceChat(String str) {
        ZZApplication.getInstance().startConsultationFor(new HashMap<>(), activity(), str);
    }

    /**
     * 应用内的 scheme 链接
     */
    @JSMethod(uiThread = true)
    public void openSchema(String scheme) {
        IntentHelper.openDeepLink(activity(), scheme);
    }

    /**
     * 未安装支付应用时去应用市场下载：true 为支付宝，false 为微信
     */
    @JSMethod(uiThread = true)
    public void goToDownloadPayPlatform(boolean alipay) {
        // Both cases open the store page through view(), so a device without a store app only logs
        // the failure.
        view("market://details?id=" + (alipay ? "com.eg.android.AlipayGphone" : "com.tencent.mm"));
    }

    /**
     * 向所有 Weex 页面发全局事件
     */
    @JSMethod(uiThread = true)
    public void postGlobalEventListener(String eventName, Map<String, Object> params) {
        // Goes through every live instance, including the caller's own page.
        for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstanceMap().values()) {
            instance.fireGlobalEventCallback(eventName, params);
        }
    }

    /**
     * json 为 ImageResult（images、index、showShare）
     */
    @JSMethod(uiThread = true)
    public void openImagesPhotoBrowser(String json) {
        Intent intent = new Intent(activity(), ViewPicActivity.class);
        // The JSON string travels unparsed in the object extra.
        intent.putExtra("object", json);
        activity().startActivity(intent);
    }

    /**
     * json 为广告（GuangGao），按广告点击处理
     */
    @JSMethod(uiThread = true)
    public void jumpToWebWithAdParams(String json) {
        AdClickHandler.handleClick(activity(), new Gson().fromJson(json, GuangGao.class));
    }

    /**
     * json 的 url 用系统浏览器打开
     */
    @JSMethod(uiThread = true)
    public void openWebBrowser(String json, JSCallback callback) {
        // A missing url reports fail without trying to open anything, because the &&
        // short-circuits before view() is called.
        String url = JSON.parseObject(json).getString("url");
        invoke(callback, url != null && view(url) ? "success" : "fail");
    }

    /**
     * 登录页交来的登录凭证，json 与 SP login_info 同形（access_token、uhouzz_token）；保存后通知登录成功
     */
    @JSMethod(uiThread = true)
    public void setLoginData(String json) {
        // The parsed credentials are stored first, so LoginSuccessEvent listeners can read them.
        ZZApplication.getInstance().setLoginData(new Gson().fromJson(json, LoginData.class));
        EventBus.getDefault().post(new LoginSuccessEvent());
    }

    /**
     * 签名（signature_key）交给页面的回调
     */
    @JSMethod(uiThread = true)
    public void sendSignatureKey(JSCallback callback) {
        // The callback is kept on the application so sendSignatureKey can answer through it later;
        // a newer call replaces the stored one.
        ZZApplication.getInstance().signatureCallback = (SimpleJSCallback) callback;
        ZZApplication.getInstance().sendSignatureKey();
    }

    /**
     * 客服未读消息数（num）交给页面的回调，首页留着它，有新消息时再回调
     */
    @JSMethod(uiThread = true)
    public void getUnreadMessages(JSCallback callback) {
        JsCallbackEvent event = new JsCallbackEvent();
        event.callback = callback;
        // The callback rides on an EventBus event to whoever handles it, instead of being answered
        // here.
        EventBus.getDefault().post(event);
    }

    /**
     * 是否支持一键登录（support）
     */
    @JSMethod(uiThread = true)
    public void checkSupport(JSCallback callback) {
        OneKeyLoginManager.getInstance().checkSupport(callback);
    }

    /**
     * callback 先得到是否支持（support），loginCallback 再得到一键登录的 token 或失败码 code
     */
    @JSMethod(uiThread = true)
    public void checkSupportAndLogin(JSCallback callback, JSCallback loginCallback) {
        // Both login outcomes go to loginCallback, as a map holding either token or code.
        OneKeyLoginManager.getInstance().checkSupportAndLogin(callback, new OneKeyLoginManager.LoginCallback() {
            @Override
            public void onTokenObtained(String token) {
                loginCallback.invoke(new JSONObject().fluentPut("token", token));
            }

            @Override
            public void fail(String code) {
                loginCallback.invoke(new JSONObject().fluentPut("code", code));
            }
        });
    }

    /**
     * 所在页面用系统选图器选一张图上传；json 为上传配置（type、canEdit），callbackId 为页面的回调
     */
    @JSMethod(uiThread = true)
    public void launchPhotoSelector(String json, String callbackId) {
        // The callback, its id and the instance id are stored on the page before launching, so the
        // page can answer once a photo is chosen.
        BaseActivity page = (BaseActivity) activity();
        String instanceId = mWXSDKInstance.getInstanceId();
        page.setPhotoCallback(new SimpleJSCallback(instanceId, callbackId), callbackId, instanceId);
        page.setPhotoJson(json);
        page.launchPhotoSelector();
    }

    /**
     * 拍照页：type 为 look_photo 时从相册选，否则拍照；json 为上传配置，callbackId 为页面的回调
     */
    @JSMethod(uiThread = true)
    public void openDisPhoto(String type, String json, String callbackId) {
        // The intent type carries the mode, and callBackId, instanceId and json ride along as
        // extras so the photo page can answer the caller.
        activity().startActivity(new Intent(activity(), DisPhotoActivity.class).setType(type)
                .putExtra("callBackId", callbackId).putExtra("instanceId", mWXSDKInstance.getInstanceId()).putExtra("json", json));
    }

    private void invoke(JSCallback callback, String result) {
        // A null callback means the page wants no answer.
        if (callback != null) {
            // JSONObject 的 toString 是 JSON，网页桥直接转发它
            JSONObject map = new JSONObject();
            map.put("result", result);
            callback.invoke(map);
        }
    }
}
