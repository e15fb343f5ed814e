/*
 * Shows a web page in a bridge-enabled WebView and lets the page call native features: native
 * pages, sharing, chat, payments, mini programs, location, email and file upload. initData passes
 * the launching intent to parseIntent, which sets url, title, share data, Weex callback ids and
 * full-screen mode. initView reads those fields, so the intent must be parsed first; it then
 * configures the WebView and loads. WebPageClient and the chrome client report progress, and
 * showWebLoading, showContent and showNetworkError keep netError and the loading timer in step.
 * File uploads go from the chooser callback through a permission request, a dialog and
 * onActivityResult.
 */
package com.braredex.uhouzz.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.media.UMImage;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.Crobd;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.bean.DepositResultBean;
import com.braredex.uhouzz.model.bean.EasyPayCallbackBean;
import com.braredex.uhouzz.model.bean.GotoChatBean;
import com.braredex.uhouzz.model.bean.GroupActivityBean;
import com.braredex.uhouzz.model.bean.GuangGao;
import com.braredex.uhouzz.model.bean.OpenWebBean;
import com.braredex.uhouzz.model.bean.SendEmailBean;
import com.braredex.uhouzz.model.bean.ShareToPlatformBean;
import com.braredex.uhouzz.model.bean.UiucOpenShareBean;
import com.braredex.uhouzz.model.bean.WebJumpWxProgramBean;
import com.braredex.uhouzz.umshare.BaseShareBean;
import com.braredex.uhouzz.umshare.ShareConfigBean;
import com.braredex.uhouzz.umshare.ShareUrlUrils;
import com.braredex.uhouzz.umshare.WeexShareItem;
import com.braredex.uhouzz.umshare.WeexShareManager;
import com.braredex.uhouzz.utils.ActivityUtils;
import com.braredex.uhouzz.utils.AesCipher;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.AppCheckUtils;
import com.braredex.uhouzz.utils.AppInstallChecker;
import com.braredex.uhouzz.utils.IntentHelper;
import com.braredex.uhouzz.utils.LocationHelper;
import com.braredex.uhouzz.utils.LocationServiceChecker;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.utils.TrackUtils;
import com.braredex.uhouzz.views.ZZFrameLayout;
import com.braredex.uhouzz.views.ZZWebChromeClient;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.braredex.uhouzz.weexbase.WeexEventModule;

import events.BaseEvent;
import events.LoginSuccessEvent;
import events.WebCloseEvent;
import events.WebviewRefreshEvent;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.SimpleJSCallback;
import org.apache.weex.utils.WXViewUtils;
import org.json.JSONObject;

public class VRWebviewActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.backBtn)
    ImageButton backBtn;
    @BindView(R.id.closeBtn)
    ImageButton closeBtn;
    @BindView(R.id.rightBtn)
    ImageButton rightBtn;
    @BindView(R.id.webView)
    BridgeWebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.title)
    TextView mtitle;
    @BindView(R.id.previewBtn)
    TextView previewBtn;
    @BindView(R.id.webLoading)
    View webLoading;
    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    @BindView(R.id.videoFullscreenContainer)
    FrameLayout videoFullscreenContainer;
    @BindView(R.id.webContent)
    ZZFrameLayout webContent;

    /**
     * Set by showNetworkError and cleared by showWebLoading. While it is true, page-finished and
     * progress-100 events do not switch back to the content view, so the error view stays until a
     * retry or a new navigation starts another load.
     */
    boolean netError;
    private String title;

    /**
     * Longest time the full-screen loading overlay may stay up before hideLoadingTask removes it,
     * even if the page never reports completion.
     */
    private static final long LOADING_TIMEOUT_MS = 10 * 1000L;  // 10 seconds

    /**
     * Kept as one Runnable instance so handler.removeCallbacks can cancel exactly the task that
     * was posted; a new lambda at each call could not be removed.
     */
    private final Runnable hideLoadingTask = () -> hideWebLoading();

    /**
     * Reached only through hideLoadingTask, once the timeout runs out while the overlay is still
     * showing.
     */
    private void hideWebLoading() {
        webLoading.setVisibility(View.GONE);
    }

    /**
     * Starts as the intent's "url" extra. loadWebUrl appends query parameters to it in place, so
     * after initView it is the extended address used for cookies, loading and the share link,
     * while originalUrl keeps the value from the intent.
     */
    private String url;

    /**
     * Turns on the share button in initView. It is set when the intent carries a share_msg or an
     * ad payload, and later when getShareInfo sends a share_msg.
     */
    private boolean shareEnabled;

    /**
     * When true, initView passes the url string itself to loadDataWithBaseURL as HTML markup and
     * skips cookie sync and the added query parameters.
     */
    private boolean isHtml = false;//是否加载网页内容

    /**
     * Holds the one file-chooser request that is still waiting. Every exit path (chosen file,
     * photo, cancel, a newer request) answers it once, with null on cancel, and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Both request codes are matched in onActivityResult to route the result back to
     * filePathCallback.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 5000;// 拍照
    public static final int REQUEST_CODE_PICK_FILE = 5001;// 选择文件
    /**
     * Sent as the Referer header when WebPageClient reloads an http(s) link itself.
     */
    public String referer = "http://rentals.example";

    /**
     * Parsed from the "json" extra. It supplies the default share payload for the right button and
     * the observe_close flag checked in onDestroy.
     */
    private OpenWebBean openWebBean;
    /**
     * Used for sharing only when openWebBean is null.
     */
    public GuangGao guangGao;

    /**
     * One-shot flag set by WebPageClient when it sends a document link to the online viewer. The
     * next shouldOverrideUrlLoading call clears it and lets the WebView handle that navigation
     * itself.
     */
    boolean redirectingDoc = false;

    private Uri tempUri = null;

    /**
     * Non-null exactly while a custom view, such as full-screen video, is shown; the back key,
     * onHideCustomView and onDestroy all check it first.
     */
    private View fullscreenView;

    /**
     * Takes only "image" or "video". After camera permission is granted it decides which chooser
     * dialog appears.
     */
    private String uploadType = "image";

    /**
     * Set by parseIntent for full-screen URLs. It keeps the progress bar hidden and turns on the
     * timed loading overlay.
     */
    private boolean fullScreen = false;

    /**
     * Last config sent by getShareInfo. Its non-empty fields override the openWebBean or ad values
     * when the share button is tapped, even when it carries no share_msg.
     */
    private ShareConfigBean shareConfig;


    /**
     * Paired with fullscreenView; it tells the WebView when the custom view has gone away.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Photo target chosen by the camera option of the image chooser. onActivityResult turns it
     * into a file Uri for the page.
     */
    private File photoFile;

    /**
     * callBackId and instanceId both have to be non-blank for jsCallback to be built. jsCallback
     * answers the Weex caller from depositCallback and, when observe_close is set, from onDestroy.
     */
    private String callBackId;
    private String instanceId;
    private SimpleJSCallback jsCallback;

    /**
     * UI flags and orientation saved by showCustomView and restored by exitFullScreenVideo. The -1
     * start value is only replaced when a custom view is shown.
     */
    private int savedSystemUiVisibility;
    private int savedOrientation = -1;

    /**
     * Bound to this activity in initView and reused by the chat, scheme, phone and mini-program
     * bridge calls.
     */
    private WeexEventModule weexEventModule = new WeexEventModule();

    /**
     * Kept while the location permission request is open, so permissionSuccess can still answer
     * the page that asked.
     */
    private CallBackFunction locationCallback;

    /**
     * Creates an empty "temp_…jpg" file in the app's external files folder; createTempFile puts
     * random digits between prefix and suffix. Returns null if creation fails.
     */
    private File createImageFile() {
        File file = null;
        //选择路径
        File storageDir = getExternalFilesDir(null);
        try {
            String filename = "temp_";
            String suffix = ".jpg";
            file = File.createTempFile(filename, suffix, storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Builds the folder path under the app's external files dir, creating it and an empty .nomedia
     * file so media scanners skip its images. Failures to create either are ignored and the path
     * is still returned.
     */
    public static String getDiscoveryDir() {
        String dir = ZZApplication.getInstance().getExternalFilesDir(null)
                + "/uhouzz_descovery";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String nomedia = dir + "/.nomedia";
        File nomediaFile = new File(nomedia);
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
            }
        }

        return dir;
    }

    /**
     * getImageCacheDir creates the parent folders first. The result ends with "/", so callers
     * append a file name directly, giving "…/uhouzz_descovery/image/camera/<millis>.png".
     */
    public static String getCameraDir() {
        String dir = getImageCacheDir() + "/camera/";
        File fileDir = new File(dir);
        if (!fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        return dir;
    }


    /**
     * Creates a uniquely named jpg in the shared Pictures folder, prefixed with a
     * "yyyyMMdd_HHmmss" timestamp. Returns null if the file cannot be created.
     */
    private File createPictureFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file;
        try {
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            storageDir.mkdirs();
            file = File.createTempFile(
                    timeStamp,
                    ".jpg",
                    storageDir
            );
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Calls getDiscoveryDir first so the parent folder and its .nomedia file exist before "image"
     * is created beneath it.
     */
    public static String getImageCacheDir() {
        String dir = getDiscoveryDir() + "/image";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * An absent key gives "". Because the value is joined to a string, a key mapped to null gives
     * "null" and a number gives its text form.
     */
    private String getStringFromMap(Map<String, Object> map, String key) {
        String value = "";
        if (map.containsKey(key)) {
            value += map.get(key);
        }
        return value;
    }

    private Uri createTempUri() {
        return Uri.fromFile(createImageFile());
    }

    /**
     * Marks the chat request as coming from "H5" and forwards it. If the data cannot be parsed or
     * re-serialised, the original string is passed on unchanged.
     */
    private void goToChat(String data, CallBackFunction callback) {
        LogUtils.v("web bridge goToChat " + data);
        try {
            GotoChatBean gotoChatBean = new Gson().fromJson(data, GotoChatBean.class);
            // An empty payload makes fromJson return null, so this assignment throws; the catch
            // below then keeps the original data.
            gotoChatBean.source = "H5";
            data = new Gson().toJson(gotoChatBean);
        } catch (Exception ex) {
            LogUtils.e("parse error: " + ex.getMessage());
        }
        // Both callback styles answer the page with the result's string form, so a result that is
        // kept alive still reaches the page.
        weexEventModule.goToChat(data, new JSCallback() {
            @Override
            public void invoke(Object o) {
                callback.onCallBack(o.toString());
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                callback.onCallBack(o.toString());
            }
        });
    }

    /**
     * Does nothing when no custom view is shown. Otherwise it removes the view, tells the WebView
     * it is hidden, and restores the window flags, UI visibility and orientation saved by
     * showCustomView.
     */
    private void exitFullScreenVideo() {
        if (fullscreenView == null) {
            return;
        }
        videoFullscreenContainer.removeView(fullscreenView);
        videoFullscreenContainer.setVisibility(View.GONE);
        fullscreenView = null;
        if (customViewCallback != null) {
            // Cleared right after the call so the WebView is told at most once per custom view.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        // Restore default window state
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        setRequestedOrientation(savedOrientation);

    }

    /**
     * Returns before any setting or handler is applied while AppBootstrap.isAllAgreed is false;
     * initView still loads the page afterwards with default settings. Otherwise it configures the
     * settings, attaches both clients, and registers every bridge name the page may call.
     */
    private void initWebView() {
        if (!AppBootstrap.isAllAgreed())
            return;
        WebSettings webSettings = webView.getSettings();

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);//是否开启js
        webSettings.setSupportZoom(true);//是否支持缩放
        // Fixing text zoom at 100 keeps page text from scaling with the system font size.
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(false);//隐藏缩放控件
        webSettings.setUseWideViewPort(true);//开启自适应宽
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String userAgent = webView.getSettings().getUserAgentString();
        // The suffix is joined with no space, so the agent string ends in "…Rentals-android" stuck
        // to the previous token; pages that match this tail depend on that exact form.
        userAgent = userAgent + "Rentals-android";
        webView.getSettings().setUserAgentString(userAgent);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // WebPageClient routes navigation and reports page start, finish and errors back to the
        // loading and error views.
        webView.setWebViewClient(new WebPageClient(this, webView));
        webView.registerHandler("getStatusHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("获取状态栏高度：" + data);
                // Answers as a JSON string such as {"height": N}, with N taken from WXViewUtils
                // for this activity.
                String result = String.format("{\"height\": %s}", WXViewUtils.getStatusBarHeight(VRWebviewActivity.this));
                function.onCallBack(result);
            }
        });

        // Expects {"event_name": "...", "event_data": {...}}. Blank data, a missing name or a
        // non-object event_data return with no reply. Otherwise event_data becomes a map for
        // AppBootstrap.invokeCallback and the page gets "".
        webView.registerHandler("broadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (StringUtils2.isBlank(data))
                    return;
                try {
                    JSONObject broadcastData = new JSONObject(data);
                    String eventName = broadcastData.optString("event_name");
                    JSONObject eventData = broadcastData.optJSONObject("event_data");
                    if (StringUtils2.isBlank(eventName) || eventData == null)
                        return;
                    // Gson reads JSON numbers into a Map<String, Object> as Double, so a value of
                    // 3 arrives as 3.0.
                    Map<String, Object> map = new Gson().fromJson(eventData.toString(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    AppBootstrap.getInstance().invokeCallback(eventName, map);
                    function.onCallBack("");
                } catch (Exception ex) {
                    LogUtils.e("broadcast: " + ex.getMessage());
                }
            }
        });

        webView.registerHandler("openGlobalPickup", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callback) {
                Map<String, Object> data = new HashMap<>(10);
                // The single quotes are part of the value and are passed to the Weex page
                // unchanged.
                data.put("tabType", "'pickup'");
                data.put("showBack", true);
                WXPageActivity.openPage(mActivity, "home", data);
            }
        });

        // Opens the rent payment detail page for payrent_order_id and closes this screen.
        // Malformed JSON still closes the screen, with no detail page.
        webView.registerHandler("easyPayCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("易生支付回调：" + data);
                try {
                    EasyPayCallbackBean payCallback = new Gson().fromJson(data, EasyPayCallbackBean.class);
                    Map<String, Object> dataMap = new HashMap<>(10);
                    dataMap.put("payrent_order_id", payCallback.payrent_order_id);
                    WXPageActivity.openPage(VRWebviewActivity.this, "payRentDetail", dataMap);
                    finish();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        //跳转到微信小程序
        webView.registerHandler("jumpWeChatMiniProgramWithData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("jumpWeChatMiniProgramWithData：" + data);
                // Blank data is ignored and the page gets no reply, here and in every branch
                // below.
                if (StringUtils2.isBlank(data))
                    return;
                WebJumpWxProgramBean wxProgramBean = new Gson().fromJson(data, WebJumpWxProgramBean.class);

                IWXAPI api = ZZApplication.getInstance().wxApi;
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(VRWebviewActivity.this, getString(R.string.install_wechat), Toast.LENGTH_SHORT).show();
                } else {
                    // An installed client below this supported-API level only gets a toast, and no
                    // request is sent.
                    if (api.getWXAppSupportAPI() < 620823808) {
                        Toast.makeText(VRWebviewActivity.this, getResources().getString(R.string.update_wechat), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = wxProgramBean.userName; // 填小程序原始id
                    // The page sends the path URL-encoded, so "pages%2Findex%3Fid%3D1" becomes
                    // "pages/index?id=1" before it is passed on.
                    req.path = URLDecoder.decode(wxProgramBean.path);  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    int type = 0; // 可选打开 开发版，体验版和正式版
                    // env_version maps "trial" to 2, "develop" to 1, and anything else, including
                    // null, to 0.
                    if ("trial".equals(wxProgramBean.env_version))
                        type = 2;
                    else if ("develop".equals(wxProgramBean.env_version))
                        type = 1;
                    req.miniprogramType = type;
                    api.sendReq(req);
                }

            }
        });

        //签署回调
        webView.registerHandler("depositCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("e签宝回调：" + data);
                if (!StringUtils2.isBlank(data)) {
                    DepositResultBean depositResultBean = new Gson().fromJson(data, DepositResultBean.class);
                    if (depositResultBean != null) {
                        if (jsCallback != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("payment_order_id", depositResultBean.payment_order_id);
                            map.put("tsignCode", depositResultBean.tsignCode);
                            map.put("tsignDes", depositResultBean.tsignDes);
                            jsCallback.invoke(map);
                        } else {
                            LogUtils.v("e签宝回调：jsCallback为空");
                        }
                    }
                }
                finish();
            }
        });

        webView.registerHandler("groupActivityCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                LogUtils.v("异乡买菜超市广告回调：" + data);
                if (!StringUtils2.isBlank(data)) {
                    GroupActivityBean goodsBean = new Gson().fromJson(data, GroupActivityBean.class);
                    if (goodsBean.is_redirect == 1) {
                        //跳转落地页
                        if (goodsBean.redirect_method == 1) {
                            //组合套餐落地页
                            Map<String, Object> dataMap = new HashMap<>(10);
                            dataMap.put("combo_id", goodsBean.record_id);
                            dataMap.put("merchant_id", goodsBean.merchant_id);
                            WXPageActivity.openPage(VRWebviewActivity.this, "gbMerchantCombo", dataMap);
                        } else if (goodsBean.redirect_method == 2) {
                            //商家详情页
                            Map<String, Object> dataMap = new HashMap<>(10);
                            dataMap.put("merchant_id", goodsBean.merchant_id);
                            WXPageActivity.openPage(VRWebviewActivity.this, "gbMerchantDetails", dataMap);
                        } else if (goodsBean.redirect_method == 3) {
                            //拼团落地页
                            Map<String, Object> dataMap = new HashMap<>(10);
                            dataMap.put("theme_id", goodsBean.record_id);
                            dataMap.put("goods_category_id", goodsBean.goods_category_id);
                            WXPageActivity.openPage(VRWebviewActivity.this, "gbStoreGoods", dataMap);
                        } else if (goodsBean.redirect_method == 4 && !StringUtils2.isBlank(goodsBean.redirect_url)) {
                            //指定h5跳转
                            OpenWebBean openWebBean = new OpenWebBean();
                            openWebBean.url = goodsBean.redirect_url;
                            openWebBean.share_hide_web = 1;

                            OpenWebBean.ShareMsg shareMsg = new OpenWebBean.ShareMsg();
                            shareMsg.desc = "";
                            shareMsg.title = "我在异乡发现了一个优惠活动，快来一起参加吧~";

                            //采购小程序
                            shareMsg.path = "packagesBuying/pages/webview/webview?url=" + URLEncoder.encode(goodsBean.redirect_url);
                            shareMsg.link = goodsBean.redirect_url;
                            shareMsg.mini_app_id = "YOUR_MINI_APP_ID";

                            OpenWebBean.ShareMsg.MinAppExt minAppExt = new OpenWebBean.ShareMsg.MinAppExt();
                            minAppExt.top_image = "https://img.cdn.example/static/wxapp/groupBuying/share-logo.png";
                            shareMsg.minApp_ext = minAppExt;

                            openWebBean.share_msg = shareMsg;
                            OpenWebBean.ShareConfig shareConfig = new OpenWebBean.ShareConfig();
                            shareConfig.wework = true;
                            shareConfig.wechat = true;
                            shareConfig.wechatline = true;
                            shareConfig.qq = true;
                            shareConfig.qqzone = true;
                            shareConfig.weibo = false;
                            openWebBean.share_config = shareConfig;

                            LogUtils.v("分享数据：" + new Gson().toJson(openWebBean));
                            Intent intent = new Intent(VRWebviewActivity.this, VRWebviewActivity.class);
                            intent.putExtra("url", goodsBean.redirect_url);
                            intent.putExtra("title", "");
                            intent.putExtra("json", new Gson().toJson(openWebBean));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);


                        }
                    }
                    //套餐作用
                    if (goodsBean.goods_type == 1) {
                        Map<String, Object> dataMap = new HashMap<>(10);
                        dataMap.put("theme_id", goodsBean.theme_id);
                        dataMap.put("goods_id", goodsBean.goods_id);
                        dataMap.put("goods_category_id", goodsBean.goods_category_id);
                        WXPageActivity.openPage(VRWebviewActivity.this, "gbStoreGoods", dataMap);
                    } else if (goodsBean.goods_type == 2) {
                        Map<String, Object> dataMap = new HashMap<>(10);
                        dataMap.put("combo_id", goodsBean.combo_id);
                        dataMap.put("merchant_id", goodsBean.merchant_id);
                        WXPageActivity.openPage(VRWebviewActivity.this, "gbMerchantCombo", dataMap);
                    }

                }
            }
        });

        webView.registerHandler("uiuc_open_share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("uiuc_open_share：" + data);
                //数据解析后，使用透明页面显示
                if (!StringUtils2.isBlank(data) && mApp.isLoggedIn()) {
                    UiucOpenShareBean uiucOpenShareBean = new Gson().fromJson(data, UiucOpenShareBean.class);
                    Map<String, Object> jsParam = new HashMap<>();
                    jsParam.put("msg", new Gson().toJson(uiucOpenShareBean.msg));
                    jsParam.put("hideWeb", uiucOpenShareBean.hide_web);
                    jsParam.put("webConfig", new Gson().toJson(uiucOpenShareBean.webConfig));

                    Intent intent = new Intent(VRWebviewActivity.this, TransparentActivity.class);
                    // Same overlay script URI and "message"/"isFull" extras as the other share
                    // entry points, so the overlay reads one payload shape.
                    intent.setData(Uri.parse("http:/dist/js/shareCover.js"));
                    intent.putExtra("message", (HashMap<String, Object>) jsParam);
                    intent.putExtra("isFull", true);
                    startActivity(intent);
                }
            }
        });

        //订单支付结束后，关闭页面
        webView.registerHandler("jumpPayResult", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                callback.onCallBack("");
                if (ZZApplication.getInstance().loginCallback != null) {
                    Map<String, Object> jsParam = new HashMap<>();
                    ZZApplication.getInstance().loginCallback.invoke(jsParam);
                }
                mEventBus.post(new WebCloseEvent());
                finish();
            }
        });

        webView.registerHandler("getShareInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("getShareInfo：" + data);
                if (!StringUtils2.isBlank(data)) {
                    try {
                        shareConfig = new Gson().fromJson(data, ShareConfigBean.class);
                        if (shareConfig == null)
                            return;
                        if (shareConfig.share_msg != null) {
                            if (rightBtn != null) {
                                shareEnabled = true;
                                rightBtn.setVisibility(View.VISIBLE);
                                rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.share_btn));
                                rightBtn.setOnClickListener(VRWebviewActivity.this);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("VRWebviewActivity", "分享配置解析失败", ex);
                    }
                }
            }
        });

        webView.registerHandler("sendEmail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                LogUtils.v("sendEmail:" + data);
                if (!StringUtils2.isBlank(data)) {
                    SendEmailBean sendEmailBean = new Gson().fromJson(data, SendEmailBean.class);
                    try {
                        if (!StringUtils2.isBlank(sendEmailBean.email)) {
                            Uri uri = Uri.parse("mailto:" + sendEmailBean.email);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra(Intent.EXTRA_EMAIL, sendEmailBean.email);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(intent, "选择邮箱"));
                        }
                    } catch (Exception e) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(sendEmailBean.email);
                        ToastUtils.showShort("复制成功");
                    }
                }
            }
        });

        ZZWebChromeClient webChromeClient = new ZZWebChromeClient() {
            @Override
            public void onHideCustomView() {
                exitFullScreenVideo();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and content shows unless a main-frame error was reported.
                // Below 100 the bar shows progress, except in full-screen mode where it stays
                // hidden.
                if (progressBar != null) {
                    if (100 == newProgress) {
                        progressBar.setVisibility(View.GONE);
                        if (!netError)
                            showContent();

                        CookieManager.getInstance().getCookie(AppConfig.cookieDomain);
                    } else {
                        progressBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }


            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (mtitle != null) {
                    if (!StringUtils2.isBlank(s)) {
                        mtitle.setText(s);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                showCustomView(view, customViewCallback);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webChromeClient.setFileChooserCallback(new ZZWebChromeClient.FileChooserCallback() {
            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                LogUtils.v("打开照片");
                filePathCallback = callback;
                requestPermission(CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA_PERMISSION);
            }
        });

        webView.registerHandler("goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                VRWebviewActivity.this.finish();
            }
        });

        // These lambdas only forward to the private methods further down, which parse the payload.
        webView.registerHandler("startLocation", (data, callback) -> onStartLocation(data, callback));
        webView.registerHandler("openScheme", (data, callback) -> onOpenScheme(data, callback));
        webView.registerHandler("jumpThirdPlatform", (data, callback) -> onJumpThirdPlatform(data, callback));
        webView.registerHandler("goToChat", (data, callback) -> onGoToChat(data, callback));
        webView.registerHandler("platformInstalled", (data, callback) -> onPlatformInstalled(data, callback));

        webView.registerHandler("easyPayRefundCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.v("易生支付退款回调：" + data);
                try {
                    finish();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        webView.registerHandler("goVipPointsDetail", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction function) {
                Map<String, Object> data = new HashMap<>(10);
                WXPageActivity.openPage(VRWebviewActivity.this, "vipIntegralList", data);
            }
        });


        webView.registerHandler("checkSchoolCb", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callback) {
                Map<String, Object> data = new HashMap<>(10);
                WXPageActivity.openPage(VRWebviewActivity.this, "tcPayRentSchool", data);
            }
        });

        //vip积分中心
        webView.registerHandler("goVipPoints", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                Map<String, Object> dataMap = new HashMap<>(10);
                WXPageActivity.openPage(VRWebviewActivity.this, "vipIntegralCenter", dataMap);
            }
        });
        //vip
        webView.registerHandler("goVipIndex", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                Map<String, Object> dataMap = new HashMap<>(10);
                WXPageActivity.openPage(VRWebviewActivity.this, "vipCenter", dataMap);
            }
        });


        webView.registerHandler("uploadType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                LogUtils.v("uploadType:" + data);
                if (!StringUtils2.isBlank(data)) {
                    if ("video".equals(data))
                        uploadType = data;
                }
            }
        });

        webView.registerHandler("signIn", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                mApp.requestLoginWithRedirect(VRWebviewActivity.this, "true");
            }
        });

        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                LogUtils.v("share:" + data);
                if (!StringUtils2.isBlank(data)) {
                    Map<String, Object> map = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    HashMap<String, Object> channel = new HashMap<>();
                    if (map.containsKey("msg"))
                        channel.put("msg", new Gson().toJson(map.get("msg")));

                    if (map.containsKey("shareConfig"))
                        channel.put("shareConfig", new Gson().toJson(map.get("shareConfig")));
                    if (map.containsKey("title"))
                        channel.put("title", map.get("title"));
                    if (map.containsKey("webConfig"))
                        channel.put("webConfig", new Gson().toJson(map.get("webConfig")));

                    channel.put("hideWeb", 0);

                    Intent intent = new Intent(VRWebviewActivity.this, TransparentActivity.class);
                    intent.setData(Uri.parse("http:/dist/js/shareCover.js"));
                    intent.putExtra("message", channel);
                    intent.putExtra("isFull", true);
                    mApp.isSharing = true;
                    VRWebviewActivity.this.startActivity(intent);
                }
            }
        });


        webView.registerHandler("shareToPlatform", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                LogUtils.v("shareToPlatform:" + data);
                if (!StringUtils2.isBlank(data)) {
                    ShareToPlatformBean shareToPlatformBean = new Gson().fromJson(data, ShareToPlatformBean.class);

                    if ("wechat".equals(shareToPlatformBean.type)) {
                        if (shareToPlatformBean.message_info != null) {
                            WeexShareItem item = new WeexShareItem();
                            item.activity = VRWebviewActivity.this;
                            item.type = 1;

                            new Crobd();
                            item.miniUserName = Crobd.getR();
                            item.isApplets = true;
                            item.title = shareToPlatformBean.message_info.title;
                            if (!StringUtils2.isBlank(shareToPlatformBean.message_info.icon)) {
                                UMImage image = new UMImage(VRWebviewActivity.this, shareToPlatformBean.message_info.icon);
                                item.miniUmimage = image;
                                item.icon = shareToPlatformBean.message_info.icon;
                            }
                            item.mimiPath = shareToPlatformBean.message_info.path;
                            item.content = shareToPlatformBean.message_info.desc;
                            if (!StringUtils2.isBlank(shareToPlatformBean.message_info.link))
                                item.targetUrl = ShareUrlUrils.getUrl(shareToPlatformBean.message_info.link);
                            new WeexShareManager(item);
                        }
                    }

                }
            }
        });


        webView.registerHandler("openWallet", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, Object> map = new HashMap<>();
                WXPageActivity.openPage(VRWebviewActivity.this, "myBag", map);
            }
        });
    }

    /**
     * Expects {"type": "...", "data": {...}}. "wework" launches a mini program, "whatsapp" opens
     * data.scheme, "phone" calls data.phone, "meiqia" opens service chat, and other types do
     * nothing. A missing key throws and is only logged, and the callback is never answered.
     */
    private void jumpThirdPlatform(String data, CallBackFunction callback) {
        LogUtils.v("web bridge jumpThirdPlatform " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.getString("type");
            JSONObject dataObject = null;
            if (type.equals("wework")) {
                dataObject = jsonObject.getJSONObject("data");
                // Copied into a local so the anonymous map initialiser below can capture it. A
                // JSONException thrown inside the initialiser reaches the outer catch.
                JSONObject weworkData = dataObject;
                weexEventModule.jumpWeChatMiniProgramWithData(new HashMap<String, Object>() {
                    {
                        put("mini_app_id", weworkData.getString("mini_app_id"));
                        put("path", weworkData.getString("path"));
                        put("mini_app_type", weworkData.getInt("mini_app_type"));
                    }
                });
            } else if (type.equals("whatsapp")) {
                dataObject = jsonObject.getJSONObject("data");
                weexEventModule.openApp(dataObject.getString("scheme"));
            } else if (type.equals("phone")) {
                dataObject = jsonObject.getJSONObject("data");
                weexEventModule.call(dataObject.getString("phone"));
            } else if (type.equals("meiqia")) {
                weexEventModule.pushToServiceChat("");
            }
        } catch (Exception ex) {
            LogUtils.v("jumpThirdPlatform parse json error " + ex);
        }
    }

    /**
     * Thin forwarders used by the lambda registrations in initWebView; each passes the bridge data
     * and callback through unchanged.
     */
    private void onStartLocation(String data, CallBackFunction callback) {
        startLocation(data, callback);
    }

    private void onOpenScheme(String data, CallBackFunction callback) {
        openScheme(data, callback);
    }

    private void onJumpThirdPlatform(String data, CallBackFunction callback) {
        jumpThirdPlatform(data, callback);
    }

    private void onGoToChat(String data, CallBackFunction callback) {
        goToChat(data, callback);
    }

    private void onPlatformInstalled(String data, CallBackFunction callback) {
        checkPlatformInstalled(data, callback);
    }

    /**
     * Dismisses the chooser and opens the image picker; the chosen item returns under
     * REQUEST_CODE_PICK_FILE.
     */
    private void openAlbum(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        Intent pickCamera = new Intent(Intent.ACTION_PICK);
        pickCamera.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickCamera, REQUEST_CODE_PICK_FILE);
    }

    /**
     * Does nothing; the dialog closes itself when the button is pressed.
     */
    private static void ignoreDialog(DialogInterface arg0, int arg1) {
    }

    /**
     * showWebLoading clears netError before the reload, so the next finish event can show content
     * again.
     */
    private void onRetryClick(View view) {
        showWebLoading();
        webView.reload();
    }

    /**
     * Expects {"scheme": "..."}. Parse errors are logged, and the page gets no reply in either
     * case.
     */
    private void openScheme(String data, CallBackFunction callback) {
        LogUtils.v("web bridge openScheme " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String scheme = jsonObject.getString("scheme");
            weexEventModule.openSchema(scheme);
        } catch (Exception ex) {
            LogUtils.v("jumpThirdPlatform parse json error " + ex);
        }
    }

    @SuppressLint("DefaultLocale")
    private void checkPlatformInstalled(String data, CallBackFunction callback) {
        LogUtils.v("web bridge platformInstalled " + data);
        // Reports each package as 1 or 0; with only "com.whatsapp" present the reply is {"wework":
        // 0, "whatsapp": 1}.
        int wework = AppInstallChecker.isInstalled(this, "com.tencent.wework") ? 1 : 0;
        int whatsapp = AppInstallChecker.isInstalled(this, "com.whatsapp") ? 1 : 0;
        String result = String.format("{\"wework\": %d, \"whatsapp\": %d}", wework, whatsapp);
        callback.onCallBack(result);
    }

    private void syncCookies() {
        try {
            String cookieDomain = getCookieDomain(url);
            // The sign-in cookies go to the app's own sites only
            if (!Arrays.asList(".rentals.example", ".lifestyle.example", ".demohome.example", "." + AppConfig.cookieDomain).contains(cookieDomain))
                return;
            // The appid cookie value depends only on the app variant flag.
            String channelId = AppConfig.isDisVariant ? "2" : "12";
            String sign = new AesCipher().encode(AesCipher.getSignSource(ZZApplication.getInstance()));
            String domainStr = ";domain=" + cookieDomain + ";path=/";
            // When logged out both tokens are sent with empty values, so the site sees the names
            // present but blank.
            String accessToken = (mApp.getLoginData() != null) ? "access_token=" + mApp.getLoginData().access_token + domainStr : "access_token=" + domainStr;
            String uhouzzToken = (mApp.getLoginData() != null) ? "uhouzz_token=" + mApp.getLoginData().uhouzz_token + domainStr : "uhouzz_token=" + domainStr;
            String signStr = "Signature=" + sign + domainStr;
            String appidStr = "appid=" + channelId + domainStr;

            //添加cookie操作
            CookieManager cookieManager = CookieManager.getInstance();
            // Every cookie in the WebView store is removed, for all domains, so the four set below
            // are the only ones present before the page loads.
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookies(null);
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, accessToken);
            cookieManager.setCookie(url, signStr);
            cookieManager.setCookie(url, appidStr);
            cookieManager.setCookie(url, uhouzzToken);
            // flush writes the new cookies to storage at once, so they are in place before loadUrl
            // sends its first request.
            cookieManager.flush();
            LogUtils.v("CookieStr synced");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full photo to the given Uri, and
     * onActivityResult then reads photoFile rather than the returned intent. The grant flag is
     * added for the FileProvider Uri.
     */
    private void launchCamera(Uri outputFileUri) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(captureIntent, REQUEST_CODE_TAKE_PHOTO);
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (fullscreenView != null) {
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            return;
        }

        // Store the view and its callback for later (to kill it properly)
        fullscreenView = view;
        customViewCallback = callback;

        // Save current system UI visibility and orientation
        savedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        savedOrientation = getRequestedOrientation();

        // Remove from parent and add to fullscreen container
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        videoFullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoFullscreenContainer.setVisibility(View.VISIBLE);

        // Enter fullscreen mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * The positive button takes a photo, the negative opens the album. Back or a tap outside
     * cancels the dialog, which answers the waiting page with null so its file input is freed.
     */
    private void showImageChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.str_upload_photo)
                .setPositiveButton(R.string.str_take_photo,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                arg0.dismiss();
                                long currentTime = System.currentTimeMillis();
                                // Named by current milliseconds, e.g. "<camera dir><millis>.png",
                                // so repeated photos do not overwrite each other.
                                String fileName = VRWebviewActivity.getCameraDir() + currentTime + ".png";
                                photoFile = new File(fileName);
                                // The authority must match a FileProvider declared for the app;
                                // FileProvider.getUriForFile throws IllegalArgumentException
                                // otherwise.
                                Uri outputFileUri = FileProvider.getUriForFile(VRWebviewActivity.this, "com.braredex.uhouzzdis.fileProvider", photoFile);
                                launchCamera(outputFileUri);
                            }
                        }).setNegativeButton(getString(R.string.str_album), (arg0, arg1) -> openAlbum(arg0, arg1));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Offers only an album picker limited to videos. Cancelling the dialog answers the waiting
     * page with null, as the image chooser does.
     */
    private void showVideoChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.str_upload_photo)
                .setPositiveButton(R.string.str_album, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        Intent pickCamera = new Intent(Intent.ACTION_PICK);
                        pickCamera.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                        startActivityForResult(pickCamera, REQUEST_CODE_PICK_FILE);
                    }
                }).setNegativeButton("", (arg0, arg1) -> ignoreDialog(arg0, arg1));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Cancels any pending overlay timeout before hiding the overlay, so a late timer cannot act on
     * the shown content.
     */
    final void showContent() {
        handler.removeCallbacks(hideLoadingTask);
        webLoading.setVisibility(View.GONE);
        showData(1);
    }

    /**
     * Sets netError first so later progress or finish events do not replace the error view; its
     * retry action reloads through onRetryClick.
     */
    final void showNetworkError() {
        netError = true;
        handler.removeCallbacks(hideLoadingTask);
        webLoading.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        showNetError(0, v -> onRetryClick(v));
    }

    /**
     * Runs at each page start and each retry. It clears netError and restarts the overlay timer:
     * the old task is removed first, so only one timeout is pending and each call gives a fresh
     * LOADING_TIMEOUT_MS window. The overlay is used only in full-screen mode.
     */
    final void showWebLoading() {
        netError = false;
        showData(1);
        handler.removeCallbacks(hideLoadingTask);
        webLoading.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        // Hide loading after 10 seconds if still loading
        if (fullScreen) {
            handler.postDelayed(hideLoadingTask, LOADING_TIMEOUT_MS);
        }
    }

    @SuppressLint("DefaultLocale")
    private void startLocation(String data, CallBackFunction callback) {
        LogUtils.v("web bridge startLocation " + data);
        LogUtils.v("检查定位:" + AppConfig.latLng + ",current_cityName:" + AppConfig.currentCity.current_cityName + ",countryId:" + AppConfig.currentCity.current_countryId);
        locationCallback = callback;
        // A stored fix is used only when location services are on and AppConfig.latLng is
        // non-blank and neither of the two placeholder pairs; otherwise a new fix is sought.
        if (!LocationServiceChecker.isLocationEnabled(this) || StringUtils2.isBlank(AppConfig.latLng) || ("0.0,0.0".equals(AppConfig.latLng)
                || "4.9E-324,4.9E-324".equals(AppConfig.latLng))) {
            // With location services off, "No" answers "{}" and the other button opens system
            // location settings.
            if (!LocationServiceChecker.isLocationEnabled(this)) {
                new MaterialDialog.Builder(this)
                        .cancelable(false)
                        .content(R.string.gps_tip_txt)
                        .positiveText(R.string.setting)
                        .negativeText(R.string.str_no)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callback.onCallBack("{}");
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);// 此为设置完成后返回到获取界面
                            }
                        })
                        .show();
            } else {
                if (!checkPermissions(BaseActivity.LOCATION_PERMISSIONS)) {
                    // Stored time in milliseconds of the last refusal; 0 means never refused, so
                    // the prompt is shown at once.
                    long refuseTime = SPUtils.getInstance().getLong("refuceLocation", 0);

                    if (refuseTime <= 0) {

                        AppCheckUtils.checkWithPrompt(this, "AI", new AppCheckUtils.LocationCallback() {
                            @Override
                            public void success() {
                                LogUtils.v("去申请权限");
                                requestPermission(BaseActivity.LOCATION_PERMISSIONS, BaseActivity.REQUEST_CODE_LOCATION_PERMISSION);
                            }

                            @Override
                            public void fail() {
                                callback.onCallBack("{}");
                            }
                        });
                    } else {
                        long t = (System.currentTimeMillis() - refuseTime) / 1000;
                        // Re-prompt only after two days (172800 s). A refusal 3600 s ago gives t =
                        // 3600, so the page gets "{}" straight away.
                        if (t >= 2 * 24 * 60 * 60) {

                            AppCheckUtils.checkWithPrompt(this, "AI", new AppCheckUtils.LocationCallback() {
                                @Override
                                public void success() {
                                    requestPermission(BaseActivity.LOCATION_PERMISSIONS, BaseActivity.REQUEST_CODE_LOCATION_PERMISSION);
                                }

                                @Override
                                public void fail() {
                                    callback.onCallBack("{}");
                                }
                            });

                        } else {
                            callback.onCallBack("{}");
                        }
                    }

                } else
                    LocationHelper.requestLocation(this, callback);
            }
        } else {
            // "31.2,121.4" answers {"lat": 31.2, "lng": 121.4}. A value that does not split into
            // exactly two parts gets no reply.
            String[] ll = AppConfig.latLng.split(",");
            if (ll.length == 2) {
                String result = String.format("{\"lat\": %s, \"lng\": %s}", ll[0], ll[1]);
                callback.onCallBack(result);
            }
        }
    }

    public String getCookieDomain(String url) {
        if (!StringUtils2.isBlank(url) && url.startsWith("http")) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (!StringUtils2.isBlank(host) && host.contains(".")) {
                    String lowerHost = host.toLowerCase(Locale.US);
                    if ("lifestyle.example".equals(lowerHost) || lowerHost.endsWith(".lifestyle.example"))
                        return ".lifestyle.example";
                    int index = host.indexOf(".");
                    return host.substring(index, host.length());
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * True only when the query parameter full_screen is exactly "1"; any parse failure gives
     * false.
     */
    boolean isFullScreenUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String value = uri.getQueryParameter("full_screen");
            if ("1".equals(value))
                return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * A null intent leaves every field at its default. Each extra is read only when present, so
     * missing extras keep the field values.
     */
    public void parseIntent(Intent intent) {
        if (intent == null)
            return;
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
            // Keeps the address as given, before loadWebUrl appends its query parameters to url.
            originalUrl = url;
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("isHTML")) {
            isHtml = intent.getBooleanExtra("isHTML", false);
        }

        if (intent.hasExtra("callBackId")) {
            callBackId = intent.getStringExtra("callBackId");
        }
        if (intent.hasExtra("instanceId")) {
            instanceId = intent.getStringExtra("instanceId");
        }
        // The Weex callback exists only when both ids came in the intent.
        if (!StringUtils2.isBlank(callBackId) && !StringUtils2.isBlank(instanceId)) {
            jsCallback = new SimpleJSCallback(instanceId, callBackId);
        }
        if (intent.hasExtra("json")) {
            String openWebStr = intent.getStringExtra("json");
            if (!StringUtils2.isBlank(openWebStr)) {
                openWebBean = new Gson().fromJson(openWebStr, OpenWebBean.class);
                // A share_msg in the launch config is enough to show the share button.
                if (openWebBean.share_msg != null)
                    shareEnabled = true;
            }
        }
        if (intent.hasExtra("guangGaoJson")) {
            String guangGaoJson = intent.getStringExtra("guangGaoJson");
            if (!StringUtils2.isBlank(guangGaoJson)) {
                guangGao = new Gson().fromJson(guangGaoJson, GuangGao.class);
                // Any non-blank ad payload enables sharing, whatever it contains.
                shareEnabled = true;
            }

        }
        if (!TextUtils.isEmpty(url)) {
            // Full-screen mode comes from the full_screen flag or from a fixed set of URL
            // fragments. It hides the title bar, applies full-screen window mode, and drops the
            // content margins.
            if (isFullScreenUrl(url) || url.contains("full_screen=1")
                    || url.contains("rentals.example/advocate/home")
                    || url.contains("rentals.example/ai-home-finder/guide")
                    || url.contains("lifestyle.example/app/anniversary") || url.contains("rentals.example/landing-page/vendor/")
            ) {
                titleLayout.setVisibility(View.GONE);
                ActivityUtils.enableFullScreen(this);
                fullScreen = true;

                // The cast assumes webContent sits in a FrameLayout in activity_vr_webview.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webContent.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                webContent.setLayoutParams(layoutParams);
            }
        }
    }


    @Override
    protected int getLayoudId() {
        return R.layout.activity_vr_webview;
    }

    @Override
    public String getTitleString() {
        return null;
    }

    /**
     * The order matters. loadWebUrl rewrites url, so it must run before syncCookies and loadUrl
     * use it, and cookies are set before loadUrl so the first request carries them.
     */
    @Override
    public void initView() {
        mZZFrameLayout = webContent;
        weexEventModule.bindContext(this);

        // Shows the share button when parseIntent found share data; getShareInfo can show it later
        // too.
        if (shareEnabled) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.share_btn));
            rightBtn.setOnClickListener(this);
        }
        backBtn.setOnClickListener(this);
        // Hidden at start; WebPageClient shows it once the WebView has history to go back through.
        closeBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(this);
        if (!StringUtils2.isBlank(title)) {
            mtitle.setText(title);
        }

        showWebLoading();

        initWebView();
        if (isHtml) {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            loadWebUrl();
            syncCookies();
            webView.loadUrl(url);
        }
    }

    private String originalUrl = "";

    private void loadWebUrl() {
        HashMap<String, Object> channel = new HashMap<>();
        channel.put("source_path", url);
        if (AppBootstrap.isAllAgreed())
            TrackUtils.trackEvent(mApp, "UH_02074", channel);

        String uid = "";
        if (ZZApplication.getInstance().isLoggedIn()) {
            if (!StringUtils2.isBlank(ZZApplication.getInstance().getUserInfo().cust_id)) {
                uid = ZZApplication.getInstance().getUserInfo().cust_id;
            }
        }
        String language = AppConfig.language;
        String postParams = "";
        if (!StringUtils2.isBlank(uid)) {
            postParams = "u_user=" + uid + "&language=" + language + "&u_device=andriod&u_from=uhouzzapp";
        } else {
            postParams = "language=" + language + "&u_device=andriod&u_from=uhouzzapp";
        }
        // Chooses "&" or "?" depending on whether the url already has a query.
        if (url.contains("?"))
            url += "&" + postParams;
        else
            url += "?" + postParams;
        LogUtils.v("url=" + url);
        IntentHelper.openUrl(url);
    }

    /**
     * Extras are not re-read and setIntent is not called, so a reused instance keeps the page it
     * was started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void initData() {
        parseIntent(getIntent());
    }

    @Override
    public void onClick(View v) {
        // Back walks web history first and closes only when none is left. Close always finishes.
        // Both post WebCloseEvent before finishing.
        if (v == backBtn) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                mEventBus.post(new WebCloseEvent());
                finish();
            }
        } else if (v == rightBtn) {
            try {
                // The launch config gives the base share values, and shareConfig then overrides
                // any field it sets. A shareConfig share_hide_web of 0 counts as unset, so a base
                // value of 1 stays 1.
                if (openWebBean != null) {
                    HashMap<String, Object> jsParam = new HashMap<>();
                    jsParam.put("msg", new Gson().toJson(openWebBean.share_msg));
                    jsParam.put("hideWeb", openWebBean.share_hide_web);
                    jsParam.put("eventName", openWebBean.share_type_event_name);
                    jsParam.put("shareConfig", new Gson().toJson(openWebBean.share_config));
                    jsParam.put("eventData", new Gson().toJson(openWebBean.web_event_data));
                    jsParam.put("webConfig", new Gson().toJson(openWebBean.web_config));
                    if (shareConfig != null) {
                        if (shareConfig.share_msg != null)
                            jsParam.put("msg", new Gson().toJson(shareConfig.share_msg));
                        if (shareConfig.share_hide_web != 0)
                            jsParam.put("hideWeb", shareConfig.share_hide_web);
                        if (!StringUtils2.isBlank(shareConfig.share_type_event_name))
                            jsParam.put("eventName", shareConfig.share_type_event_name);
                        if (shareConfig.share_config != null)
                            jsParam.put("shareConfig", new Gson().toJson(shareConfig.share_config));
                        if (shareConfig.web_event_data != null)
                            jsParam.put("eventData", new Gson().toJson(shareConfig.web_event_data));
                        if (shareConfig.web_config != null)
                            jsParam.put("webConfig", new Gson().toJson(shareConfig.web_config));
                    }
                    Intent intent = new Intent(VRWebviewActivity.this, TransparentActivity.class);
                    intent.setData(Uri.parse("http:/dist/js/shareCover.js"));
                    intent.putExtra("message", jsParam);
                    intent.putExtra("isFull", true);
                    startActivity(intent);
                } else if (guangGao != null) {
                    BaseShareBean data = new BaseShareBean();
                    data.title = AppConfig.isDisVariant ? getString(R.string.app_name_dis) : getString(R.string.app_name);
                    if (!StringUtils2.isBlank(title))
                        data.title = title;
                    data.desc = AppConfig.isDisVariant ? getString(R.string.app_name_dis) : getString(R.string.app_name);
                    if (!StringUtils2.isBlank(guangGao.remark))
                        data.desc = guangGao.remark;
                    // url already holds the query parameters appended by loadWebUrl, so the shared
                    // link includes them.
                    data.link = url;
                    if (!StringUtils2.isBlank(guangGao.icon_pic))
                        data.icon = guangGao.icon_pic;

                    BaseShareBean.MinAppExt minAppExt = new BaseShareBean.MinAppExt();
                    minAppExt.top_image = guangGao.adpicture;

                    data.minApp_ext = minAppExt;

                    String guangData = guangGao.data;
                    // Mini-program path and id come from the ad's JSON data; malformed data is
                    // ignored and the defaults stay.
                    if (guangData != null && !TextUtils.isEmpty(guangData)) {
                        try {
                            GuangGao.GuangGaoData ggData = new Gson().fromJson(guangGao.data, GuangGao.GuangGaoData.class);
                            if (ggData != null) {
                                if (!StringUtils2.isBlank(ggData.path))
                                    data.path = ggData.path;
                                if (!StringUtils2.isBlank(ggData.mini_app_id))
                                    data.mini_app_id = ggData.mini_app_id;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (shareConfig != null && shareConfig.share_msg != null) {
                        if (!StringUtils2.isBlank(shareConfig.share_msg.title))
                            data.title = shareConfig.share_msg.title;
                        if (!StringUtils2.isBlank(shareConfig.share_msg.desc))
                            data.desc = shareConfig.share_msg.desc;
                        if (!StringUtils2.isBlank(shareConfig.share_msg.link))
                            data.link = shareConfig.share_msg.link;
                        if (!StringUtils2.isBlank(shareConfig.share_msg.icon))
                            data.icon = shareConfig.share_msg.icon;
                        if (!StringUtils2.isBlank(shareConfig.share_msg.path))
                            data.path = shareConfig.share_msg.path;
                        if (!StringUtils2.isBlank(shareConfig.share_msg.mini_app_id))
                            data.mini_app_id = shareConfig.share_msg.mini_app_id;
                        // minAppExt is the same object already set on data, so changing it here
                        // changes the payload.
                        if (shareConfig.share_msg.minApp_ext != null && !StringUtils2.isBlank(shareConfig.share_msg.minApp_ext.top_image))
                            minAppExt.top_image = shareConfig.share_msg.minApp_ext.top_image;
                    }
                    Map<String, Object> shareMap = new HashMap<>();
                    // The ad share offers only the "wework" channel.
                    shareMap.put("wework", true);

                    HashMap<String, Object> jsParam = new HashMap<>();
                    jsParam.put("msg", new Gson().toJson(data));
                    jsParam.put("shareConfig", new Gson().toJson(shareMap));

                    Intent intent = new Intent(VRWebviewActivity.this, TransparentActivity.class);
                    intent.setData(Uri.parse("http:/dist/js/shareCover.js"));
                    intent.putExtra("message", jsParam);
                    intent.putExtra("isFull", true);
                    startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (v == closeBtn) {
            mEventBus.post(new WebCloseEvent());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Restores window flags and orientation before the activity goes away.
        if (fullscreenView != null) {
            exitFullScreenVideo();
        }
        // When the launch config asks to watch for closing, the Weex caller gets an empty map as
        // its close signal.
        if (jsCallback != null && openWebBean != null && openWebBean.observe_close) {
            Map<String, Object> resultMap = new HashMap<>();
            jsCallback.invoke(resultMap);
        }
        if (webView != null) {
            // Loads a blank page and clears history before detaching, so the WebView is removed
            // from its parent before destroy is called.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(BaseEvent event) {
        // A login success re-syncs cookies before reloading so the new page request carries the
        // fresh tokens.
        if (event instanceof WebviewRefreshEvent) {
            webView.reload();
        } else if (event instanceof LoginSuccessEvent) {
            syncCookies();
            webView.reload();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel answers any waiting page with null and stops. A cancel with nothing waiting
        // falls through, but the RESULT_OK branch below then skips it.
        if (resultCode == RESULT_CANCELED) {
            LogUtils.v("取消拍照");
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO: {

                    // The page gets a file Uri for photoFile, not the FileProvider Uri the camera
                    // wrote to.
                    Uri outputFileUri = Uri.fromFile(photoFile);
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{outputFileUri});
                        filePathCallback = null;
                    }
                    break;
                }
                case REQUEST_CODE_PICK_FILE: {
                    if (filePathCallback == null) {
                        LogUtils.v("mUploadMsgs == null");
                        return;
                    } else {
                        LogUtils.v("选择相册：" + data.getData().toString());
                        // parseResult turns the picker's result intent into the Uri array the
                        // WebView expects.
                        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                        filePathCallback = null;
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It leaves full-screen video first, then walks web history, and
        // only then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreenView != null) {
                exitFullScreenVideo();
            } else {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    mEventBus.post(new WebCloseEvent());
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Camera permission continues the file chooser flow started by the chrome client, and
        // location permission resumes startLocation with the stored callback.
        if (requestCode == BaseActivity.REQUEST_CODE_CAMERA_PERMISSION) {
            if (uploadType.equals("image"))
                showImageChooser();
            else
                showVideoChooser();
        } else if (requestCode == BaseActivity.REQUEST_CODE_LOCATION_PERMISSION) {
            LocationHelper.requestLocation(this, locationCallback);
        }
    }

    @Override
    public void firstRequest(int requestCode) {
    }
}
