/*
 * MainActivity is the app's bottom-tab home screen. In onCreate it builds one of two four-page,
 * non-swipeable ViewPager tab sets, chosen by AppConfig.isUhouzzVariant. initData and onNewIntent
 * route incoming extras: ad links, nested intents, weexUri deep links and a tab position. initView
 * starts the background API calls and registers the broadcast receivers. An AI entry button shows
 * a promotional bubble, driven by boolean flags that the network response, local broadcasts,
 * onPause and onResume share. Event-bus events update login state, unread counts and the home
 * icon. Almost everything is skipped until AppBootstrap.isAllAgreed() is true.
 */
package com.braredex.uhouzz.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.meiqia.core.bean.MQMessage;

import butterknife.BindView;

import com.meiqia.core.callback.OnGetMessageListCallback;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evnora.activity.ShortVideoMain2Activity;
import com.evnora.activity.ShortVideoPublishActivity;
import com.evnora.event.UploadBeginEvent;
import com.evnora.utils.ShortVideoPublishUtils;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.dialog.AliBindAuthDialog;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.flutter.FlutterEventListener;
import com.braredex.uhouzz.fragments.HomeFragment;
import com.braredex.uhouzz.fragments.MeFragment;
import com.braredex.uhouzz.fragments.MessageFragment;
import com.braredex.uhouzz.fragments.ShortVideoHomeFragment;
import com.braredex.uhouzz.fragments.UhomesHomeFragment;
import com.braredex.uhouzz.fragments.WeexEventFragment;
import com.braredex.uhouzz.fragments.WishListFragment;
import com.braredex.uhouzz.https.HttpClientHelper;
import com.braredex.uhouzz.model.AppViewModel;
import com.braredex.uhouzz.model.BargainInfroResult;
import com.braredex.uhouzz.model.CheckAliAuthResult;
import com.braredex.uhouzz.model.CheckDeviceIntentResult;
import com.braredex.uhouzz.model.UserBaseInfor;
import com.braredex.uhouzz.model.bean.CalendarBean;
import com.braredex.uhouzz.model.bean.GuangGao;
import com.braredex.uhouzz.model.bean.HomeIndex;
import com.braredex.uhouzz.model.bean.UserBaseInforBean;
import com.braredex.uhouzz.receiver.CustomReceiver;
import com.braredex.uhouzz.receiver.MQReceiver;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.utils.ActivityStack;
import com.braredex.uhouzz.utils.ActivityUtils;
import com.braredex.uhouzz.utils.AdClickHandler;
import com.braredex.uhouzz.utils.ApiParamsBuilder;
import com.braredex.uhouzz.utils.AliBindHelper;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.AppUpdater;
import com.braredex.uhouzz.utils.DelayedInitHelper;
import com.braredex.uhouzz.utils.IntentHelper;
import com.braredex.uhouzz.utils.ReportUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.utils.TouchHelper;
import com.braredex.uhouzz.views.MyViewPager;
import com.braredex.uhouzz.views.UhomesPagerAdapter;
import com.braredex.uhouzz.weexbase.WXPageActivity;

import events.BaseEvent;
import events.BindEmailEvent;
import events.BindMobileEvent;
import events.ChangeIconEvent;
import events.HomeTabEvent;
import events.JsCallbackEvent;
import events.LoginSuccessEvent;
import events.PushMessageEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.appfram.storage.IWXStorageAdapter;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.SimpleJSCallback;
import org.json.JSONObject;

/**
 * The activity is itself the click and touch listener for every tab view and the AI button. It is
 * also the FlutterEventListener that onCreate hands to FlutterBridge.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, FlutterEventListener {

    @BindView(R.id.ll_uhouzz_page)
    LinearLayout llUhouzzPage;
    @BindView(R.id.iv_ai_logo)
    ImageView ivAiLogo;
    @BindView(R.id.ll_uhomes_page)
    LinearLayout llUhomesPage;
    @BindView(R.id.ai_bubble_container)
    LinearLayout aiBubbleContainer;
    @BindView(R.id.tv_ai_bubble_text)
    TextView tvAiBubbleText;
    @BindView(R.id.iv_ai_bubble_close)
    ImageView ivAiBubbleClose;
    @BindView(R.id.ai_button_container)
    RelativeLayout rlAIContainer;
    @BindView(R.id.rl_close_bargain)
    RelativeLayout rlCloseBargain;
    @BindView(R.id.tv_bargain_title)
    TextView tvBargainTitle;
    @BindView(R.id.tv_bargain_content)
    TextView tvBargainContent;
    @BindView(R.id.ll_bargain)
    LinearLayout llBargain;
    @BindView(R.id.tv_use)
    TextView tvUse;
    @BindView(R.id.fr_msghome)
    RelativeLayout frMsghome;

    /**
     * Set by whichever tab setup runs; only one of the two runs per instance, so it always belongs
     * to the visible pager.
     */
    private UhomesPagerAdapter pagerAdapter;//底部 tab 页适配器
    /**
     * The order of this list fixes the page indexes of the Uhomes pager: home 0, life 1, message
     * 2, me 3.
     */
    private List<Fragment> uhomesFragments = new ArrayList<Fragment>();//Uhomes的fragment
    /**
     * The order of this list fixes the page indexes of the Uhouzz pager: home 0, message 1, wish
     * list 2, me 3.
     */
    private List<Fragment> uhouzzFragments = new ArrayList<Fragment>();//Uhouzz的Fragments
    private final static boolean ENABLED_FLAG = (true);
    /**
     * Last deep link read from the weexUri extra; webSchema travels with it into
     * IntentHelper.openUri.
     */
    private String weexUri = "";
    private String webSchema = "";
    /**
     * Index 0 to 3 of the selected page. switchTabChoosed mirrors it into mApp.tabIndex, and
     * onDestroy saves it as "currentposition".
     */
    private int tabIndex = 0;
    private static final int DEFAULT_TAB_INDEX = 0;
    /**
     * Kept from the latest JsCallbackEvent; every unread-count answer, including empty ones, is
     * sent through it.
     */
    private SimpleJSCallback unreadCountCallback;
    /**
     * Supplied by ChangeIconEvent and invoked with an empty map when the highlighted home tab is
     * tapped again.
     */
    private JSCallback changeIconCallback;
    /**
     * True while the home tab shows the highlighted icon; only a tap on the home tab while
     * tabIndex is 0 clears it.
     */
    private boolean homeIconHighlighted = false;
    /**
     * Public and created by whichever tab setup runs; the click handlers null-check it before
     * calling onHiddenChanged.
     */
    public MessageFragment messageFragment;
    private UhomesHomeFragment uhomesHomeFragment;
    private HomeFragment uhouzzHomeFragment;//homeFragment
    private WishListFragment wishListFragment;//愿望单
    AppViewModel appViewModel;
    /**
     * Schedules the reset of exitPending for the double-back exit; onDestroy cancels it and sets
     * it to null.
     */
    private Timer exitTimer = new Timer();//点击两次返回退出
    /**
     * Read only by the tab setup methods; when it holds a HomeIndex, its index replaces tabIndex
     * before the first page is selected.
     */
    private Object indexParam;//HomeIndex 参数
    private CustomReceiver customReceiver;
    private MQReceiver mqReceiver;
    private boolean exitPending = false;

    private boolean identityFromIntent = false;//是否通过intent设置了身份

    // AI气泡
    private String bubbleText;
    /**
     * Holds the simulateMessage passed to showAiBubble, not a URL; onBubbleTextClicked prefers it
     * over the visible text.
     */
    private String bubbleLink;
    /**
     * Command and its params from the last bubble response; openAiChat forwards them only when it
     * opens a new session.
     */
    private String bubbleCommand;
    private String simulateMessage;
    private Map<String, Object> commandParams;
    /**
     * True only when the picked bubble text is non-empty; scheduleBubbleShow and showPendingBubble
     * do nothing while it is false.
     */
    private boolean bubbleCached = false;
    private boolean bubbleExists = false;
    /**
     * City id from the bubble response, used only as a field of the tracking events.
     */
    private int bubbleCityId = 0;
    /**
     * Only ever set to true in this class, so once an AI launch has happened, the onPause and
     * onResume guards depend on aiLaunchConfirmed alone.
     */
    private boolean aiLaunchPending = false;   // 已从气泡或按钮打开 AI
    private boolean aiLaunchConfirmed = false; // AI气泡相关跳转后需确认回来
    private boolean bubbleShown = false;       // 当前会话是否已展示过
    private boolean resumedOnce = false;    // 是否已经 onResume 过
    private boolean bubblePending = false;  // 请求成功后等待展示
    private boolean weexDialogClosed = false; // homeMaskClosed 发生标记，避免重复刷新
    private boolean refreshOnResume = false;  // 8s 内离开后回来需重新请求并展示
    private boolean showBubbleImmediately = false; // 请求完成后立即展示

    private JSCallback pendingJsCallback = null;
    /**
     * Created lazily by scheduleBubbleShow. Its queue is cleared before every schedule and
     * refresh, so queued bubble work does not outlive a new request.
     */
    private Handler bubbleHandler = null;
    private String adLink = "";
    /**
     * Nested intent taken from the "trueIntent" extra and launched through startNestedIntent.
     */
    private Intent trueIntent;
    /**
     * APK path read from SPUtils in initView; when it is not blank, installation starts at once.
     */
    private String updateApkPath;
    private CalendarBean calendarBean;

    @Override
    public void firstRequest(int loadType) {

    }

    /**
     * Runs DelayedInitHelper five seconds after initView calls this, keeping that work off the
     * first frames of the home screen.
     */
    @Override
    public void onDelayedInit() {
        // The no-argument Handler uses the looper of the calling thread, so the runnable runs on
        // the thread that called onDelayedInit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DelayedInitHelper.run();
            }
        },5000);
    }

    @BindView(R.id.uhouzzBottomTab)
    LinearLayout uhouzzBottomTab;

    @BindView(R.id.rlUhouzzHome)
    RelativeLayout rlUhouzzHome;
    @BindView(R.id.tabWishList)
    LinearLayout tabWishList;
    @BindView(R.id.tabCustomer)
    LinearLayout tabCustomer;
    @BindView(R.id.tabUhouzzMeLayout)
    LinearLayout tabUhouzzMeLayout;
    /**
     * Uhouzz bar views are above this line and Uhomes bar views below; only the bar of the active
     * variant gets listeners in onCreate.
     */
    @BindView(R.id.rlUhouzzTabHomeUn)
    LinearLayout rlUhouzzTabHomeUn;
    @BindView(R.id.tabLifeLayout)
    RelativeLayout tabLifeLayout;
    @BindView(R.id.tabVideoLayout)
    RelativeLayout tabVideoLayout;
    @BindView(R.id.tabMsgHomeLayout)
    RelativeLayout tabMsgHomeLayout;
    @BindView(R.id.tabUhomesMeLayout)
    RelativeLayout tabUhomesMeLayout;
    @BindView(R.id.tabPublishLayout)
    RelativeLayout tabPublishLayout;
    @BindView(R.id.tabAI)
    RelativeLayout tabAI;
    @BindView(R.id.tabUhomesHomeUn)
    ImageView tabUhomesHomeUn;
    @BindView(R.id.rlUhomesTabHomeUn)
    RelativeLayout rlUhomesTabHomeUn;
    @BindView(R.id.tabMsgHomeTag)
    TextView tabMsgHomeTag;
    @BindView(R.id.tabMsgHomeTag1)
    TextView tabMsgHomeTag1;
    @BindView(R.id.tabUhomesHome)
    ImageView tabUhomesHome;
    @BindView(R.id.uhouzzViewPager)
    MyViewPager uhouzzViewPager;
    @BindView(R.id.tabUhouzzHomeUn)
    ImageView tabUhouzzHomeUn;
    @BindView(R.id.uhomesViewPager)
    MyViewPager uhomesViewPager;

    /**
     * Launches an intent that came in as an extra. Before launching, it removes any URI permission
     * grants the intent carries. If the intent resolves to an activity of this package that is not
     * exported, it is not started. If that activity's info cannot be read, it is also not started.
     * Intents that resolve elsewhere, or to nothing, go straight to startActivity.
     */
    private void startNestedIntent(Intent nested) {
        if (nested == null) {
            return;
        }
        // Clearing all four grant flags means the launched activity gets no read, write,
        // persistable or prefix URI access through this launch.
        nested.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // A null component means nothing resolved; the package check is then skipped and
        // startActivity below handles it.
        ComponentName component = nested.resolveActivity(getPackageManager());
        if (component != null && getPackageName().equals(component.getPackageName())) {
            try {
                ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
                if (!info.exported) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
        }
        // Reached for exported activities of this package and for every activity of other
        // packages.
        startActivity(nested);
    }

    /**
     * Both the handler and the runnable are created lazily in scheduleBubbleAutoHide, so either
     * can still be null here.
     */
    private void cancelAutoHide() {
        if (autoHideHandler != null && autoHideRunnable != null) {
            autoHideHandler.removeCallbacks(autoHideRunnable);
        }
    }

    /**
     * Asks the server whether an Alipay binding exists. A successful reply with status true opens
     * the "alipayPaySchool" Weex page. Status false shows AliBindAuthDialog, whose confirm starts
     * AliBindHelper authorisation. Any non-zero error_code does nothing.
     */
    private void checkAliAuth() {
        Map<String, String> temp = new HashMap<>(10);
        RxErrorHandler errorHandler = RxErrorHandler
                .builder().with(this)
                .responseErrorListener(new ApiErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        super.handleResponseError(context, t);
                    }
                }).build();
        ApiClient apiClient = new ApiClient();
        // bindToLifecycle ties the subscription to this activity, so the reply is dropped once the
        // activity's lifecycle ends it.
        apiClient.userApi.checkAliAuth(temp)
                .compose(MainActivity.this.compose(MainActivity.this.bindToLifecycle()))
                .subscribe(new ErrorHandleSubscriber<CheckAliAuthResult>(errorHandler) {
                    @Override
                    public void onNext(CheckAliAuthResult respone) {
                        if (respone.error_code == 0) {
                            if (respone.data.status) {//有支付宝绑定
                                final Map<String, Object> map = new HashMap<>(10);
                                WXPageActivity.openPage(MainActivity.this, "alipayPaySchool", map);
                            } else {
                                Dialog dialog = new AliBindAuthDialog(MainActivity.this, new AliBindAuthDialog.AliBindAuthCallback() {
                                    @Override
                                    public void confirm() {
                                        AliBindHelper helper = new AliBindHelper(MainActivity.this);
                                        helper.startAuth(mActivity);
                                    }
                                });
                                dialog.show();
                                // The background is set after show() so that it applies to the
                                // window the dialog has just shown.
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }
                        }
                    }
                });
    }

    /**
     * Reads the saved home search data from Weex storage to get city_id and school_id for the
     * bubble request. The storage callback and a 300 ms timeout race, and whichever comes first
     * requests the bubble. A missing adapter, a failed read, malformed JSON or the timeout all
     * request with 0 and 0.
     */
    private void checkDeviceIntentFromStorage() {
        LogUtils.v("AI气泡 checkDeviceIntent");
        IWXStorageAdapter storage = WXSDKEngine.getIWXStorageAdapter();
        // Without a storage adapter there is nothing to wait for, so the request goes out at once
        // with zero ids.
        if (storage == null) {
            requestBubbleData(0, 0);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The AtomicBoolean lets exactly one side, the timeout or the storage reply, go on; the
        // loser's compareAndSet fails and it returns.
        AtomicBoolean replied = new AtomicBoolean(false);
        handler.postDelayed(() -> fallbackBubbleRequest(replied), 300L);
        storage.getItem("homeSearchDataV2", new IWXStorageAdapter.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> result) {
                // Losing the race means fallbackBubbleRequest has already sent the request with
                // zero ids.
                if (!replied.compareAndSet(false, true)) {
                    return;
                }
                // This handler is new for this call, so clearing its queue only cancels the
                // pending 300 ms fallback.
                handler.removeCallbacksAndMessages(null);
                int cityId = 0;
                int schoolId = 0;
                // A null result map, a non-"success" result or unparsable data all leave both ids
                // at 0, because every failure here is swallowed.
                try {
                    if ("success".equals(result.get("result")) && result.get("data") != null) {
                        JSONObject json = new JSONObject(result.get("data").toString());
                        cityId = json.optInt("city_id", 0);
                        schoolId = json.optInt("school_id", 0);
                    }
                } catch (Exception ignored) {
                }
                int finalCityId = cityId;
                int finalSchoolId = schoolId;
                // The request is posted back to the main-looper handler, because the storage
                // callback thread is not guaranteed to be the main thread.
                handler.post(() -> retryBubbleRequest(finalCityId, finalSchoolId));
            }

            private void retryBubbleRequest(int cityId, int schoolId) {
                requestBubbleData(cityId, schoolId);
            }
        });
    }

    /**
     * Fetches the bubble content for a city and school, with 0 meaning unknown. It caches the
     * text, simulate message, command, params, exists flag and city id in fields, then hands over
     * to scheduleBubbleShow. The call runs on the io scheduler with results observed on the main
     * thread. It is not composed with bindToLifecycle.
     */
    private void requestBubbleData(int cityId, int schoolId) {
        LogUtils.v("AI气泡 请求 checkDeviceIntent cityId=" + cityId + ", schoolId=" + schoolId);
        Map<String, String> params = new HashMap<>();
        params.put("city_id", String.valueOf(cityId));
        params.put("school_id", String.valueOf(schoolId));
        RxErrorHandler errorHandler = RxErrorHandler
                .builder().with(ZZApplication.getInstance().getApplicationContext())
                .responseErrorListener(new ApiErrorListener())
                .build();
        ApiClient apiClient = new ApiClient();
        apiClient.favourableApi
                .checkDeviceIntent(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<CheckDeviceIntentResult>(errorHandler) {
                    @Override
                    public void onNext(CheckDeviceIntentResult checkDeviceIntentResult) {
                        LogUtils.v("AI气泡 接口返回 " + new Gson().toJson(checkDeviceIntentResult));
                        // error_code must be 0, data present and show_ad_entry true; otherwise
                        // every cached bubble field keeps its earlier value.
                        if (checkDeviceIntentResult.error_code != 0 || checkDeviceIntentResult.data == null
                                || !checkDeviceIntentResult.data.show_ad_entry) {
                            LogUtils.v("AI气泡 不展示：error_code/data/show_ad_entry 条件未满足");
                            return;
                        }
                        // pickBubbleText never returns null, which the isEmpty check below relies
                        // on.
                        bubbleText = pickBubbleText(checkDeviceIntentResult.data);
                        // Stored as "" instead of null, so onBubbleTextClicked can call isEmpty on
                        // it safely once showAiBubble copies it into bubbleLink.
                        simulateMessage = checkDeviceIntentResult.data.simulate_message != null
                                ? checkDeviceIntentResult.data.simulate_message : "";
                        bubbleCommand = checkDeviceIntentResult.data.command;
                        // When the response has no command_params, commandParams keeps the map
                        // from an earlier response.
                        if (checkDeviceIntentResult.data.command_params != null) {
                            commandParams = new HashMap<>();
                            commandParams.put("house_id", checkDeviceIntentResult.data.command_params.house_id);
                            commandParams.put("city_id", checkDeviceIntentResult.data.command_params.city_id);
                            commandParams.put("city_name", checkDeviceIntentResult.data.command_params.city_name);
                            commandParams.put("school_id", checkDeviceIntentResult.data.command_params.school_id);
                            commandParams.put("locale", checkDeviceIntentResult.data.command_params.locale);
                            commandParams.put("special_tag", checkDeviceIntentResult.data.command_params.special_tag);
                        }
                        // An empty text leaves bubbleCached false, which makes scheduleBubbleShow
                        // and showPendingBubble refuse to show anything.
                        bubbleCached = !bubbleText.isEmpty();
                        bubbleExists = checkDeviceIntentResult.data.exists;
                        bubbleCityId = checkDeviceIntentResult.data.city_id;
                        if (bubbleCached) {
                            scheduleBubbleShow();
                        } else {
                            LogUtils.v("AI气泡 不展示：bubble_text.short 为空");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        LogUtils.v("AI气泡 请求失败 " + Log.getStackTraceString(t));
                    }
                });
    }

    /**
     * Loads the bargain or coupon banner. It shows only when error_code is 0, data is present, and
     * both title and describe are non-blank. Every other outcome hides it. Close hides the banner;
     * use opens the "myCoupon" Weex page and then hides it.
     */
    private void loadBargainInfo() {
        Map<String, String> temp = new HashMap<>(10);
        RxErrorHandler errorHandler = RxErrorHandler
                .builder().with(mApp)
                .responseErrorListener(new ApiErrorListener())
                .build();
        ApiClient apiClient = new ApiClient();
        apiClient.favourableApi.getMyCoupon(temp)
                .compose(MainActivity.this.compose(MainActivity.this.bindToLifecycle()))
                .subscribe(new ErrorHandleSubscriber<BargainInfroResult>(errorHandler) {
                    @Override
                    public void onNext(BargainInfroResult respone) {
                        LogUtils.v("获取砍价信息：" + new Gson().toJson(respone));
                        if (respone.error_code == 0) {
                            if (respone.data != null) {
                                // For example, a blank describe with a title present still hides
                                // the banner.
                                if (StringUtils2.isBlank(respone.data.title) || StringUtils2.isBlank(respone.data.describe)) {
                                    llBargain.setVisibility(View.GONE);
                                } else {
                                    llBargain.setVisibility(View.VISIBLE);
                                    tvBargainTitle.setText(respone.data.title);
                                    tvBargainContent.setText(respone.data.describe);
                                    // The listeners are attached again on every successful load;
                                    // each assignment replaces the previous one.
                                    rlCloseBargain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            llBargain.setVisibility(View.GONE);
                                        }
                                    });
                                    tvUse.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> map = new HashMap<>();
                                            WXPageActivity.openPage(mActivity, "myCoupon", map);
                                            llBargain.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                llBargain.setVisibility(View.GONE);
                            }
                        } else {
                            llBargain.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Chooses the bubble text. One non-empty entry of promo_bubble_texts is picked at random. If
     * there is none, bubble_text is used as a String, or the "short" entry if it is a Map.
     * Anything else yields "". The result is never null.
     */
    private String pickBubbleText(CheckDeviceIntentResult.DataEntity data) {
        // 有非空的 promo_bubble_texts 时随机取一条，否则用 bubble_text（String，或 Map 中的 short）
        List<String> texts = data.promo_bubble_texts;
        if (texts != null && !texts.isEmpty()) {
            List<String> nonEmpty = new ArrayList<>();
            for (String item : texts) {
                if (item != null && !item.isEmpty()) {
                    nonEmpty.add(item);
                }
            }
            if (!nonEmpty.isEmpty()) {
                // Math.random() is below 1, so idx lies from 0 to size-1. For ["a", "", null, "b"]
                // the list is ["a","b"], and random 0.7 gives idx 1, which is "b".
                int idx = (int) (Math.random() * nonEmpty.size());
                return nonEmpty.get(idx);
            }
        }
        // Reached when the list is null, empty or holds only null and empty strings.
        Object bt = data.bubble_text;
        if (bt instanceof String) {
            return (String) bt;
        }
        if (bt instanceof Map) {
            Object shortVal = ((Map<?, ?>) bt).get("short");
            return shortVal != null ? shortVal.toString() : "";
        }
        return "";
    }

    /**
     * Refreshes just the real-name certification part of the cached user. A non-null
     * real_name_certified_info is written into the UserBaseInforBean from ZZApplication and stored
     * back with setUserInfo. A success code with null data shows the server message as a toast.
     */
    private void syncRealNameCertified() {
        Map<String, Object> temp = new HashMap<>(10);
        temp.put("data_type", "realNameCertified");
        RxErrorHandler errorHandler = RxErrorHandler
                .builder().with(ZZApplication.getInstance().getApplicationContext())
                .responseErrorListener(new ApiErrorListener())
                .build();
        ApiClient apiClient = new ApiClient();
        apiClient.userApi.getUserBaseInfo(temp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<UserBaseInfor>(errorHandler) {
                    @Override
                    public void onNext(UserBaseInfor respone) {
                        if (respone.error_code == 0) {
                            if (respone.data != null) {
                                if (respone.data.real_name_certified_info != null) {
                                    // Reads the cached user, replaces one field and stores it
                                    // back, so the other cached fields keep their values.
                                    UserBaseInforBean userbaseInfor = ZZApplication.getInstance().getUserInfo();
                                    userbaseInfor.real_name_certified_info = respone.data.real_name_certified_info;
                                    ZZApplication.getInstance().setUserInfo(userbaseInfor);
                                }
                            } else {
                                ToastUtils.showShort(respone.message);
                            }
                        }
                    }
                });
    }

    /**
     * Fades the bubble out over 200 ms and then sets it to GONE. The auto-hide timer and any
     * running animation are cancelled first, so a pending show or hide cannot fight the fade. Only
     * a dismissal by the user passes true. Pause and auto-hide pass false so that refreshOnResume
     * survives.
     */
    private void hideAiBubble(boolean clearRefreshFlag) {
        if (clearRefreshFlag) {
            refreshOnResume = false;
        }
        cancelAutoHide();
        // Cancelling first stops an unfinished fade-in or fade-out from running its end action
        // after this one starts.
        aiBubbleContainer.animate().cancel();
        aiBubbleContainer.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> hideBubbleView())
                .start();
    }

    private void uploadChannel() {
        requestUploadChannel();
    }

    /**
     * Only for a logged-in user, redirects by AppConfig.identityType. Types 3 and 4 open
     * CooperationActivity, 5 opens LiveMainActivity, and each of these finishes this activity.
     * Type 1 and any other value stay here.
     */
    private void routeByIdentity() {
        LogUtils.v("IDENTITY_FLAG=" + AppConfig.identityType);
        if (ZZApplication.getInstance().isLoggedIn()) {
            // A true identity extra from initData overrides the stored type, which keeps the user
            // on this screen.
            if (identityFromIntent) AppConfig.identityType = 1;
            int flag = AppConfig.identityType;
            if (flag == 1) {
                // do nothing
            } else if (flag == 3) {
                startActivity(new Intent(MainActivity.this, CooperationActivity.class));
                finish();
            } else if (flag == 4) {
                startActivity(new Intent(MainActivity.this, CooperationActivity.class));
                finish();
            } else if (flag == 5) {
                startActivity(new Intent(MainActivity.this, LiveMainActivity.class));
                finish();
            }
        }
    }

    /**
     * Non-release builds turn Umeng debug logging on and its uncaught-exception capture off;
     * release builds do the reverse.
     */
    private void setupUmengDebug() {
        if (!AppConfig.isReleaseBuild) {
            MobclickAgent.setDebugMode(true);
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            MobclickAgent.setDebugMode(false);
            MobclickAgent.setCatchUncaughtExceptions(true);
        }
    }

    /**
     * Builds the Uhomes bottom bar and pager. It wires the click and touch listeners, creates the
     * four fragments in page order, and disables swiping. It then picks the starting page from
     * tabIndex or indexParam and keeps tabIndex in step with page changes.
     */
    private void setupUhomesTabs() {
        // The publish tab is hidden, although it still gets listeners below.
        tabPublishLayout.setVisibility(View.GONE);
        tabLifeLayout.setOnClickListener(this);
        tabVideoLayout.setOnClickListener(this);
        tabMsgHomeLayout.setOnClickListener(this);
        tabUhomesMeLayout.setOnClickListener(this);
        tabPublishLayout.setOnClickListener(this);
        rlAIContainer.setOnClickListener(this);
        tabUhomesMeLayout.setOnTouchListener(this);
        tabLifeLayout.setOnTouchListener(this);
        tabMsgHomeLayout.setOnTouchListener(this);
        tabVideoLayout.setOnTouchListener(this);
        tabPublishLayout.setOnTouchListener(this);
        uhomesHomeFragment = new UhomesHomeFragment();
        // The home fragment becomes mApp.currentFragment before any page is selected.
        mApp.currentFragment = uhomesHomeFragment;
        lifeFragment = new WeexEventFragment();
        meFragment = new MeFragment();
        messageFragment = new MessageFragment();
        uhomesFragments.add(uhomesHomeFragment);
        uhomesFragments.add(lifeFragment);
        uhomesFragments.add(messageFragment);
        uhomesFragments.add(meFragment);
        // Swiping is off, so pages change only through setCurrentItem in the click and event
        // handlers.
        uhomesViewPager.setPagingEnabled(false);

        pagerAdapter = new UhomesPagerAdapter((getSupportFragmentManager()), uhomesFragments);
        uhomesViewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count, here 4, keeps every fragment alive while another page
        // is shown.
        uhomesViewPager.setOffscreenPageLimit(uhomesFragments.size());
        if (indexParam != null) {
            if (indexParam instanceof HomeIndex) {
                HomeIndex index = (HomeIndex) indexParam;
                tabIndex = index.index;
            }
        }
        //选中初始页
        this.switchTabChoosed(tabIndex);
        uhomesViewPager.setCurrentItem(tabIndex);
        mApp.tabIndex = tabIndex;
        //按当前页通知消息页显隐
        uhomesViewPager.post(() -> notifyMessageFragmentVisibility());

        uhomesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // setCurrentItem calls from the click handlers also land here, so tabIndex follows
            // every page change, not only swipes.
            @Override
            public void onPageSelected(int position) {
                tabIndex = position;
                switchTabChoosed(position);
            }
        });
        Glide.with(this)
                .load(R.drawable.iv_avatar)
                .into(ivAiLogo);
    }

    /**
     * Builds the Uhouzz bar and pager in the same steps as setupUhomesTabs, with home, message,
     * wish list and me as pages 0 to 3. The wish list fragment has preloading turned off. There is
     * no message-visibility post here.
     */
    private void setupUhouzzTabs() {
        tabPublishLayout.setVisibility(View.GONE);
        rlUhouzzHome.setOnClickListener(this);
        tabWishList.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
        tabUhouzzMeLayout.setOnClickListener(this);
        rlAIContainer.setOnClickListener(this);
        rlUhouzzHome.setOnTouchListener(this);
        tabWishList.setOnTouchListener(this);
        tabCustomer.setOnTouchListener(this);
        tabUhouzzMeLayout.setOnTouchListener(this);
        uhouzzHomeFragment = new HomeFragment();
        wishListFragment = new WishListFragment();
        wishListFragment.setAllowPreloading(false);
        messageFragment = new MessageFragment();
        meFragment = new MeFragment();

        uhouzzFragments.add(uhouzzHomeFragment);
        uhouzzFragments.add(messageFragment);
        uhouzzFragments.add(wishListFragment);
        uhouzzFragments.add(meFragment);
        uhouzzViewPager.setPagingEnabled(false);

        pagerAdapter = new UhomesPagerAdapter((getSupportFragmentManager()), uhouzzFragments);
        uhouzzViewPager.setAdapter(pagerAdapter);
        uhouzzViewPager.setOffscreenPageLimit(uhouzzFragments.size());
        if (indexParam != null) {
            if (indexParam instanceof HomeIndex) {
                HomeIndex index = (HomeIndex) indexParam;
                tabIndex = index.index;
            }
        }
        //选中初始页
        this.switchTabChoosed(tabIndex);
        uhouzzViewPager.setCurrentItem(tabIndex);
        mApp.tabIndex = tabIndex;

        uhouzzViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabIndex = position;
                switchTabChoosed(position);
            }
        });
        Glide.with(this)
                .load(R.drawable.iv_avatar)
                .into(ivAiLogo);
    }

    /**
     * Timeout side of the race in checkDeviceIntentFromStorage: if the storage reply has not
     * arrived within 300 ms, it requests the bubble with zero ids.
     */
    private void fallbackBubbleRequest(AtomicBoolean replied) {
        if (!replied.compareAndSet(false, true)) {
            return;
        }
        requestBubbleData(0, 0);
    }

    private void hideBubbleView() {
        aiBubbleContainer.setVisibility(View.GONE);
    }

    /**
     * Walks only the Uhomes list. The MessageFragment sits at index 2 there, so onHiddenChanged
     * gets false only when tabIndex is 2.
     */
    private void notifyMessageFragmentVisibility() {
        for (int i = 0; i < uhomesFragments.size(); i++) {
            Fragment frag = uhomesFragments.get(i);
            if (frag instanceof MessageFragment) {
                ((MessageFragment) frag).onHiddenChanged(i != tabIndex);
            }
        }
    }

    /**
     * Timeout side of the race started by the AI button in onClick; it opens AI without bubble
     * context and with zero ids.
     */
    private void fallbackOpenAi(AtomicBoolean replied) {
        if (!replied.compareAndSet(false, true)) {
            return;
        }
        Log.d("IWXStorageAdapter", "open:no onreceived");
        openAiWithoutBubble(0, 0);
    }

    /**
     * Timeout side of the race in openAiFromBubble; it keeps the bubble message but sends zero
     * ids.
     */
    private void fallbackOpenAiWithMessage(AtomicBoolean replied, String message) {
        if (!replied.compareAndSet(false, true)) {
            return;
        }
        openAiWithMessage(0, 0, message);
    }

    /**
     * Runs eight seconds after a bubble appears; it passes false so that a pending refreshOnResume
     * is kept.
     */
    private void onBubbleAutoHide() {
        LogUtils.v("AI气泡 8s 自动消失");
        hideAiBubble(false);
    }

    /**
     * Shows the first index+1 characters, so the callbacks scheduled by showAiBubble reveal the
     * text one more character at a time.
     */
    private void typeBubbleChar(String text, int index) {
        tvAiBubbleText.setText(text.substring(0, index + 1));
    }

    private void onBubbleCloseClicked(View v) {
        dismissAiBubbleByUser();
    }

    /**
     * Reports the click, dismisses the bubble and opens AI. The message sent comes from
     * bubbleExists: when it is true, the simulate message is sent if non-empty, and the visible
     * text otherwise. When it is false, null is sent and no initial_message is added.
     */
    private void onBubbleTextClicked(View v) {
        trackBubbleEvent("click");
        dismissAiBubbleByUser();
        String messageForAi = null;
        if (bubbleExists) {
            messageForAi = !bubbleLink.isEmpty() ? bubbleLink : bubbleText;
        }
        openAiFromBubble(messageForAi);
    }

    /**
     * Opens AI from the bottom button. The two launch flags are set first, so onPause leaves the
     * bubble alone and onResume knows the user is returning from AI. newSession false means no
     * command or new_session is sent.
     */
    private void openAiWithoutBubble(int cityId, int schoolId) {
        aiLaunchPending = true;
        aiLaunchConfirmed = true;
        dismissAiBubbleByUser();
        LogUtils.v("AI气泡 AI按钮打开AI，不携带气泡消息");
        openAiChat(cityId, schoolId, null, false);
    }

    /**
     * Fetches the "live" part of the user's base info and stores a state in
     * ShortVideoMain2Activity.userState. Anchors get 2. Otherwise partner_status 0 gives 1, 1 to 3
     * give 3, and -1 gives 0. Any other status leaves userState as it was. The try only covers
     * setting up the call, not the reply.
     */
    private void getLiveExendInfo() {
        try {
            Map<String, Object> temp = new HashMap<>(10);
            temp.put("data_type", "live");
            RxErrorHandler errorHandler = RxErrorHandler
                    .builder().with(ZZApplication.getInstance().getApplicationContext())
                    .responseErrorListener(new ApiErrorListener())
                    .build();
            ApiClient apiClient = new ApiClient();
            apiClient.userApi.getUserBaseInfo(temp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandleSubscriber<UserBaseInfor>(errorHandler) {
                        @Override
                        public void onNext(UserBaseInfor respone) {
                            if (respone.error_code == 0) {
                                if (respone.data != null) {
                                    if (respone.data.live != null) {
                                        UserBaseInforBean.LiveInfor live = respone.data.live;
                                        // For example, is_live_anchor 0 with partner_status 2 sets
                                        // userState to 3.
                                        if (live.is_live_anchor == 1) {//是主播
                                            ShortVideoMain2Activity.userState = 2;
                                        } else {
                                            if (live.partner_status == 0) {
                                                ShortVideoMain2Activity.userState = 1;
                                            }
                                            if (live.partner_status == 1 || live.partner_status == 2 || live.partner_status == 3) {
                                                ShortVideoMain2Activity.userState = 3;
                                            }
                                            if (live.partner_status == -1) {
                                                ShortVideoMain2Activity.userState = 0;
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtils.showShort(respone.message);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAiWithMessage(int cityId, int schoolId, String bubbleMessage) {
        openAiChat(cityId, schoolId, bubbleMessage, true);
    }

    /**
     * Opens the Flutter "uhomesAI" route. A user who is not logged in is sent to login, and
     * nothing is reported or opened. Otherwise the entry event is reported, and the route gets the
     * city and school ids, a non-empty initial message, and for a new session new_session 1 plus
     * the cached command and params.
     */
    private void openAiChat(int cityId, int schoolId, String bubbleMessage, boolean newSession) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("source", "tab_bar");
        map.put("is_uhomesAI", 1);
        map.put("entry_point", "bottom_nav_center_button");
        if (!ZZApplication.getInstance().isLoggedIn()) {
            ZZApplication.getInstance().requestLogin(this);
            return;
        }
        ReportUtils.reportWithParams(this, "UH_02137", map);
        Map<String, Object> params = new HashMap<>();
        params.put("source", "tab_bar");
        params.put("city_id", cityId);
        params.put("school_id", schoolId);
        if (bubbleMessage != null && !bubbleMessage.isEmpty()) {
            params.put("initial_message", bubbleMessage);
        }
        if (newSession) {
            params.put("new_session", 1);
        }
        // Command and params go only into new sessions, so the plain AI button never replays a
        // bubble's command.
        if (newSession && bubbleCommand != null && !bubbleCommand.isEmpty()) {
            params.put("command", bubbleCommand);
            if (commandParams != null) {
                params.put("command_params", commandParams);
            }
        }
        FlutterBridge.getInstance().openFlutterRoute("uhomesAI", params);
    }

    /**
     * Opens AI from a bubble tap as a new session that carries the bubble message. It races the
     * Weex storage read against a 300 ms timeout in the same way as checkDeviceIntentFromStorage.
     * The timeout, or a storage that is missing or fails, falls back to zero ids.
     */
    private void openAiFromBubble(String bubbleMessage) {
        aiLaunchPending = true;
        aiLaunchConfirmed = true;
        LogUtils.v("AI气泡 点击打开AI message=" + bubbleMessage + ", command=" + bubbleCommand + ", newSession=1");
        IWXStorageAdapter storage = WXSDKEngine.getIWXStorageAdapter();
        if (storage == null) {
            openAiWithMessage(0, 0, bubbleMessage);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicBoolean replied = new AtomicBoolean(false);
        // The fallback keeps bubbleMessage, so a slow storage read only loses the ids, not the
        // message.
        handler.postDelayed(() -> fallbackOpenAiWithMessage(replied, bubbleMessage), 300L);
        storage.getItem("homeSearchDataV2", new IWXStorageAdapter.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> result) {
                if (!replied.compareAndSet(false, true)) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                int cityId = 0;
                int schoolId = 0;
                try {
                    if ("success".equals(result.get("result")) && result.get("data") != null) {
                        JSONObject json = new JSONObject(result.get("data").toString());
                        cityId = json.optInt("city_id", 0);
                        schoolId = json.optInt("school_id", 0);
                    }
                } catch (Exception ignored) {
                }
                int finalCityId = cityId;
                int finalSchoolId = schoolId;
                handler.post(() -> retryOpen(finalCityId, finalSchoolId, bubbleMessage));
            }

            private void retryOpen(int cityId, int schoolId, String message) {
                openAiWithMessage(cityId, schoolId, message);
            }
        });
    }

    /**
     * When the activity pauses while the bubble is visible and has been shown, it hides the bubble
     * and sets refreshOnResume. onResume then requests the bubble again and shows it at once.
     * While an AI launch is still unconfirmed, pausing changes nothing.
     */
    private void refreshBubbleOnPause() {
        // 正在打开 AI 时不处理
        if (aiLaunchPending && aiLaunchConfirmed) {
            return;
        }

        if (aiBubbleContainer != null && aiBubbleContainer.getVisibility() == View.VISIBLE && bubbleShown) {
            LogUtils.v("AI气泡 onPause 8s 内离开，回来后重新请求");
            refreshOnResume = true;
            cancelAutoHide();
            // Must pass false, because true would clear the refreshOnResume flag set just above.
            hideAiBubble(false);
        }
    }

    /**
     * Refresh for a city and school given by broadcast. It hides the current bubble and resets
     * bubbleShown and bubbleCached, so the next response can schedule a show. It then requests
     * without reading storage.
     */
    private void refreshAiBubble(int cityId, int schoolId) {
        LogUtils.v("AI气泡 refreshAIBubble cityId=" + cityId + ", schoolId=" + schoolId);
        hideAiBubble(false);
        bubbleShown = false;
        bubbleCached = false;
        if (bubbleHandler != null) {
            bubbleHandler.removeCallbacksAndMessages(null);
        }
        requestBubbleData(cityId, schoolId);
    }

    /**
     * Same reset as refreshAiBubble, but the ids are read again from Weex storage. openImmediately
     * decides whether the next scheduled show waits for a home-mask broadcast.
     */
    private void refreshBubbleFromCache(boolean openImmediately) {
        LogUtils.v("AI气泡 onResume refreshAIBubbleFromCache showImmediatelyAfterRequest=" + openImmediately);
        showBubbleImmediately = openImmediately;
        hideAiBubble(false);
        bubbleShown = false;
        bubbleCached = false;
        if (bubbleHandler != null) {
            bubbleHandler.removeCallbacksAndMessages(null);
        }
        checkDeviceIntentFromStorage();
    }

    /**
     * Any earlier MQReceiver is unregistered first, because initView, which calls this, can run
     * again on a language switch.
     */
    private void registerMessageReceiver() {
        if (mqReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mqReceiver);
        }
        mqReceiver = new MQReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_msg_received_action");
        intentFilter.addAction("agent_change_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(mqReceiver, intentFilter);
    }

    /**
     * Handles three local actions. homeMaskClosed and homeMaskReady show a bubble that is waiting
     * to be shown. homeMaskClosed also sets weexDialogClosed, so the next onResume skips its
     * refresh. Any other action, in practice refreshAIBubble, carries the ids.
     */
    private final BroadcastReceiver aiBubbleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.uhomes.homeMaskClosed".equals(intent.getAction())) {
                String maskPath = intent.getStringExtra("mask_path");
                LogUtils.v("AI气泡 homeMaskClosed maskPath=" + (maskPath));
                weexDialogClosed = true;  // Weex弹框关闭
                showPendingBubble();
                return;
            }
            if ("com.uhomes.homeMaskReady".equals(intent.getAction())) {
                String maskPath = intent.getStringExtra("mask_path");
                LogUtils.v("AI气泡 homeMaskReady maskPath=" + (maskPath));
                showPendingBubble();
                return;
            }
            // The extras must be decimal integer strings; a missing extra counts as "0".
            String cityStr = intent.getStringExtra("city_id");
            int cityId = Integer.parseInt(cityStr == null ? "0" : cityStr);
            String schoolStr = intent.getStringExtra("school_id");
            int schoolId = Integer.parseInt(schoolStr == null ? "0" : schoolStr);
            // With both ids 0 the broadcast is ignored, and the current bubble stays.
            if (cityId == 0 && schoolId == 0) {
                return;
            }
            refreshAiBubble(cityId, schoolId);
        }
    };

    /**
     * Replaces any pending auto-hide with a fresh eight-second one, so showing again restarts the
     * countdown.
     */
    private void scheduleBubbleAutoHide() {
        if (autoHideHandler == null) {
            autoHideHandler = new Handler(Looper.getMainLooper());
        }
        if (autoHideRunnable != null) {
            autoHideHandler.removeCallbacks(autoHideRunnable);
        }
        autoHideRunnable = () -> onBubbleAutoHide();
        autoHideHandler.postDelayed(autoHideRunnable, 8000L);
    }

    /**
     * Marks the cached bubble as waiting to be shown. It does nothing when there is no cached text
     * or the bubble has already been shown this session. It shows at once when
     * showBubbleImmediately was set by the pause-and-return path, clearing that flag; otherwise a
     * home-mask broadcast must call showPendingBubble.
     */
    private void scheduleBubbleShow() {
        if (!bubbleCached || bubbleShown) {
            LogUtils.v("AI气泡 不调度：hasCachedBubbleData=" + bubbleCached + ", bubbleShown=" + bubbleShown);
            return;
        }
        if (bubbleHandler == null) {
            bubbleHandler = new Handler(Looper.getMainLooper());
        }
        bubbleHandler.removeCallbacksAndMessages(null);
        // bubblePending is what lets a later homeMaskClosed or homeMaskReady show the bubble.
        bubblePending = true;
        if (showBubbleImmediately) {
            showBubbleImmediately = false;
            // 请求完已拿到数据，立即展示，不等弹框
            showPendingBubble();
        } else {
            // 由 homeMaskClosed/homeMaskReady 通知驱动展示
            LogUtils.v("AI气泡 等待首页弹框关闭后展示");
        }
    }

    /**
     * Shows the bubble at full opacity, types the text in over about 500 ms, binds the close and
     * text taps, and starts the eight-second auto-hide. link is stored as bubbleLink for the tap
     * handler.
     */
    public void showAiBubble(String text, String link) {
        bubbleLink = link;
        aiBubbleContainer.animate().cancel();
        tvAiBubbleText.setText("");
        aiBubbleContainer.setVisibility(View.VISIBLE);
        // The fade-out in hideAiBubble leaves alpha at 0, so it has to be restored before showing
        // again.
        aiBubbleContainer.setAlpha(1.0f);
        int len = text.length();
        // Integer division spreads the typing over about 500 ms. Ten characters give 50 ms, posted
        // at 0, 50 up to 450 ms. Above 500 characters the delay is 0 and everything appears
        // together. An empty text posts nothing.
        int delay = len > 0 ? 500 / len : 50;
        Handler typingHandler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < len; i++) {
            int end = i;
            // end is copied so that each lambda captures its own index instead of the loop
            // variable.
            typingHandler.postDelayed(() -> typeBubbleChar(text, end), (long) delay * i);
        }
        ivAiBubbleClose.setOnClickListener(this::onBubbleCloseClicked);
        ivAiBubbleClose.setClickable(true);
        tvAiBubbleText.setOnClickListener(this::onBubbleTextClicked);
        tvAiBubbleText.setClickable(true);
        aiBubbleContainer.setClickable(true);
        scheduleBubbleAutoHide();
    }

    /**
     * Reports a bubble event of the given type ("impression" or "click") with the bubble's city id
     * and text; a null text is sent as "".
     */
    private void trackBubbleEvent(String eventType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("city_id", bubbleCityId);
        map.put("entry_point", "bottom_nav_center_button");
        map.put("event_type", eventType);
        map.put("slogan", bubbleText != null ? bubbleText : "");
        ReportUtils.reportWithParams(this, "UH_02267", map);
    }

    /**
     * Shows the cached bubble only when one is pending, cached and not yet shown. It then marks it
     * shown and reports an impression. Broadcasts that arrive with nothing pending therefore do
     * nothing.
     */
    private void showPendingBubble() {
        if (!bubblePending || !bubbleCached || bubbleShown) {
            LogUtils.v("AI气泡 暂不展示：pending=" + bubblePending + ", hasCached=" + bubbleCached + ", bubbleShown=" + bubbleShown);
            return;
        }
        bubblePending = false;
        LogUtils.v("AI气泡 展示：" + bubbleText);
        showAiBubble(bubbleText, simulateMessage);
        bubbleShown = true;
        trackBubbleEvent("impression");
    }

    /**
     * Updates both unread badges the same way. A positive count is shown, with anything above 99
     * as "99+"; for example 150 shows "99+" and 7 shows "7". Zero or negative hides the badge.
     * Each badge is null-checked on its own.
     */
    private void updateMsgTagCount(int count) {
        if (tabMsgHomeTag != null) {
            if (count > 0) {
                tabMsgHomeTag.setVisibility(View.VISIBLE);
                // 超过99显示"99+"
                if (count > 99) {
                    tabMsgHomeTag.setText("99+");
                } else {
                    tabMsgHomeTag.setText("" + count);
                }
            } else {
                tabMsgHomeTag.setVisibility(View.GONE);
            }
        }
        if (tabMsgHomeTag1 != null) {
            if (count > 0) {
                tabMsgHomeTag1.setVisibility(View.VISIBLE);
                // 超过99显示"99+"
                if (count > 99) {
                    tabMsgHomeTag1.setText("99+");
                } else {
                    tabMsgHomeTag1.setText("" + count);
                }
            } else {
                tabMsgHomeTag1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called through the FlutterEventListener registered in onCreate; it just forwards the count
     * to the badges.
     */
    @Override
    public void onUnreadCountChanged(int count) {
        updateMsgTagCount(count);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void onHomeEventRefresh() {
    }

    /**
     * Used for every dismissal by the user. Passing true also drops a pending refreshOnResume.
     */
    public void dismissAiBubbleByUser() {
        hideAiBubble(true);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public String getTitleString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Routes the launch intent once consent is given. A non-empty "adlink" is opened with
     * ACTION_VIEW in a new task and ends the method. "trueIntent" is launched through
     * startNestedIntent. A "GUANG_GAO" ad is checked next, then weexUri decides a deep link or a
     * starting tab, and finally "postion" can override tabIndex.
     */
    @Override
    public void initData() {
        if (!AppBootstrap.isAllAgreed()) return;
        // The assignment inside the condition keeps the extra in adLink even when
        // TextUtils.isEmpty later stops the branch.
        if (getIntent().hasExtra("adlink") && !TextUtils.isEmpty(adLink = (getIntent().getStringExtra("adlink")))) {
            Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(adLink));
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            return;
        }
        if (getIntent().hasExtra("trueIntent")) {
            // The nested intent is launched but does not end the method, so the remaining extras
            // are still read.
            trueIntent = getIntent().getParcelableExtra("trueIntent");
            startNestedIntent(trueIntent);
        }
        if (getIntent().hasExtra("GUANG_GAO")) {
            GuangGao data = getIntent().getParcelableExtra("GUANG_GAO");
            // This one adlink value does not go to AdClickHandler: for a logged-in user it starts
            // checkAliAuth, and in every case the rest of initData is skipped.
            if ("UHOMES_AP127095".equals(data.adlink)) {
                if (mApp.isLoggedIn()) {
                    checkAliAuth();
                }
                return;
            }
            AdClickHandler.handleClick(mActivity, data);
        }
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Without weexUri, or with a blank one, the value saved under WEEX_URI_KEY is cleared.
            if (intent.hasExtra("weexUri")) {

                if (intent.hasExtra("web_schema")) {
                    webSchema = intent.getStringExtra("web_schema");
                }
                // 是否由 intent 指定身份
                identityFromIntent = intent.getBooleanExtra(AppConfig.IDENTITY_EXTRA_KEY, false);
                // Parsed only when the weexUri extra exists, and stored so that a deep link
                // needing login can be resumed.
                weexUri = intent.getStringExtra("weexUri");
                LogUtils.v("weexUri=" + weexUri);

                if (!StringUtils2.isBlank(weexUri)) {
                    // The URI is saved under "wakeup_app_login", and the LoginSuccessEvent handler
                    // opens it after login and clears it.
                    if (weexUri.contains("shouldLogin=1") && !mApp.isLoggedIn()) {
                        SPUtils.getInstance().put("wakeup_app_login", weexUri);
                        mApp.requestLogin(this);
                    } else {
                        // Two links only pick a tab, 3 or 2, instead of opening a page; every
                        // other link goes to IntentHelper.openUri.
                        if (weexUri.contains("apartmentDynamic")) {
                            tabIndex = 3;
                        } else if (weexUri.contains("conversationList")) {
                            tabIndex = 2;
                        } else {
                            IntentHelper.openUri(this, weexUri, webSchema);
                        }
                    }
                } else {
                    SPUtils.getInstance().put(AppConfig.WEEX_URI_KEY, "");
                }
            } else {
                SPUtils.getInstance().put(AppConfig.WEEX_URI_KEY, "");
            }
            // The "postion" extra is read last, so it wins over the tab picked from weexUri.
            if (intent.hasExtra("postion")) {
                tabIndex = intent.getIntExtra("postion", 0);
            }
        }
    }

    /**
     * Sets up the main view. The variant's page is made visible even before consent, so the right
     * layout shows behind the privacy window. With consent, it starts the network calls and login
     * or profile sync. It registers the app, message and AI bubble receivers, installs a saved
     * update APK, and starts the first bubble request.
     */
    @Override
    public void initView() {
        if (AppConfig.isUhouzzVariant) {
            llUhomesPage.setVisibility(View.GONE);
            llUhouzzPage.setVisibility(View.VISIBLE);
        } else {
            llUhomesPage.setVisibility(View.VISIBLE);
            llUhouzzPage.setVisibility(View.GONE);
        }
        // Without consent the rest is skipped, including receivers; onDestroy's unregister calls
        // then run inside its try.
        if (!AppBootstrap.isAllAgreed()) return;
        HttpClientHelper.init();
        uploadChannel();
        setupUmengDebug();
        // The bargain banner is loaded only for logged-in users with the Uhomes identity.
        if (mApp.isLoggedIn() && AppConfig.identityType == AppConfig.IDENTITY_UHOMES) {
            loadBargainInfo();
        }
        mApp.onMainViewInit();
        onDelayedInit();
        // Opens the native login Weex page 300 ms later, so it comes after this screen rather than
        // during its setup.
        if (!mApp.isLoggedIn()) {
            LogUtils.v("去登录");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("isNative", true);
                    WXPageActivity.openPage(MainActivity.this, "login", map);
                }
            }, 300);
        } else {
            if (ZZApplication.getInstance().getUserInfo() != null) {
                syncRealNameCertified();
                getLiveExendInfo();
            }
        }
        // Clears the "isfirst" flag shortly after the first view setup; onDestroy clears it as
        // well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SPUtils.getInstance().put("isfirst", false);
            }
        }, 300);
        // Update checks run only for the Uhomes identity.
        if (AppConfig.identityType == AppConfig.IDENTITY_UHOMES) {
            AppUpdater.checkUpdate(true, this, null);
        }
        // initView runs again on a language switch: the receiver registered before goes first.
        if (customReceiver != null) {
            unregisterReceiver(customReceiver);
        }
        customReceiver = new CustomReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.uhouzz.action");
        filter.addAction("com.uhouzz.UPDATE_STATUS");
        // From API 34 a context-registered receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(customReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(customReceiver, filter);
        }
        // Runs after the receivers are registered and may finish this activity for cooperation or
        // live identities.
        routeByIdentity();
        registerMessageReceiver();
        // One receiver is registered for three actions; onReceive tells them apart by the intent
        // action.
        LocalBroadcastManager.getInstance(this).registerReceiver(aiBubbleReceiver, new IntentFilter("com.uhomes.refreshAIBubble"));
        LocalBroadcastManager.getInstance(this).registerReceiver(aiBubbleReceiver, new IntentFilter("com.uhomes.homeMaskClosed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(aiBubbleReceiver, new IntentFilter("com.uhomes.homeMaskReady"));

        updateApkPath = SPUtils.getInstance().getString("update_apk_path");
        LogUtils.v("有最新的安装包：" + updateApkPath);
        if (!StringUtils2.isBlank(updateApkPath)) {
            AppUpdater.installApk(this, updateApkPath);
        }
        // Starts the bubble flow for the first resume; onResume skips its own refresh the first
        // time and leaves this to run.
        checkDeviceIntentFromStorage();
    }


    @Override
    protected int getLayoudId() {
        return R.layout.main_tab_layout;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without consent, any tap reopens SplashActivity in privacy-only mode. Otherwise the AI
     * button opens AI with ids read from Weex storage, racing a 300 ms timeout. Each tab view
     * moves its pager to a fixed page, with login required for messages, publish, wish list and
     * customer.
     */
    @Override
    public void onClick(View v) {
        if (!AppBootstrap.isAllAgreed()) {
            Intent intent = new Intent(mActivity, SplashActivity.class);
            intent.putExtra("onlyShowPrivacy", true);
            intent.putExtra("from_home_privacy_guide", true);
            intent.putExtra("showFirstPrivacy", true);
            mActivity.startActivity(intent);
            return;
        }
        // This branch does not return, but the AI container matches none of the tab views below,
        // so nothing else runs for it.
        if (v == rlAIContainer) {
            IWXStorageAdapter storage = WXSDKEngine.getIWXStorageAdapter();
            if (storage == null) {
                Log.d("IWXStorageAdapter", "open:adapter == null");
                openAiWithoutBubble(0, 0);
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            AtomicBoolean replied = new AtomicBoolean(false);
            // fallbackOpenAi wins if storage has not answered within 300 ms, and the AI then opens
            // with zero ids.
            handler.postDelayed(() -> fallbackOpenAi(replied), 300L);
            storage.getItem("homeSearchDataV2", new IWXStorageAdapter.OnResultReceivedListener() {
                @Override
                public void onReceived(Map<String, Object> result) {
                    if (!replied.compareAndSet(false, true)) {
                        return;
                    }
                    handler.removeCallbacksAndMessages(null);
                    int cityId = 0;
                    int schoolId = 0;
                    try {
                        if ("success".equals(result.get("result")) && result.get("data") != null) {
                            JSONObject json = new JSONObject(result.get("data").toString());
                            cityId = json.optInt("city_id", 0);
                            schoolId = json.optInt("school_id", 0);
                        }
                    } catch (Exception ignored) {
                    }
                    Log.d("IWXStorageAdapter", "open:success onreceived");
                    int finalCityId = cityId;
                    int finalSchoolId = schoolId;
                    handler.post(() -> retryOpen(finalCityId, finalSchoolId));
                }

                private void retryOpen(int cityId, int schoolId) {
                    openAiWithoutBubble(cityId, schoolId);
                }
            });
        }
        // Before changing page, every Uhomes tab except messages tells MessageFragment it is
        // hidden.
        if (v == tabLifeLayout) {
            ReportUtils.report(this, "UH_00676");
            if (messageFragment != null) messageFragment.onHiddenChanged(true);
            uhomesViewPager.setCurrentItem(1, false);
            switchTabChoosed(1);

        } else if (v == tabVideoLayout) {
            // A tap on the highlighted home icon while already on page 0 restores the normal icon
            // and calls the JS callback. The video tab's view still selects page 0.
            if (homeIconHighlighted && tabIndex == 0) {
                homeIconHighlighted = false;
                tabUhomesHome.setImageResource(R.drawable.icon_tab_home_select);

                if (changeIconCallback != null) {
                    Map<String, Object> map = new HashMap<>();
                    changeIconCallback.invoke(map);
                } else {
                    LogUtils.v("changeIconCallback为空");
                }
            }
            if (messageFragment != null) messageFragment.onHiddenChanged(true);
            uhomesViewPager.setCurrentItem(0, false);
            switchTabChoosed(0);
            ReportUtils.report(mActivity, "UH_00675");
        } else if (v == tabMsgHomeLayout) {
            ReportUtils.report(this, "UH_00550");
            // The message page needs login; a user who is not logged in gets a login request, and
            // the tab stays where it is.
            if (mApp.isLoggedIn()) {
                if (messageFragment != null) messageFragment.onHiddenChanged(false);
                uhomesViewPager.setCurrentItem(2, false);
                switchTabChoosed(2);
            } else {
                mApp.requestLogin(this);
            }


        } else if (v == tabUhomesMeLayout) {

            if (messageFragment != null) messageFragment.onHiddenChanged(true);
            ReportUtils.report(mActivity, "UH_00064");
            uhomesViewPager.setCurrentItem(3, false);
            switchTabChoosed(3);
        } else if (v == tabPublishLayout) {
            ReportUtils.report(this, "UH_00677");
            if (mApp.isLoggedIn()) {

                // With no saved short-video publish data, the recording screen opens; otherwise
                // the publish screen resumes it.
                if (TextUtils.isEmpty(ShortVideoPublishUtils.getShortVideoPublish())) {
                    startActivity(new Intent(mActivity, ShortVideoMain2Activity.class));
                } else {
                    Intent intent = new Intent(mActivity, ShortVideoPublishActivity.class);
                    mActivity.startActivity(intent);
                }
                overridePendingTransition(R.anim.activity_open, R.anim.anim_no);
            } else {
                mApp.requestLogin(this);
            }
        } else if (v == tabWishList) {
            ReportUtils.report(this, "UH_00741");
            if (mApp.isLoggedIn()) {
                uhouzzViewPager.setCurrentItem(2, false);
                switchTabChoosed(2);
            } else {
                mApp.requestLogin(this);
            }
        } else if (v == rlUhouzzHome) {
            // On the Uhouzz home tab the highlighted case reports a different event from a plain
            // tap, in addition to resetting the highlight.
            if (homeIconHighlighted && tabIndex == 0) {
                homeIconHighlighted = false;
                if (changeIconCallback != null) {
                    Map<String, Object> map = new HashMap<>();
                    changeIconCallback.invoke(map);
                } else {
                    LogUtils.v("changeIconCallback为空");
                }
                ReportUtils.report(mActivity, "UH_00740");
            } else {
                ReportUtils.report(mActivity, "UH_00675");
            }

            uhouzzViewPager.setCurrentItem(0, false);
            switchTabChoosed(0);
        } else if (v == tabCustomer) {
            // The customer tab is page 1 of the Uhouzz pager, where MessageFragment lives, so it
            // is told it is visible.
            ReportUtils.report(this, "UH_00865");
            if (mApp.isLoggedIn()) {
                if (messageFragment != null) messageFragment.onHiddenChanged(false);
                uhouzzViewPager.setCurrentItem(1, false);
                ReportUtils.report(this, "UH_00869");
                switchTabChoosed(1);
            } else {
                mApp.requestLogin(this);
            }

        } else if (v == tabUhouzzMeLayout) {
            ReportUtils.report(mActivity, "UH_00064");
            if (messageFragment != null) messageFragment.onHiddenChanged(true);
            uhouzzViewPager.setCurrentItem(3, false);
            switchTabChoosed(3);
        }

    }

    private MeFragment meFragment;
    private WeexEventFragment lifeFragment;
    private IWWAPI wxWorkApi;
    /**
     * Created on the first auto-hide schedule and reused afterwards.
     */
    private Handler autoHideHandler = null;
    private Runnable autoHideRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppBootstrap.isAllAgreed()) {
            wxWorkApi = WWAPIFactory.createWWAPI(this);
            String appId = AppConfig.isUhouzzVariant
                    ? "YOUR_WWAUTH_APP_ID_UHOUZZ"
                    : "YOUR_WWAUTH_APP_ID_UHOMES";
            wxWorkApi.registerApp(appId);
        }
        // pendingRestart is reset on every creation of this activity.
        AppConfig.pendingRestart = false;
        ActivityUtils.setup(this);
        super.onCreate(savedInstanceState);
        // Unread counts from Flutter reach onUnreadCountChanged only for logged-in users who have
        // given consent; the activity is attached in every case.
        if (AppBootstrap.isAllAgreed() && ZZApplication.getInstance().isLoggedIn()) {
            FlutterBridge.getInstance().setRefreshListener(this);
        }
        FlutterBridge.getInstance().attachActivity(this);
        if (AppConfig.isUhouzzVariant) {
            setupUhouzzTabs();
        } else {
            setupUhomesTabs();
        }
        appViewModel = ZZApplication.getInstance().getAppViewModel();
        // The floating prompt sits at the bottom right, 200 px up, with 14 or 11 text size
        // depending on useLargeFont, and tapping it opens SplashActivity in privacy-only mode.
        if (!AppBootstrap.isAllAgreed()) {
            //隐私提示悬浮窗
            com.hjq.window.EasyWindow.with(this)
                    .setContentView(R.layout.floating_window_layout)
                    .setAnimStyle(R.anim.anim_no)
                    .setGravity(Gravity.RIGHT | Gravity.BOTTOM)
                    .setYOffset(200)
                    .setTextSize(R.id.floating_text, AppConfig.useLargeFont ? 14f : 11f)
                    .setOnClickListener(R.id.floating_text, new com.hjq.window.EasyWindow.OnClickListener<TextView>() {
                        @Override
                        public void onClick(@NonNull com.hjq.window.EasyWindow<?> easyWindow, @NonNull TextView view) {
                            Intent intent1 = new Intent(mActivity, SplashActivity.class);
                            intent1.putExtra("onlyShowPrivacy", true);
                            intent1.putExtra("from_home_privacy_guide", true);
                            intent1.putExtra("showFirstPrivacy", true);
                            mActivity.startActivity(intent1);
                        }
                    })
                    .show();

        }
    }


    /**
     * Handles app events on the main thread after the base class. Login success restarts the chat
     * service and HTTP client, then resumes any saved deep link. A JS callback gets the unread
     * count or an empty answer. Upload, home-tab and icon events adjust the tabs. Bind events open
     * a Weex page and finish.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        super.onEventMainThread(event);
        if (event instanceof LoginSuccessEvent) {
            com.meiqia.core.MQManager.getInstance(this).openMeiqiaService();
            HttpClientHelper.reset();

            LoginSuccessEvent loginEvent = (LoginSuccessEvent) event;
            int flag = AppConfig.identityType;
            // For identities 3, 4 and 5 a login event marked forceExit finishes this activity and
            // skips the rest.
            if (flag == 3
                    || flag == 4
                    || flag == 5) {
                if (loginEvent.forceExit) {
                    finish();
                    return;
                }
            }
            // Opens the deep link saved while logged out and clears it, so it is used once; when
            // none is saved, WEEX_URI_KEY is cleared.
            String redirectUri = SPUtils.getInstance().getString("wakeup_app_login");
            if (!StringUtils2.isBlank(redirectUri)) {
                IntentHelper.openLoginUri(mActivity, redirectUri);
                SPUtils.getInstance().put("wakeup_app_login", "");
            } else SPUtils.getInstance().put(AppConfig.WEEX_URI_KEY, "");
            loadBargainInfo();
            uploadChannel();
        } else if (event instanceof JsCallbackEvent) {
            JsCallbackEvent jsCallbackEvent = (JsCallbackEvent) event;
            JSCallback callback = jsCallbackEvent.callback;
            if (callback != null) {
                // A null callback in the event keeps the earlier one, so an answer still goes to
                // the last page that asked.
                unreadCountCallback = (SimpleJSCallback) callback;
            }
            // 1. 如果已登录：执行异步获取逻辑
            if (ZZApplication.instance.isLoggedIn()) {

                com.meiqia.core.MQManager.getInstance(mActivity)
                        .getUnreadMessages(new OnGetMessageListCallback() {
                            @Override
                            public void onSuccess(List<MQMessage> meQiaUserConversations) {
                                // The count sent as "num" is the size of the unread message list;
                                // failure or a logged-out user answers with an empty map.
                                LogUtils.v("获取美洽未读消息数：" + meQiaUserConversations.size());
                                // 判断 callback 是否存在
                                if (unreadCountCallback != null) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("num", meQiaUserConversations.size());
                                    unreadCountCallback.invoke(map);
                                } else {
                                    LogUtils.v("meiQiaCallback为空");
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                LogUtils.v("获取美洽未读消息数失败：" + code + message);
                                if (unreadCountCallback != null) {
                                    Map<String, Object> map = new HashMap<>();
                                    unreadCountCallback.invoke(map);
                                }
                            }
                        });

            }
            // 2. 如果未登录：直接回传空结果
            else {
                if (unreadCountCallback != null) {
                    Map<String, Object> map = new HashMap<>();
                    unreadCountCallback.invoke(map);
                }
            }
        } else if (event instanceof PushMessageEvent) {
            onHomeEventRefresh();
        } else if (event instanceof UploadBeginEvent) {
            // Always moves the Uhomes pager, whichever variant is active.
            uhomesViewPager.setCurrentItem(0, false);
            switchTabChoosed(0);
        } else if (event instanceof ChangeIconEvent) {
            // The callback and highlight state are replaced on every event, and the home icon is
            // set to match.
            ChangeIconEvent changeEvent = (ChangeIconEvent) event;
            changeIconCallback = changeEvent.callback;
            homeIconHighlighted = changeEvent.highlighted;
            if (homeIconHighlighted) {
                tabUhomesHome.setImageResource(R.drawable.icon_home_up);
            } else {
                tabUhomesHome.setImageResource(R.drawable.icon_tab_home_select);
            }
        } else if (event instanceof HomeTabEvent) {
            // Only updates the tab bar and home visibility; the pager itself is not moved.
            switchTabChoosed(0);
        } else if (event instanceof BindMobileEvent) {
            // Both bind events open their input page and then finish this activity.
            Map<String, Object> map = new HashMap<>();
            map.put("codeType", "bindMobile");
            WXPageActivity.openPage(this, "inputConnectMobile", map);
            finish();
        } else if (event instanceof BindEmailEvent) {
            Map<String, Object> map = new HashMap<>();
            map.put("codeType", "bindEmail");
            WXPageActivity.openPage(this, "inputEmail", map);
            finish();
        }
    }

    /**
     * Double-press exit. The first back press shows a toast and arms exitPending, and a Timer task
     * disarms it after 2000 ms. A second press within that time finishes every activity in
     * ActivityStack and this one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.v(exitPending);
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(getBaseContext(), getString(R.string.press_another_exit), Toast.LENGTH_LONG).show();

                TimerTask cancel = new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                };
                // The TimerTask runs on the Timer's own thread, not the main thread.
                exitTimer.schedule(cancel, 2000);
            } else {
                ActivityStack.getInstance().finishAll();
                finish();
            }
        }
        // false is returned for every key, including back, so no key is reported as handled here.
        return false;
    }


    /**
     * Handles a new intent for the running activity. A weexUri is opened or saved for after login,
     * and an adlink and a nested intent are launched. isShareHouse and switchLanguage are handled
     * next. Finally the tab is reselected from "postion", or from the saved position, on the
     * variant's pager.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Unlike initData, no weexUri selects a tab here; every non-blank link goes to openUri
            // unless login is needed first.
            if (intent.hasExtra("weexUri")) {
                if (intent.hasExtra("web_schema")) {
                    webSchema = intent.getStringExtra("web_schema");
                }
                weexUri = intent.getStringExtra("weexUri");
                LogUtils.v("weexUri=" + weexUri);
                if (!StringUtils2.isBlank(weexUri)) {
                    if (weexUri.contains("shouldLogin=1") && !mApp.isLoggedIn()) {
                        SPUtils.getInstance().put("wakeup_app_login", weexUri);
                        mApp.requestLogin(this);
                    } else {
                        IntentHelper.openUri(this, weexUri, webSchema);
                    }
                } else {
                    SPUtils.getInstance().put(AppConfig.WEEX_URI_KEY, "");
                }
            } else {
                SPUtils.getInstance().put(AppConfig.WEEX_URI_KEY, "");
            }
            if (intent.hasExtra("adlink") && !TextUtils.isEmpty(adLink = (intent.getStringExtra("adlink")))) {
                Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(adLink));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
            if (intent.hasExtra("trueIntent")) {
                trueIntent = intent.getParcelableExtra("trueIntent");
                startNestedIntent(trueIntent);
            }
            // In the non-Uhouzz variant, the setCurrentItem(tabIndex) at the end of this method
            // runs afterwards on the same pager.
            if (intent.hasExtra("isShareHouse")) {
                if (intent.getBooleanExtra("isShareHouse", false)) {
                    uhomesViewPager.setCurrentItem(2, false);
                }
            }
            // Runs initView again, which unregisters and re-registers the app and message
            // receivers before registering new ones.
            if (intent.hasExtra("switchLanguage")) {
                initView();
            }
            if (intent.hasExtra("postion")) {
                tabIndex = intent.getIntExtra("postion", 0);
            } else {
                // Without an explicit position, the saved position is used only when it equals 1;
                // for example, a saved 3 leaves tabIndex unchanged.
                int position = SPUtils.getInstance().getInt("currentposition", 0);
                if (position == 1) {
                    tabIndex = position;
                }
            }
            // The tab bar and the pager are both set to tabIndex, so they agree even when no extra
            // changed it.
            switchTabChoosed(tabIndex);
            if (AppConfig.isUhouzzVariant) {
                uhouzzViewPager.setCurrentItem(tabIndex, false);
            } else {
                uhomesViewPager.setCurrentItem(tabIndex, false);
            }
        }

    }

    /**
     * Saves state for the next launch (isfirst false, DYNAMIC cleared, current tab index),
     * unregisters the three receivers, stops the exit timer and unregisters WeWork. It then calls
     * super.onDestroy last.
     */
    @Override
    public void onDestroy() {
        LogUtils.v("执行onDestroy");
        SPUtils.getInstance().put("isfirst", false);
        SPUtils.getInstance().put("DYNAMIC", "");
        SPUtils.getInstance().put("currentposition", tabIndex);
        // Exceptions from unregistering are caught and printed, so the timer and WeWork cleanup
        // below still run.
        try {
            if (customReceiver != null) {
                unregisterReceiver(customReceiver);
            }
            if (mqReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mqReceiver);
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(aiBubbleReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // purge drops the cancelled tasks, and the null marks the timer as finished with.
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer.purge();
            exitTimer = null;
        }
        if (wxWorkApi != null) {
            wxWorkApi.unregisterApp();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, while the bubble's visibility still reflects what the user
        // saw.
        refreshBubbleOnPause(); // AI气泡：8 秒内离开，回来后重新请求
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Before the base resume, the home fragment is told whether page 0 is showing. With consent,
     * the bubble then takes exactly one path: return from AI (reschedule), return after a pause
     * that hid the bubble (request and show at once), return after a home mask closed (skip), or a
     * later resume (request and wait for the mask). The first resume is left to initView.
     */
    @Override
    public void onResume() {

        if(AppConfig.isUhouzzVariant){
            if(uhouzzHomeFragment!=null)
                uhouzzHomeFragment.setPageVisible(tabIndex== 0);
        }else{
            if(uhomesHomeFragment!=null)
                uhomesHomeFragment.setPageVisible(tabIndex== 0);
        }

        super.onResume();
        if (!AppBootstrap.isAllAgreed()) return;
        if (!ShortVideoHomeFragment.hasFloatWindowPermission(this, "android.permission.SYSTEM_ALERT_WINDOW"))
            LogUtils.v("没有没有 没有  弹出对话框  权限");
        else
            LogUtils.v("有有有有 弹出对话框  权限");
        // bubbleShown is reset so that scheduleBubbleShow accepts the cached bubble again after
        // coming back from AI.
        if (aiLaunchPending && aiLaunchConfirmed) {
            // AI气泡：从 AI 页返回
            aiLaunchConfirmed = false;
            bubbleShown = false;
            scheduleBubbleShow();
            return;
        }
        // weexDialogClosed is cleared too, so a mask closing before the pause cannot cancel a
        // later refresh.
        if (refreshOnResume) {
            // AI气泡：8 秒内离开后返回，重新请求
            refreshOnResume = false;
            weexDialogClosed = false;
            LogUtils.v("AI气泡 onResume 8s 内返回，重新请求并展示");
            refreshBubbleFromCache(true);
            return;
        }
        if (weexDialogClosed) {
            // Weex弹框关闭，跳过此次 onResume 刷新
            weexDialogClosed = false;
            LogUtils.v("AI气泡 跳过本次 onResume 刷新：刚关闭 Weex 弹框");
            return;
        }
        // showImmediately is false here, so the new bubble waits for a homeMaskClosed or
        // homeMaskReady broadcast.
        if (resumedOnce) {
            // 再次回到首页，重新请求
            refreshBubbleFromCache(false);
        } else {
            // 首次 onResume，由 initView 中的 checkDeviceIntentFromStorage 驱动
            resumedOnce = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends the channel parameters built by ApiParamsBuilder on the io scheduler and only logs the
     * reply; errors go to ApiErrorListener.
     */
    public void requestUploadChannel() {
        Map<String, String> temp = ApiParamsBuilder.build();
        RxErrorHandler errorHandler = RxErrorHandler
                .builder().with(this)
                .responseErrorListener(new ApiErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        super.handleResponseError(context, t);
                    }
                }).build();

        ApiClient apiClient = new ApiClient();
        apiClient.userApi.uploadChannel(temp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<Object>(errorHandler) {
                    @Override
                    public void onNext(Object respone) {
                        LogUtils.v("上传渠道：" + new Gson().toJson(respone));
                    }
                });
    }

    /**
     * Shared by onTouch across all tab views and reset on every ACTION_DOWN.
     */
    public boolean touchDelayed = false;
    public boolean touchReleased = false;

    /**
     * Pairs each TouchHelper.press with exactly one release. release runs when both the long-press
     * callback and the finger lifting have happened, from whichever comes second. Returning false
     * lets the click listener still get the tap.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDelayed = false;
                touchReleased = false;
                LogUtils.v("按下");
                // If the finger lifts first, touchReleased is already true when onLongPress
                // arrives, so the release happens there.
                TouchHelper.press(v, new TouchHelper.TouchCallback() {
                    @Override
                    public void onLongPress() {
                        touchDelayed = true;
                        if (touchReleased) {
                            TouchHelper.release(v);
                        }
                    }

                    @Override
                    public void start() {

                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                // If the long-press callback has already come, the release happens here; otherwise
                // onLongPress will do it later.
                touchReleased = true;
                if (touchDelayed) {
                    TouchHelper.release(v);
                }
                LogUtils.v("抬起");
                break;
        }

        return false;
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
    }

    private boolean defaultFlagUchouzz = true;

    /**
     * Updates everything that depends on the selected tab except the pager. It sets mApp.tabIndex
     * and tells the home fragment whether it is visible. It passes 0 to setGray only for page 0
     * with mApp.bigEventGray set, and 1 otherwise. It then marks the variant's tab views as
     * selected.
     */
    public void switchTabChoosed(int position) {
        mApp.tabIndex = position;
        boolean selected = (position == 0);
        if(AppConfig.isUhouzzVariant){
            // The home fragment also becomes mApp.mainFragment here, whereas the Uhomes branch
            // sets mApp.currentFragment.
            if(uhouzzHomeFragment!=null){
                uhouzzHomeFragment.setPageVisible(selected);
                mApp.mainFragment = uhouzzHomeFragment;
            }
        }else{
            if(uhomesHomeFragment!=null){
                uhomesHomeFragment.setPageVisible(selected);
                mApp.currentFragment = uhomesHomeFragment;
            }
        }
        if (AppConfig.isUhouzzVariant) {
            if (position == 0) {
                if (mApp.bigEventGray) {
                    setGray(0);
                } else
                    setGray(1);
            } else {
                setGray(1);
            }
            // Tab order matches the Uhouzz pager: home 0, customer 1, wish list 2, me 3.
            rlUhouzzTabHomeUn.setSelected(position == 0);
            tabWishList.setSelected(position == 2);
            tabCustomer.setSelected(position == 1);
            tabUhouzzMeLayout.setSelected(position == 3);
        } else {
            // On the Uhomes bar, page 0 shows the selected home image and hides the unselected
            // one, and other pages do the reverse.
            if (position == 0) {
                if (mApp.bigEventGray) {
                    setGray(0);
                } else
                    setGray(1);
                tabUhomesHome.setVisibility(View.VISIBLE);
                rlUhomesTabHomeUn.setVisibility(View.GONE);
            } else {
                setGray(1);
                tabUhomesHome.setVisibility(View.GONE);
                rlUhomesTabHomeUn.setVisibility(View.VISIBLE);
            }
            tabLifeLayout.setSelected(position == 1);
            tabMsgHomeLayout.setSelected(position == 2);
            tabUhomesMeLayout.setSelected(position == 3);
        }
    }

}
