/*
 * Connects the native Android app with one Flutter engine over a single method channel. initEngine
 * starts the engine from an engine group, caches it under ENGINE_ID and installs handleMethodCall.
 * That handler sends Flutter's "emit" calls through handleEvent, which dispatches on event type
 * and URI path to native screens, payment, location, privacy, statistics and IM actions. Native
 * code talks back by invoking channel methods such as initApp, initImPush, callFlutter and the IM
 * conversation calls, so initEngine has to run before any of them or methodChannel is still null.
 * State shared between calls lives in this singleton: the attached Activity, a pending location
 * result, the push listeners and the refresh listener.
 */
package com.braredex.uhouzz.flutter;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.BottomSheetWeexActivity;
import com.braredex.uhouzz.activitys.DisPayActivity;
import com.braredex.uhouzz.activitys.DisPaypalActivity;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.GuessYouLikeActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.activitys.OrderNotifyMessageActivity;
import com.braredex.uhouzz.chatmsgv2.activity.UhomeTransparentActivity;
import com.braredex.uhouzz.live.MiniWindowManager;
import com.braredex.uhouzz.model.PayParamResult;
import com.braredex.uhouzz.utils.ActivityGuard;
import com.braredex.uhouzz.utils.ActivityTransitions;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.AppInstallChecker;
import com.braredex.uhouzz.utils.AppUpdater;
import com.braredex.uhouzz.utils.DeviceInfoUtils;
import com.braredex.uhouzz.utils.ImLoginChecker;
import com.braredex.uhouzz.utils.IntentHelper;
import com.braredex.uhouzz.utils.LocationFetcher;
import com.braredex.uhouzz.utils.LocationHelper;
import com.braredex.uhouzz.utils.LocationServiceChecker;
import com.braredex.uhouzz.utils.PayUtils;
import com.braredex.uhouzz.utils.ReportUtils;
import com.braredex.uhouzz.utils.SessionUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.braredex.uhouzz.weexbase.WeexEventModule;

import de.greenrobot.event.EventBus;

import domain.DomainProvider;

import events.DepositEvent;
import events.LogoutEvent;
import events.MainActivityEvent;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.SimpleJSCallback;

/**
 * Held as one eagerly created singleton reached through getInstance; the private constructor means
 * every caller shares the same engine, channel and listener state.
 */
public class FlutterBridge {
    private static final FlutterBridge INSTANCE = new FlutterBridge();

    /**
     * The Dart side has to open a channel with exactly this name for calls in either direction to
     * reach their handler.
     */
    public static final String CHANNEL_NAME = "com.uhomes/bridge/main";

    /**
     * Assigned only in initEngine and read by every invokeMethod call in this class; only
     * invokeCallFlutter checks it for null before use.
     */
    MethodChannel methodChannel;
    FlutterEngine flutterEngine;
    /**
     * Created in initEngine; engines created from one FlutterEngineGroup share resources with the
     * main engine made there.
     */
    public FlutterEngineGroup engineGroup;

    /**
     * Key under which initEngine stores the running engine in FlutterEngineCache, so hosts can
     * look up that same engine by this id instead of starting a new one.
     */
    public static final String ENGINE_ID = "UhomesFlutter";
    public final static String APP_URI_PREFIX = "uhomes://flutter.app";
    public final static String EVENT_URI_PREFIX = "flutter://uhomes.event";
    /**
     * onLocationPermissionResult ignores every request code except this one, so the host Activity
     * has to pass its permission callback on with this value.
     */
    public final static int REQUEST_LOCATION_PERMISSION = 2001;
    /**
     * Static and global to the process; buildAuthParams sends it to Dart as "proxy", with null
     * turned into an empty string.
     */
    public static String proxyAddress = "";

    /**
     * Set only by attachActivity. getCurrentActivity falls back to the application's current
     * Activity when this is null, but several routes read this field directly and get no fallback.
     */
    private Activity currentActivity;
    /**
     * Executes many of the routes handled here; attachActivity rebinds it to each newly attached
     * Activity.
     */
    private WeexEventModule weexEventModule = new WeexEventModule();
    /**
     * Called in insertion order by notifyPushListeners; addPushListener does not check for
     * duplicates, so a host added twice is notified twice.
     */
    private ArrayList<FlutterHost> pushListeners = new ArrayList<>();
    /**
     * Holds at most one Flutter result while the system permission dialog is open. A later request
     * made before the callback replaces it, and onLocationPermissionResult answers only the result
     * held at that moment.
     */
    private MethodChannel.Result pendingLocationResult = null;

    // IM 被踢下线处理的 5 秒限流计时
    private long lastRefreshTime;

    // 数量变化及直播日志上传的回调监听器
    private FlutterEventListener refreshListener;

    private FlutterBridge() {
    }

    /**
     * Call once, before anything uses the channel. It builds the group, runs the Dart function
     * "uhomesApp" from the app bundle, opens the channel on that engine's messenger, detaches
     * AdyenCheckoutPlugin from this engine, caches the engine and installs the call handler. A
     * second call creates another engine and replaces the cached engine, the channel and the
     * group.
     */
    public void initEngine(Context context) {
        engineGroup = new FlutterEngineGroup(context);
        FlutterInjector instance = FlutterInjector.instance();
        String bundlePath = instance.flutterLoader().findAppBundlePath();
        // Names a top-level Dart function other than main; the bundle has to define it as an entry
        // point, or the engine cannot start it.
        DartExecutor.DartEntrypoint entrypoint = new DartExecutor.DartEntrypoint(bundlePath, "uhomesApp");
        flutterEngine = engineGroup.createAndRunEngine(context, entrypoint);
        methodChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_NAME
        );
        // Removed after the engine is created, so this engine runs without that plugin attached.
        flutterEngine.getPlugins().remove(com.adyen.checkout.flutter.AdyenCheckoutPlugin.class);
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        cache.put(ENGINE_ID, flutterEngine);
        // Runs last because it needs methodChannel, which exists only after the steps above.
        registerMethodHandler();
    }

    /**
     * Replaces any handler set earlier on the same channel.
     */
    void registerMethodHandler() {
        methodChannel.setMethodCallHandler(this::handleMethodCall);
    }

    /**
     * Handles three methods from Dart; every other method is answered with notImplemented. The
     * "emit" case does nothing when its arguments are not a Map. The "onStart" case does its work
     * without answering the result.
     */
    private void handleMethodCall(MethodCall call, final MethodChannel.Result result) {
        Log.e("FlutterContainer","initChannel: " + call.method + "," + call.arguments);
        switch (call.method) {
            case "onStart":
                // initApp with auth data goes out before openPendingChatFromPush, which may then
                // send a second initApp that also carries a pushChat object.
                sendInitApp();
                Log.e("PushMessage","onstart");
                ZZApplication.getInstance().flutterStarted = true;
                // Reads flutterStarted, set just above, only indirectly: the cached chat is opened
                // here only once the engine has reported its start.
                openPendingChatFromPush();
                // A Handler with no Looper argument binds to the calling thread; channel handlers
                // run on the platform thread, so PushTokenRunnable runs there 5000 ms later and
                // forwards the current push token.
                Handler handler = new Handler();
                handler.postDelayed(new PushTokenRunnable(this), 5000);
                break;

            case "emit":
                if (call.arguments instanceof Map) {
                    Map<String, Object> parameter = (Map<String, Object>) call.arguments;
                    // The map has to contain "type", or toString throws NullPointerException;
                    // "route" has to be a String, or the cast throws ClassCastException.
                    String eventType = parameter.get("type").toString();
                    String data = (String) parameter.get("route");
                    // The result is passed on, so the chosen route answers it, sometimes later
                    // (location, login).
                    handleEvent(eventType, data, result);
                }
                break;
            case "loginForResult":
                // Reuses the FlutterEvent path: the URI path "/login" reaches handleFlutterRoute,
                // which posts a global requestLogin event with redirectClient "true". No result is
                // passed, so this call itself answers nothing.
                handleEvent("FlutterEvent", "uhomes://flutter.event/login", null);
                // Each call registers a new subscriber. It answers this result on the next
                // LoginSuccessEvent and then unregisters, so a login that never succeeds leaves
                // the call open.
                EventBus.getDefault().register(new LoginResultSubscriber(this, result));
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Returns a Map only for /canPaymentWithPayClientWithMethod and null for every other URL. url
     * must not be null, because startsWith is called on it. Web and app-scheme URLs open through
     * IntentHelper or a bottom-sheet Weex page; any other string is parsed with java.net.URI and
     * dispatched on its path.
     */
    public Object pushNativeRoute(@Nullable String url) throws URISyntaxException, UnsupportedEncodingException {
        Log.e("pushNative", url);
        if (url.startsWith("uhomes://") || url.startsWith("http") || url.startsWith("uhouzz://")) {
            // Checked with contains rather than startsWith, so the marker can appear anywhere in
            // the URL.
            if (url.contains("uhomes://openMask")) {
                // 打开本地 jsbundle
                Uri uri = Uri.parse(url);
                // Without a non-empty jsname, nothing is opened and the method returns null.
                String jsName = uri.getQueryParameter("jsname");
                if (jsName != null && !jsName.isEmpty()) {
                    HashMap<String, String> params = new HashMap<>();
                    Set<String> paramKeys = uri.getQueryParameterNames();
                    // Copies every query parameter except jsname into the "message" extra;
                    // getQueryParameter returns the first value of a repeated key, so later
                    // repeats are dropped.
                    for (String key : paramKeys) {
                        if (!"jsname".equals(key)) {
                            String value = uri.getQueryParameter(key);
                            params.put(key, value);
                        }
                    }
                    // For example, jsname=detail gives http:/dist/js/detail.js as the intent data.
                    String webUrl = "http:/dist/js/" + jsName + ".js";
                    Intent intent = new Intent(getCurrentActivity(), BottomSheetWeexActivity.class);
                    intent.setData(Uri.parse(webUrl));
                    intent.putExtra("message", params);
                    String percent = uri.getQueryParameter("heightPercent");
                    if (percent != null) {
                        // A heightPercent that is not an integer throws NumberFormatException;
                        // handleEvent does not catch it, so it reaches the Flutter call.
                        intent.putExtra("heightPercent", Integer.parseInt(percent));
                    }
                    getCurrentActivity().startActivity(intent);
                    // Zero for both resources turns off the open animation for the bottom sheet.
                    getCurrentActivity().overridePendingTransition(0, 0);
                }
            } else if (url.contains("mode=bottomSheet")) {
                IntentHelper.openBottomSheet(getCurrentActivity(), url);
            } else {
                IntentHelper.openUrl(getCurrentActivity(), url);
            }
        } else {
            // Throws URISyntaxException for illegal characters such as unescaped spaces;
            // handleEvent turns that into a NATIVE_ERROR reply, or rethrows it when no result is
            // given.
            URI uri = new URI(url);
            String uriPath = uri.getPath();
            String query = uri.getRawQuery();
            Map<String, String> params = new HashMap<>();
            if (query != null) {
                // The raw query is split, so each key and value is decoded once. A part without "="
                // (a bare payment method) is no pair and is skipped.
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    if (idx < 0) continue;
                    params.put(URLDecoder.decode(pair.substring(0, idx).trim(), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1).trim(), "UTF-8"));
                }
            }
            // Prefers the wework_link value. It starts the view intent on the currentActivity
            // field; if no Activity is attached, the resulting exception is caught and only
            // logged.
            if (Objects.equals(uriPath, "/AddWeiCom")) {
                Log.e("FlutterChannel", "url:" + url);
                String weworkLink = params.get("wework_link");
                if (weworkLink != null && !weworkLink.isEmpty()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weworkLink));
                        currentActivity.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("FlutterChannel", "Failed to open wework_link: " + e.getMessage());
                    }
                } else {
                    // Either id may be null here when it is absent from the query;
                    // openConsultantInfo then puts the text "null" into the path or null into the
                    // Weex params.
                    openConsultantInfo(params.get("assistantId"), params.get("groupId"));
                }
            } else if (Objects.equals(uriPath, "/login")) {
                // Passes the currentActivity field with no fallback, so this may be null when
                // nothing is attached.
                ZZApplication.getInstance().requestLogin(currentActivity);
            } else if (Objects.equals(uriPath, "/uhomesAI")) {
                Log.e("FlutterChannel", "url:" + url);
                // The whole JSON text is passed as the route string. openFlutterPage reads its
                // config from the json parameter that follows the first "?" in it, and
                // FlutterContainer receives the full text as the "route" extra.
                openFlutterPageWithContext(getCurrentActivity(), "{\"animated\":\"true\",\"url\":\"dist/js/uhomes_ai.js?json={\\\"json\\\":true,\\\"engine\\\":\\\"flutter\\\"}\"}");
            } else if (Objects.equals(uriPath, "/notifyMessageDetail")) {
                String getType = params.get("type");
                // "type" must be present and numeric; null or other text throws
                // NumberFormatException, which is not caught here.
                int type = Integer.parseInt(getType);
                Log.e("FlutterChannel", "url:" + url + ",type: " + type);
                Intent intent = new Intent(getCurrentActivity(), OrderNotifyMessageActivity.class);
                // Titles by type: 1 gives the order assistant string, 3 the notification string, 6
                // the property message string and a switch to GuessYouLikeActivity; any other type
                // opens OrderNotifyMessageActivity with an empty title.
                String title = type == 1 ? getCurrentActivity().getString(R.string.order_assistant_str) : "";
                if (type == 3) {
                    title = getCurrentActivity().getString(R.string.notification_msg_str);
                }
                if (type == 6) {
                    title = getCurrentActivity().getString(R.string.property_message_str);
                    intent = new Intent(getCurrentActivity(), GuessYouLikeActivity.class);
                }
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                // NEW_TASK lets the start succeed even when getCurrentActivity falls back to an
                // Activity from outside this task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getCurrentActivity().startActivity(intent);
            } else if (Objects.equals(uriPath, "/canPaymentWithPayClientWithMethod")) {
                Log.e("FlutterChannel", "testReturnValue url:" + url);
                Map<String, Object> map = new HashMap<>();
                // 检查是否安装微信
                boolean wechatInstalled = AppInstallChecker.isWeChatInstalled(getCurrentActivity());
                LogUtils.v("是否安装微信：" + wechatInstalled);
                Map<String, Object> param = new HashMap<>(10);
                param.put("installed", wechatInstalled);
            }
            // The returned map reaches Dart through handleEvent's result.success. paymentMethod is
            // the whole raw query, so ".../canPaymentWithPayClientWithMethod?Wechat" matches
            // "Wechat", while "?method=Wechat" matches no name and reaches the default branch.
            if (Objects.equals(uriPath, "/canPaymentWithPayClientWithMethod")) {
                // 创建返回给 Dart 的结果
                Map<String, Object> returnMap = new HashMap<>(10);

                // 检查支付方法
                String paymentMethod = query;
                LogUtils.v("检查支付方法：" + paymentMethod);

                // 微信支付检查
                if ("Wechat".equals(paymentMethod) || "Citcon.wechatpay".equals(paymentMethod) || "Transfereasy.wechat".equals(paymentMethod)) {
                    // 检查是否安装微信
                    boolean wechatInstalled = AppInstallChecker.isWeChatInstalled(getCurrentActivity());
                    LogUtils.v("是否安装微信：" + wechatInstalled);

                    // 设置返回结果
                    returnMap.put("success", wechatInstalled);

                    // 如果微信未安装，显示下载提示
                    if (!wechatInstalled) {
                        // The download prompt is shown in addition to the reply; Dart still gets
                        // the map with success false.
                        weexEventModule.goToDownloadPayPlatform(false);
                    }
                }
                // 支付宝支付检查
                else if ("depositAlipay".equals(paymentMethod) || "Alipay".equals(paymentMethod) || "Citcon.alipay".equals(paymentMethod) || "Transfereasy.alipay".equals(paymentMethod)) {
                    // 检查是否安装支付宝
                    boolean alipayInstalled = AppInstallChecker.isAlipayInstalled(getCurrentActivity());

                    // 设置返回结果
                    returnMap.put("success", alipayInstalled);

                    // 如果支付宝未安装，显示下载提示
                    if (!alipayInstalled) {
                        // Same pattern as the other branch, with true passed to
                        // goToDownloadPayPlatform.
                        weexEventModule.goToDownloadPayPlatform(true);
                    }
                }
                // 其他支付方式，默认返回true
                else {
                    // Any other method name, or no query at all, reports success without checking
                    // an installed app.
                    returnMap.put("success", true);
                }

                // 返回结果给Dart侧
                return returnMap;
            }
        }
        // Every path except the payment check ends here, and handleEvent sends success(null).
        return null;
    }

    /**
     * Also sets the task label of the attached Activity as a side effect, and any failure there is
     * ignored. Every field defaults to an empty string, and most are filled only when the
     * application instance exists. The result is the fastjson text of one flat object, which
     * callers embed as a string inside another JSON message.
     */
    public String buildAuthParams() {
        try {
            String name = AppConfig.isDisVariant ? ZZApplication.getInstance().getString(R.string.app_name_dis) : ZZApplication.getInstance().getString(R.string.app_name);
            Activity currentActivity = this.currentActivity;
            if (currentActivity != null) {
                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(name);
                currentActivity.setTaskDescription(taskDesc);
            }
        } catch (Exception ignored) {
        }
        String userId = "";
        String accessToken = "";
        String signature = "";
        String platformId = "";
        String channel = "";
        String deviceId = "";
        String xcode = "";
        String envName = "";
        String locale = "";
        String domain = "";
        ZZApplication application = ZZApplication.getInstance();
        if (application != null) {
            // userId stays empty without user info; token likewise stays empty without login data.
            userId = application.getUserInfo() == null ? "" : application.getUserInfo().cust_id;
            accessToken = application.getLoginData() == null ? "" : application.getLoginData().access_token;
            signature = application.getSignature() != null ? application.getSignature() : "";
            platformId = application.getPlatformId() != null ? application.getPlatformId() : "";
            channel = application.channel != null ? application.channel : "";
            // A channelId made only of whitespace trims to empty, so, for example, "  " falls back
            // to DeviceInfoUtils.getDeviceId().
            String channelId = application.channelId != null ? application.channelId.trim() : "";
            if (StringUtils2.isEmpty(channelId)) {
                channelId = DeviceInfoUtils.getDeviceId();
            }
            deviceId = channelId;
            xcode = SPUtils.getInstance().getString(com.braredex.uhouzz.AppConfig.KEY_XCODE, "");
            domain = DomainProvider.getDomain();
            // "release" is set only when the application instance exists; otherwise env is sent as
            // an empty string.
            envName = "release";
        }
        // Read even when the application is null, unlike the fields above.
        locale = com.braredex.uhouzz.AppConfig.locale;
        Log.e("NetSwitchUtils", "env: " + envName);
        JSONObject authParams = new JSONObject();
        try {
            authParams.put("userId", userId);
            authParams.put("token", accessToken);
            authParams.put("signature", signature);
            authParams.put("appId", platformId);
            authParams.put("locale", locale);
            authParams.put("env", envName);
            // isYiXiang is always the inverse of AppConfig.isDisVariant.
            authParams.put("isYiXiang", !com.braredex.uhouzz.AppConfig.isDisVariant);
            authParams.put("channelName", channel);
            authParams.put("domain", domain);
            authParams.put("deviceId", deviceId);
            authParams.put("xcode", xcode);
            authParams.put("appName", com.braredex.uhouzz.AppConfig.isDisVariant ? ZZApplication.getInstance().getString(R.string.app_name_dis) : ZZApplication.getInstance().getString(R.string.app_name));
            String proxy = FlutterBridge.proxyAddress;
            authParams.put("proxy", proxy == null ? "" : proxy);
        } catch (JSONException e) {
            // Rethrown unchecked, so a failure here reaches sendInitApp, LoginResultSubscriber and
            // openPendingChatFromPush as a RuntimeException.
            throw new RuntimeException(e);
        }
        return authParams.toString();
    }

    public static FlutterBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Asks Dart to build the QR code; Dart's answer, or an error, arrives later on the given
     * result.
     */
    public void createQrCode(String data, int size, final MethodChannel.Result result) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        params.put("size", size);
        methodChannel.invokeMethod("createQr", params, result);
    }

    /**
     * Blank tokens are dropped. Otherwise the token goes to Dart as initImPush with isUlife set to
     * the inverse of AppConfig.isDisVariant, and the call is posted to the main looper because
     * channel calls must run on the platform thread.
     */
    public void setImPushToken(String token) {
        if (StringUtils2.isBlank(token)) {
            return;
        }
        Log.e("FlutterChannle", "setImPush:" + token);
        Map<String, Object> params = new HashMap<>();
        params.put("isUlife", !AppConfig.isDisVariant);
        params.put("token", token);
        new Handler(Looper.getMainLooper()).post(() -> {
            sendInitImPush(params);
        });
    }

    private void sendInitImPush(Map<String, Object> params) {
        try {
            // Any failure is logged and swallowed, so the token is not retried here.
            methodChannel.invokeMethod("initImPush", params);
        } catch (Exception e) {
            Log.e("FlutterChannel", "Failed to invoke initImPush", e);
        }
    }

    /**
     * Sends initApp with route "/" and the auth JSON, then gives every push listener a message of
     * type "initApp" carrying the same auth under route "/refreshAuth".
     */
    public void sendInitApp() {
        String authParams = buildAuthParams();
        Log.e("FlutterChannel", "auth: [hidden]");
        JSONObject args = new JSONObject();
        // authData is stored as a JSON string inside this object, so Dart has to decode twice:
        // first the outer message, then the authData text.
        args.put("authData", authParams);
        args.put("route", "/");
        // The argument is a JSON string, not a map.
        methodChannel.invokeMethod("initApp", args.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("type", "initApp");
        JSONObject data = new JSONObject();
        data.put("authData", authParams);
        data.put("route", "/refreshAuth");
        params.put("data", data.toString());
        notifyPushListeners(params);
    }

    /**
     * With no result, a bad OpenNative URL comes back to the caller as a RuntimeException instead
     * of an error reply.
     */
    public void emitEvent(String eventType, String data) {
        handleEvent(eventType, data, null);
    }

    /**
     * Tests the three event types with separate ifs. Any other eventType does nothing and leaves
     * the result unanswered. OpenFlutter and plain FlutterEvent routes reply success(null) right
     * after dispatch; OpenNative replies with pushNativeRoute's return value.
     */
    public void handleEvent(String eventType, String data, @Nullable MethodChannel.Result result) {
        if (Objects.equals(eventType, "OpenFlutter")) {
            openFlutterPage(data);
            if (result != null) {
                result.success(null);
            }
        }
        if (Objects.equals(eventType, "OpenNative")) {
            try {
                Object rtn = pushNativeRoute(data);
                if (result != null) {
                    result.success(rtn);
                }
            } catch (URISyntaxException | UnsupportedEncodingException e) {
                if (result == null) {
                    throw new RuntimeException(e);
                }
                result.error("NATIVE_ERROR", e.getMessage(), null);
            }
        }
        if (Objects.equals(eventType, "FlutterEvent")) {
            // 定位请求：按需弹出原生权限框
            if (data != null && data.contains("/requestCurrentLocation")) {
                handleRequestLocation(result);
                // Returns without the success(null) below, because handleRequestLocation answers
                // the result itself, possibly later.
                return;
            }
            // 隐私政策检查：返回是否已同意，按需弹出弹窗
            if (data != null && data.contains("/checkPrivacyPolicy")) {
                handleCheckPrivacyPolicy(parseJsonParam(data), result);
                return;
            }
            // success(null) follows at once, before delayed work such as the dismissWithJump
            // navigation has run.
            handleFlutterRoute(data);
            if (result != null) {
                result.success(null);
            }
        }
    }

    /**
     * 隐私政策检查：读取 AppBootstrap 的同意标志位，返回 {is_agreed: bool}。
     * <p>
     * 当调用方传入 alert_disabled=false 且用户尚未同意时，显示隐私政策弹窗。
     */
    private void handleCheckPrivacyPolicy(Map<String, Object> params, MethodChannel.Result result) {
        // Read before the dialog opens, so the reply describes agreement at call time, not the
        // user's choice in the dialog.
        boolean isAgreed = AppBootstrap.isAllAgreed();
        if (params != null && params.containsKey("alert_disabled")) {
            // The value has to be a JSON boolean; a string such as "false" throws
            // ClassCastException here, and handleEvent does not catch it. When params is null
            // because no json was given, no dialog is shown.
            boolean alertDisabled = (boolean) params.get("alert_disabled");
            if (!isAgreed && !alertDisabled) {
                // 需要显示弹窗
                Context context = currentActivity != null ? currentActivity : ZZApplication.instance;
                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("onlyShowPrivacy", true);
                intent.putExtra("from_home_privacy_guide", true);
                intent.putExtra("showFirstPrivacy", true);
                // NEW_TASK lets the launch work from the application context too.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        Map<String, Object> resp = new HashMap<>();
        resp.put("is_agreed", isAgreed);
        if (result != null) {
            result.success(resp);
        }
    }

    /**
     * 发起定位请求，结果通过 result 回传 Flutter。
     * <p>
     * 流程：
     *   1. 检查系统定位开关：未开启则上报 gpsDisabled
     *   2. 检查定位权限：未授权则发起系统权限请求
     *   3. 已授权：主动请求定位
     *   4. 定位失败：fallback 到全局缓存的位置
     */
    private void handleRequestLocation(MethodChannel.Result result) {
        try {
            // Falls back to the application context when no Activity is attached; the permission
            // request below still needs a real Activity.
            Context context = currentActivity != null ? currentActivity : ZZApplication.instance;

            // 第 1 步：检查系统定位开关是否开启
            if (!LocationServiceChecker.isLocationEnabled(context)) {
                if (result != null) {
                    Map<String, Object> resp = new HashMap<>();
                    resp.put("failReason", "gpsDisabled");
                    result.success(resp);
                }
                return;
            }

            // 第 2 步：检查定位权限
            boolean fineGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarseGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasPermission = fineGranted || coarseGranted;

            if (hasPermission) {
                // 第 3 步-a：已授权 → 主动请求定位
                LocationFetcher.get(context).request(new LocationFetcher.LocationCallback() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        LocationHelper.save(location.getLatitude(), location.getLongitude());
                        if (result != null) {
                            Map<String, Object> resp = new HashMap<>();
                            resp.put("lat", location.getLatitude());
                            resp.put("lng", location.getLongitude());
                            result.success(resp);
                        }
                    }

                    @Override
                    public void onLocationError() {
                        // 定位失败 → fallback 到全局缓存
                        Map<String, Object> cached = buildLocationMap();
                        if (result != null) {
                            if (cached != null) {
                                result.success(cached);
                            } else {
                                Map<String, Object> resp = new HashMap<>();
                                resp.put("failReason", "locationFailed");
                                result.success(resp);
                            }
                        }
                    }

                    @Override
                    public void onLastLocation(Location location) {
                        LocationHelper.save(location.getLatitude(), location.getLongitude());
                        if (result != null) {
                            Map<String, Object> resp = new HashMap<>();
                            resp.put("lat", location.getLatitude());
                            resp.put("lng", location.getLongitude());
                            result.success(resp);
                        }
                    }
                });
            } else if (currentActivity != null) {
                // 第 3 步-b：未授权 → 发起系统权限弹窗
                // 用户授权结果会在 onLocationPermissionResult 回调中处理
                pendingLocationResult = result;
                ActivityCompat.requestPermissions(
                        currentActivity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSION
                );
            } else {
                // 无 Activity 可发起权限请求，使用缓存位置兜底
                Map<String, Object> cached = buildLocationMap();
                if (result != null) {
                    if (cached != null) {
                        result.success(cached);
                    } else {
                        Map<String, Object> resp = new HashMap<>();
                        resp.put("failReason", "noPermission");
                        result.success(resp);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FlutterChannel", "requestCurrentLocation error: " + e.getMessage());
            if (result != null) {
                Map<String, Object> cached = buildLocationMap();
                if (cached != null) {
                    result.success(cached);
                } else {
                    Map<String, Object> resp = new HashMap<>();
                    resp.put("failReason", "locationFailed");
                    result.success(resp);
                }
            }
        }
    }

    /**
     * 处理定位权限请求结果。
     * 用户授权后主动拉取定位并保存；未授权则上报 noPermission。
     */
    public void onLocationPermissionResult(int requestCode, boolean granted) {
        // Other request codes leave pendingLocationResult untouched, so another feature's
        // permission callback cannot use it up.
        if (requestCode != REQUEST_LOCATION_PERMISSION) return;
        final MethodChannel.Result result = pendingLocationResult;
        // Cleared before use, so a repeated callback finds null and returns at the next line
        // without answering twice.
        pendingLocationResult = null;
        if (result == null) return;

        // Same fetch and fallback flow as in handleRequestLocation; result is known to be non-null
        // here, so there are no null checks.
        if (granted) {
            try {
                Context context = currentActivity != null ? currentActivity : ZZApplication.instance;
                LocationFetcher.get(context).request(new LocationFetcher.LocationCallback() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        LocationHelper.save(location.getLatitude(), location.getLongitude());
                        Map<String, Object> resp = new HashMap<>();
                        resp.put("lat", location.getLatitude());
                        resp.put("lng", location.getLongitude());
                        result.success(resp);
                    }

                    @Override
                    public void onLocationError() {
                        Map<String, Object> cached = buildLocationMap();
                        if (cached != null) {
                            result.success(cached);
                        } else {
                            Map<String, Object> resp = new HashMap<>();
                            resp.put("failReason", "locationFailed");
                            result.success(resp);
                        }
                    }

                    @Override
                    public void onLastLocation(Location location) {
                        LocationHelper.save(location.getLatitude(), location.getLongitude());
                        Map<String, Object> resp = new HashMap<>();
                        resp.put("lat", location.getLatitude());
                        resp.put("lng", location.getLongitude());
                        result.success(resp);
                    }
                });
            } catch (Exception e) {
                Log.e("FlutterChannel", "onPermissionResult location error: " + e.getMessage());
                Map<String, Object> cached = buildLocationMap();
                if (cached != null) {
                    result.success(cached);
                } else {
                    Map<String, Object> resp = new HashMap<>();
                    resp.put("failReason", "locationFailed");
                    result.success(resp);
                }
            }
        } else {
            // A denial does not fall back to the cache; it always replies noPermission.
            Map<String, Object> resp = new HashMap<>();
            resp.put("failReason", "noPermission");
            result.success(resp);
        }
    }

    /**
     * 从 AppConfig 静态字段构建定位 Map（原生保底位置）。
     */
    private Map<String, Object> buildLocationMap() {
        // Treats an empty latLng, "0.0,0.0", "0,0" or either coordinate equal to 0 as no position.
        // For example, latitude 31.2 with longitude 0 gives null.
        if (StringUtils2.isEmpty(AppConfig.latLng)
                || "0.0,0.0".equals(AppConfig.latLng)
                || "0,0".equals(AppConfig.latLng)
                || AppConfig.latitude == 0 || AppConfig.longitude == 0) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("lat", AppConfig.latitude);
        map.put("lng", AppConfig.longitude);
        return map;
    }

    /**
     * 解析 FlutterEvent URI 中的 json 参数为 Map。
     * 例如：uhomes://flutter.event/checkPrivacyPolicy?json={"alert_disabled":true}
     */
    private Map<String, Object> parseJsonParam(String data) {
        try {
            Uri uri = Uri.parse(data);
            // getQueryParameter percent-decodes, so a json value encoded as %7B...%7D arrives here
            // as plain JSON text.
            String jsonStr = uri.getQueryParameter("json");
            if (jsonStr != null && !jsonStr.isEmpty()) {
                org.json.JSONObject jsonObj = new org.json.JSONObject(jsonStr);
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Values keep their org.json types (Boolean, Integer, String, nested
                    // JSONObject), which handleCheckPrivacyPolicy relies on when it casts to
                    // boolean.
                    map.put(key, jsonObj.get(key));
                }
                return map;
            }
        } catch (Exception e) {
            Log.e("FlutterChannel", "parseJsonFromRoute error: " + e.getMessage());
        }
        // Null on a missing json parameter or a parse error; callers treat that as no options.
        return null;
    }

    public Activity getCurrentActivity() {
        // Prefers the Activity set by attachActivity, otherwise asks the application for its
        // current one.
        return currentActivity != null ? currentActivity : ZZApplication.getInstance().getCurrentActivity();
    }

    /**
     * Parses the path with java.net.URI and the query with parseQueryParams. The five paths
     * checked first return early and need no json; every later path reads params.get("json"), so a
     * missing json parameter throws NullPointerException, which is not caught here. The later
     * paths are separate ifs, and some return early.
     */
    private void handleFlutterRoute(String data) {
        try {
            URI uri = new URI(data);
            String uriPath = uri.getPath();
            Map<String, Object> params = parseQueryParams(data);
            if (Objects.equals(uriPath, "/dismissWithJump")) {
                // 关闭 FlutterContainer 后跳转
                try {
                    // Runs only when json holds a non-empty url; every failure in this block is
                    // logged and the route still returns.
                    JSONObject json = JSON.parseObject(params.get("json").toString());
                    String targetUrl = json.getString("url");
                    if (targetUrl != null && !targetUrl.isEmpty()) {
                        Activity activity = currentActivity;
                        // Only a FlutterContainer is finished; any other attached Activity stays
                        // open and the jump still happens.
                        if (activity instanceof FlutterContainer) {
                            activity.finish();
                        }
                        // The jump runs on the main thread 100 ms after finish() is requested, and
                        // pushNativeRoute then resolves getCurrentActivity at that later time.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    pushNativeRoute(targetUrl);
                                } catch (Exception e) {
                                    Log.e("FlutterChannel", "dismissWithJump pushNative error: " + e.getMessage());
                                }
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    Log.e("FlutterChannel", "dismissWithJump error: " + e.getMessage());
                }
                return;
            } else if (Objects.equals(uriPath, "/gotoSetting")) {
                Context context = currentActivity != null ? currentActivity : ZZApplication.instance;
                try {
                    // Opens the system app-details screen for this package; NEW_TASK is needed
                    // when the context is the application rather than an Activity.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("FlutterChannel", "gotoSetting error: " + e.getMessage());
                }
                return;
            } else if (Objects.equals(uriPath, "/imKicked")) {
                Log.e("FlutterChannel", "imKicked: ");
                reloginIm();
                return;
            } else if (Objects.equals(uriPath, "/pushToServiceChat")) {
                // Calls pushToServiceChat with an empty string.
                weexEventModule.pushToServiceChat("");
                return;
            } else if (Objects.equals(uriPath, "/login")) {
                HashMap<String, Object> param = new HashMap<>();
                // redirectClient is the string "true", not a boolean.
                param.put("redirectClient", "true");
                weexEventModule.postGlobalEventListener("requestLogin", param);
                return;
            }
            String jsonStr = params.get("json").toString();
            JSONObject message = JSON.parseObject(jsonStr);
            if (Objects.equals(uriPath, "/numberChanged")) {
                // getInteger returns null when "total" is absent, and unboxing it to int then
                // throws NullPointerException; "index" in /toMainActivity behaves the same way.
                int total = message.getInteger("total");
                if (refreshListener != null) {
                    refreshListener.onUnreadCountChanged(total);
                }
            }
            if (Objects.equals(uriPath, "/broadcastToWeex")) {
                String eventName = message.getString("eventName");
                weexEventModule.postGlobalEventListener(eventName, new HashMap<>());
            }
            if (Objects.equals(uriPath, "/toMainActivity")) {
                int position = message.getInteger("index");
                // openMainActivity caps the index at 3 and may block the launch entirely.
                openMainActivity(position);
                return;
            }
            if (Objects.equals(uriPath, "/logout")) {
                // Clears the session and then continues through the remaining checks, none of
                // which matches this path.
                SessionUtils.clearSession(getCurrentActivity());
            }
            if (Objects.equals(uriPath, "/toast")) {
                String msg = message.getString("text");
                Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
            }
            if (Objects.equals(uriPath, "/startUpdateApp")) {
                AppUpdater.showUpdate(getCurrentActivity(), false, getCurrentActivity().getString(R.string.str_update_version_tips));
            }
            // Without a name nothing is reported. A label wins over data; a non-empty data object
            // comes next; otherwise a plain track call. For example, {"name":"tap","label":"x"}
            // calls only trackWithLabel.
            if (Objects.equals(uriPath, "/statistics")) {
                String name = message.getString("name");
                String label = message.getString("label");
                if (name == null) {
                    return;
                }
                if (label != null) {
                    ReportUtils.trackWithLabel(currentActivity, name, label);
                    return;
                }
                JSONObject reportData = message.getJSONObject("data");
                if (reportData != null && !reportData.isEmpty()) {
                    try {
                        Map<String, Object> dataMap = new HashMap<>();
                        for (Map.Entry<String, Object> param : reportData.entrySet()) {
                            dataMap.put(param.getKey(), param.getValue());
                        }
                        ReportUtils.trackWithData(currentActivity, name, dataMap);
                        return;
                    } catch (Exception e) {
                        // 带数据上报失败时退回普通上报
                    }
                }
                ReportUtils.track(currentActivity, name);
            }
            if (Objects.equals(uriPath, "/uploadLiveLog")) {
                if (refreshListener != null) {
                    refreshListener.onUploadLiveLog();
                }
            }
            if (Objects.equals(uriPath, "/openImagesPhotoBrowser")) {
                weexEventModule.openImagesPhotoBrowser(jsonStr);
            }
            if (Objects.equals(uriPath, "/jumpToWebWithAdParams")) {
                weexEventModule.jumpToWebWithAdParams(jsonStr);
            }
            if (Objects.equals(uriPath, "/openWebBrowser")) {
                weexEventModule.openWebBrowser(jsonStr, null);
            }
            if (Objects.equals(uriPath, "/jumpWeChatMiniProgram")) {
                HashMap<String, Object> options = new HashMap<>();
                options.put("mini_app_id", message.getString("mini_app_id"));
                options.put("path", message.getString("path"));
                // getIntValue gives 0 when mini_app_type is absent.
                options.put("mini_app_type", message.getIntValue("mini_app_type"));
                weexEventModule.jumpWeChatMiniProgramWithData(options);
            }
            if (Objects.equals(uriPath, "/openApp")) {
                String link = message.getString("link");
                if (link != null && !link.isEmpty()) {
                    weexEventModule.openApp(link);
                }
            }
            if (Objects.equals(uriPath, "/payWithParamObj")) {
                // jsonStr is already percent-decoded by parseQueryParams. handlePay receives the
                // application's stored loginCallback and stores it straight back.
                handlePay(jsonStr, ZZApplication.instance.loginCallback);
            }
            if (Objects.equals(uriPath, "/conversationChanged")) {
                String convId = message.getString("convId");
                // A missing or empty convId is reported to Dart as leaving a conversation, with an
                // empty id.
                if (convId != null && !convId.isEmpty()) {
                    enterConversation(convId);
                } else {
                    leaveImConversation("");
                }
            }

            if (Objects.equals(uriPath, "/showLiveMiniWindow")) {
                String liveId = message.getString("liveId");
                String playUrl = message.getString("playUrl");
                // getBooleanValue gives false when isLandscape is absent.
                boolean isLandscape = message.getBooleanValue("isLandscape");
                if (liveId != null && !liveId.isEmpty() && playUrl != null && !playUrl.isEmpty()) {
                    MiniWindowManager.getInstance().showMiniWindow(getCurrentActivity(), liveId, playUrl, isLandscape);
                } else {
                    Log.e("FlutterChannel", "showLiveMiniWindow: missing liveId or playUrl");
                }
                return;
            }

            if (Objects.equals(uriPath, "/dismissLiveMiniWindow")) {
                MiniWindowManager.getInstance().dismissMiniWindow();
                return;
            }

            // Flutter 搜索栏搜索词变化回调，转发给所有 Weex 实例
            if (Objects.equals(uriPath, "/searchBoxCallback")) {
                Map<String, Object> eventData = new HashMap<>();
                for (Map.Entry<String, Object> entry : message.entrySet()) {
                    eventData.put(entry.getKey(), entry.getValue());
                }
                Log.d("FlutterChannel", "[DBG] /searchBoxCallback eventData=" + eventData);
                // Copies the message into a plain map and fires "changeSearchItem" on each
                // registered Weex instance.
                Map<String, WXSDKInstance> all = WXSDKManager.getInstance().getAllInstanceMap();
                if (all != null) {
                    for (WXSDKInstance instance : all.values()) {
                        instance.fireGlobalEventCallback("changeSearchItem", eventData);
                    }
                }
            }
        } catch (URISyntaxException e) {
            // Rethrown unchecked, so a malformed route reaches handleEvent's caller as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * paramsData is the pay JSON, already decoded by parseQueryParams. The callback is stored
     * before the empty check, so it is replaced even when nothing is paid. pay_param must be
     * non-null, because every branch reads it.
     */
    public void handlePay(String paramsData, JSCallback callback) {
        LogUtils.v("支付参数：" + paramsData);
        // callback must be a SimpleJSCallback (or null), or this cast throws
        // ClassCastException.
        ZZApplication.getInstance().loginCallback = (SimpleJSCallback) callback;
        // 支付操作
        if (StringUtils2.isEmpty(paramsData)) return;
        // Gson maps the JSON onto PayParamResult. The first two method_param values open
        // DisPaypalActivity with pay_param.key as its url. The "deposit" and "payrent_wechat"
        // types both pay directly through PayUtils.pay with the same arguments. Every other type
        // opens DisPayActivity with the raw JSON.
        PayParamResult payParamResult = new Gson().fromJson(paramsData, PayParamResult.class);
        String method_param = payParamResult.method_param;
        if ("Paypal".equals(method_param) || "Pacy.creditcard".equals(method_param)) {
            Intent intent = new Intent(getCurrentActivity(), DisPaypalActivity.class);
            intent.putExtra("url", payParamResult.pay_param.key);
            intent.putExtra("payMethod", method_param);
            getCurrentActivity().startActivity(intent);
        } else {
            if (!StringUtils2.isEmpty(payParamResult.pay_param.type) && "deposit".equals(payParamResult.pay_param.type)) {
                // 押金订单
                DepositEvent event = new DepositEvent();
                event.payJson = paramsData;
                PayUtils.pay(paramsData, getCurrentActivity());
            } else if (!StringUtils2.isEmpty(payParamResult.pay_param.type) && "payrent_wechat".equals(payParamResult.pay_param.type)) {
                // 支持微信支付
                PayUtils.pay(paramsData, getCurrentActivity());
            } else {
                // 其他支付方式进入支付页
                Intent intent = new Intent(getCurrentActivity(), DisPayActivity.class);
                intent.putExtra("payJson", paramsData);
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    public void openFlutterPageWithContext(Context context, String url) {
        // The context argument is not used; the page opens from getCurrentActivity.
        openFlutterPage(url);
    }

    public void openFlutterRoute(String path, Map<String, Object> params) {
        String url = APP_URI_PREFIX + "/" + path;
        if (params != null) {
            try {
                url = url + "?json=" + URLEncoder.encode(new JSONObject(params).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        openFlutterPage(url);
    }

    /**
     * Reads an optional json config from the URL. With no json, mode stays "push", source is empty
     * and fromPush is false. With json present, any key it lacks becomes null (false for
     * fromPush), so a config without "mode" is not treated as "present". A parse failure is
     * rethrown as a RuntimeException.
     */
    public void openFlutterPage(String url) {
        String mode = "push";
        String source = "";
        boolean fromPush = false;
        try {
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            Map<String, Object> params = parseQueryParams(url);
            Object json = params.get("json");
            if (json != null) {
                JSONObject config = JSON.parseObject(json.toString());
                mode = config.getString("mode");
                fromPush = config.getBooleanValue("fromPush");
                source = config.getString("source");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(getCurrentActivity(), FlutterContainer.class);
        intent.putExtra("from_push", fromPush);
        // The full URL goes to FlutterContainer as "route", so the page reads its own parameters
        // from it again.
        intent.putExtra("route", url);
        intent.putExtra("source", source);
        getCurrentActivity().startActivity(intent);
        // Only mode "present" gets the bottom slide-in transition; every other mode, null
        // included, keeps the default animation.
        if (Objects.equals(mode, "present")) {
            ActivityTransitions.apply(getCurrentActivity(), R.anim.umeng_socialize_slide_in_from_bottom, R.anim.anim_no);
        }
    }

    public void openLive(String liveId, int isDebug, String liveType) {
        // currentTime 0 means no start position is sent.
        openLiveAt(liveId, isDebug, liveType, 0);
    }

    /**
     * Closes any floating live window first, then opens the live page. For example, ("42", 0,
     * "replay", 90) sends liveId 42, isDebug 0, path uhomes_live, liveType replay and currentTime
     * 90 as URL-encoded JSON in the json parameter.
     */
    public void openLiveAt(String liveId, int isDebug, String liveType, int currentTime) {
        MiniWindowManager.getInstance().dismissMiniWindow();
        JSONObject json = new JSONObject();
        json.put("liveId", liveId);
        json.put("isDebug", isDebug);
        json.put("path", "uhomes_live");
        json.put("liveType", liveType);
        // 0 表示从头播放，不传起播时间
        if (currentTime != 0) {
            json.put("currentTime", currentTime);
        }
        try {
            openFlutterPage("flutter://uhomes.app/live?json=" + URLEncoder.encode(json.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void openConsultantInfo(String assistantId, String convId) {
        // Takes the mini-program route only when the WeChat package is installed. The SDK's own
        // check can still disagree and throw a RuntimeException with the install message, which
        // nothing here catches.
        boolean hadWechat = AppInstallChecker.isInstalled(getCurrentActivity(), "com.tencent.mm");
        if (hadWechat) {
            IWXAPI api = ZZApplication.getInstance().wxApi;
            boolean wechatInstalled = api.isWXAppInstalled();
            if (!wechatInstalled) {
                throw new RuntimeException(getCurrentActivity().getString(R.string.install_wechat));
            }
            int wxSdkVersion = api.getWXAppSupportAPI();
            // A supported-API value below this fixed threshold only shows the update toast, and
            // nothing is launched.
            boolean miniProgramSupported = wxSdkVersion >= 620823808;
            if (!miniProgramSupported) {
                Toast.makeText(getCurrentActivity(), getCurrentActivity().getResources().getString(R.string.update_wechat), Toast.LENGTH_SHORT).show();
            } else {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "gh_placeholder";
                // Ids are joined with string concatenation, so a null convId becomes the text
                // "null", for example ...user_id=7&from=app&conv_id=null&checkVchat=1.
                req.path = "orders/pages/profile/profile?user_id=" + assistantId + "&from=app" + "&conv_id=" + convId + "&checkVchat=1";
                LogUtils.v("path:" + req.path);
                req.miniprogramType = 0;
                api.sendReq(req);
            }
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", assistantId);
            params.put("conv_id", convId);
            // Without that app, the Weex page consultantInfo opens with the same two ids.
            WXPageActivity.open(getCurrentActivity(), "consultantInfo", params);
        }
    }

    /**
     * Takes only the text between the first and second "?", so "a?json=x?y" yields json=x. Pairs
     * without "=" are skipped, keys are not decoded, each value is decoded once, and a later
     * duplicate key overwrites an earlier one. A URL with no "?" throws inside the try, and the
     * empty map below is returned.
     */
    public static Map<String, Object> parseQueryParams(String url) {
        try {
            // 分割 URL，获取查询字符串部分
            String queryString = url.split("\\?")[1]; // 使用 ? 分割，取查询部分
            String[] params = queryString.split("&");  // 使用 & 分割参数
            Map<String, Object> queryMap = new HashMap<>();
            // 遍历每个参数对，提取 key 和 value
            for (String param : params) {
                String[] pair = param.split("=", 2); // 使用 = 分割，允许分割一次
                if (pair.length == 2) {
                    String key = pair[0];
                    String value = pair[1];
                    // 解码 URL 编码的值（如 %22 -> "、 %7B -> { 等）
                    value = URLDecoder.decode(value, "UTF-8");
                    queryMap.put(key, value);
                }
            }
            return queryMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    public void setRefreshListener(FlutterEventListener listener) {
        refreshListener = listener;
        // Stores the listener that receives /numberChanged and /uploadLiveLog, then invokes
        // callFlutter with the refreshCount route.
        methodChannel.invokeMethod("callFlutter","app://flutter.event/refreshCount");
    }

    /**
     * Despite its name, the success callback logs the user out (if logged in) and posts
     * LogoutEvent; the failure callback asks Dart to run reLoginIm.
     */
    public void reloginIm() {
        ImLoginChecker.check(ZZApplication.getInstance().getCurrentActivity(), new ImLoginChecker.Callback() {
            @Override
            public void onSuccess() {
                long now = System.currentTimeMillis();
                // lastRefreshTime starts at 0, so the first success always passes. A second
                // success within 5000 ms, for example 3000 ms later, does nothing.
                if (now - lastRefreshTime > 5000) {
                    lastRefreshTime = now;
                    try {
                        if (ZZApplication.getInstance().isLoggedIn()) {
                            ZZApplication.getInstance().logout(getCurrentActivity());
                            EventBus.getDefault().post(new LogoutEvent());
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }

            @Override
            public void onFailure() {
                methodChannel.invokeMethod("callFlutter","app://flutter.event/reLoginIm");
            }
        });
    }

    public void leaveImConversation(String convId) {
        // The conversation id is sent as the plain argument, not wrapped in JSON.
        methodChannel.invokeMethod("leaveImConversation", convId);
    }

    public void logoutIm() {
        methodChannel.invokeMethod("logout", "");

    }

    public void enterConversation(String convId) {
        methodChannel.invokeMethod("enterImConversation", convId);

    }

    /**
     * All three public chat openers funnel into openChatRoute; only openChatFromPush sets fromPush
     * and uses source "push".
     */
    public void openChat(String convId, String source) {
        openChatWithParams(convId, new HashMap<>(), source);
    }

    public void openChatWithParams(String convId, Map<String, String> params, String source) {
        openChatRoute(convId, params, false,source);
    }

    public void openChatFromPush(String convId) {
        openChatRoute(convId, new HashMap<>(), true, "push");
    }

    /**
     * params must not be null. sendMessage and orderId are added only when present, and fromPush
     * only when true. openFlutterPage reads fromPush and source back out of this JSON into the
     * container extras.
     */
    private void openChatRoute(String convId, Map<String, String> params, boolean fromPush, String source) {
        JSONObject json = new JSONObject();
        json.put("convId", convId);
        String sendMessage = params.get("sendMessage");
        String orderId = params.get("orderId");
        json.put("source", source);
        if (sendMessage != null) {
            json.put("sendMessage", sendMessage);
        }
        if (orderId != null) {
            json.put("orderId", orderId);
        }
        if (fromPush) {
            json.put("fromPush", true);
        }
        try {
            String url = "flutter://uhomes.app/chat?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            FlutterBridge.getInstance().openFlutterPage(url);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called from onStart. A conversation id cached by UhomeTransparentActivity is sent in a
     * second initApp under pushChat and then cleared, so each cached chat is opened once. Failures
     * are logged only.
     */
    private void openPendingChatFromPush() {
        try {
            if (getCurrentActivity() == null) return;
            String cachedConvId = UhomeTransparentActivity.getCachedConvId(getCurrentActivity());
            if (!TextUtils.isEmpty(cachedConvId)) {
                LogUtils.e("检测到缓存的会话ID，通过主引擎跳转: " + cachedConvId);
                String auth = buildAuthParams();
                JSONObject args = new JSONObject();
                args.put("authData", auth);
                args.put("route", "/");
                JSONObject pushChat = new JSONObject();
                pushChat.put("convId", cachedConvId);
                pushChat.put("from","push");
                args.put("pushChat", pushChat);
                methodChannel.invokeMethod("initApp", args.toString());
                UhomeTransparentActivity.clearCachedChat(getCurrentActivity());
            }
        } catch (Exception e) {
            LogUtils.e("打开缓存的聊天页面失败", e);
        }
    }

    public void openMainActivity(int position) {
        LogUtils.e("toMainActivity:" + position);
        // When ActivityGuard blocks, neither the event nor the launch happens.
        if (ActivityGuard.shouldBlock()) return;
        try {
            MainActivityEvent event = new MainActivityEvent();
            // MainActivityEvent is posted before the new Activity is started.
            EventBus.getDefault().post(event);
            Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
            // Values above 3 become 3, for example 5 gives 3; negative values pass unchanged. The
            // receiver has to read the same extra key "postion".
            position = position >= 3 ? 3 : position;
            intent.putExtra("postion", position);
            getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and reported to the analytics service instead of propagating.
            MobclickAgent.reportError(getCurrentActivity(), e);
        }
    }

    public void removePushListener(FlutterHost host) {
        // Removes only the first occurrence if the host was added more than once.
        pushListeners.remove(host);
    }

    public void notifyPushListeners(Map<String, Object> message) {
        // Each listener receives the same message map object, in registration order.
        for (int i = 0; i < pushListeners.size(); i++) {
            pushListeners.get(i).onPushMessage(message);
        }
    }

    public void addPushListener(FlutterHost host) {
        pushListeners.add(host);
    }

    public void attachActivity(Activity activity) {
        // Also rebinds weexEventModule. Passing null makes getCurrentActivity fall back to the
        // application's current Activity.
        this.currentActivity = activity;
        this.weexEventModule.bindContext(activity);
    }

    /**
     * An empty or null payload is rejected at once with INVALID_PAYLOAD. Otherwise the payload is
     * Gson-encoded, URL-encoded and sent as a callFlutter route on the main thread, with the reply
     * relayed through FlutterResultForwarder.
     */
    public void trackEvent(Map<String, Object> payload, @Nullable final MethodChannel.Result result) {
        if (payload == null || payload.isEmpty()) {
            LogUtils.e("新型埋点 Android主引擎桥接失败 payload为空");
            if (result != null) {
                result.error("INVALID_PAYLOAD", "payload is empty", null);
            }
            return;
        }
        // Used only for logging; an absent "event" key gives an empty string.
        final String event = payload.get("event") == null ? "" : String.valueOf(payload.get("event"));
        try {
            String json = (new Gson()).toJson(payload);
            String encoded = URLEncoder.encode(json, "UTF-8");
            final String route = "flutter://uhomes.event/trackCustomerEvent?json=" + encoded;
            LogUtils.v("新型埋点 Android主引擎桥接 event=" + event + ", payload=" + json);
            LogUtils.v("新型埋点 Android主引擎桥接 route=" + route);
            // Posted because channel calls must run on the platform thread; the caller's result is
            // answered later, from Dart's reply.
            new Handler(Looper.getMainLooper()).post(() -> invokeCallFlutter(event, result, route));
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("新型埋点 Android主引擎桥接编码失败 event=" + event, e);
            if (result != null) {
                result.error("ENCODE_FAILED", e.getMessage(), null);
            }
        }
    }

    private void invokeCallFlutter(String event, final MethodChannel.Result result, String route) {
        try {
            // The only place where a missing channel becomes an error reply, FLUTTER_NOT_READY,
            // instead of an exception.
            if (methodChannel == null) {
                LogUtils.e("新型埋点 Android主引擎桥接失败 channel为空 event=" + event);
                if (result != null) {
                    result.error("FLUTTER_NOT_READY", "main flutter channel is null", null);
                }
                return;
            }
            // 转发 result callback，并记录各回调结果日志
            MethodChannel.Result forwardingResult = new FlutterResultForwarder(this, event, result);
            methodChannel.invokeMethod("callFlutter", route, forwardingResult);
        } catch (Exception e) {
            // Any exception thrown while invoking is reported as BRIDGE_EXCEPTION.
            LogUtils.e("新型埋点 Android主引擎桥接异常 event=" + event, e);
            if (result != null) {
                result.error("BRIDGE_EXCEPTION", e.getMessage(), null);
            }
        }
    }
}
