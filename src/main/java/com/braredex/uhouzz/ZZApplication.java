/*
 * Application subclass that holds process-wide state and the app's foreground and background
 * handling. The static instance is set first in onCreate. Login and user data are cached in fields
 * and persisted as JSON through SPUtils; the getters reload them lazily when the field is null,
 * and clearUserSession empties both copies. An inner lifecycle tracker counts started activities
 * to detect foreground and background transitions, which post EventBus events, notify the
 * bootstrap and Flutter bridges and re-run fetchConfig. Server config calls update public flags
 * that other screens read, and fetchMapConfig chains into checkPhoneBinding.
 */
package com.braredex.uhouzz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.multidex.MultiDexApplication;

import com.meiqia.core.callback.OnRegisterDeviceTokenCallback;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.evnora.activity.ShortVideoMain2Activity;
import com.evnora.data.MediaItem;
import com.evnora.data.UploadBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.braredex.uhouzz.activitys.CustomizedMQConversationActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.dialog.PrivacyTipsDialog;
import com.braredex.uhouzz.fragments.HomeFragment;
import com.braredex.uhouzz.fragments.UhomesHomeFragment;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.https.HttpsManager;
import com.braredex.uhouzz.model.AppViewModel;
import com.braredex.uhouzz.model.CheckPhoneBindingResult;
import com.braredex.uhouzz.model.ConfigResultV2;
import com.braredex.uhouzz.model.CountrysResult;
import com.braredex.uhouzz.model.bean.Country;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.model.bean.UserBaseInforBean;
import com.braredex.uhouzz.model.bean.WeexLocationBean;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.retrofit.RetrofitManager;
import com.braredex.uhouzz.utils.AesCipher;
import com.braredex.uhouzz.utils.ActivityGuard;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.ContextUtils;
import com.braredex.uhouzz.utils.DeviceInfoUtils;
import com.braredex.uhouzz.utils.OneKeyLoginManager;
import com.braredex.uhouzz.utils.ReportUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.views.MsgView;
import com.braredex.uhouzz.views.UploadImageVideo;
import com.braredex.uhouzz.views.UploadMediaView;
import com.braredex.uhouzz.weexbase.WXPageActivity;

import de.greenrobot.event.EventBus;

import events.AppStateEvent;
import events.BindEmailEvent;
import events.BindMobileEvent;
import events.HomeTabEvent;
import events.LogoutEvent;
import events.MainActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import logging.Logger;

import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import okhttp3.OkHttpClient;

import org.apache.weex.bridge.SimpleJSCallback;

/**
 * Callers reach this object through getInstance, which returns null until the platform has run
 * onCreate.
 */
public class ZZApplication extends MultiDexApplication {

   public static final String volleyTag = "volley";
   public static final String appTag = "demohome";
   public static boolean globalFlag = false;
   /**
    * Created by initActivityTracking during onCreate. Activities are added on create and removed
    * on destroy, so it holds every live activity in creation order.
    */
   public static Stack<Activity> activityStack;
   public static ZZApplication instance;
   private static volatile long lastSyncTime;

   /**
    * Overwritten with "release" in onCreate and passed to AppConfig.saveNetConfig before
    * super.onCreate runs.
    */
   public String netConfig = "";

   public String systemVersion = "";

   /**
    * This and the other device fields stay empty until initAppInfo fills them.
    */
   public String deviceId = "";

   public String channel = "";

   public String deviceModel = "";

   public int densityDpi;

   public int screenHeight;

   public int screenWidth;
   public Bitmap cachedBitmap;
   public List<Country> countries = new ArrayList();

   public String deviceTag = "";
   /**
    * Updated by the lifecycle tracker on both create and resume, so it follows the most recently
    * shown activity.
    */
   public Activity currentActivity;

   public HomeFragment mainFragment;
   /**
    * Built in onCreate with the application-scoped factory, so one instance serves the whole
    * process; null before onCreate.
    */
   private AppViewModel appViewModel;
   public List<String> tags = new ArrayList();

   public int tabIndex = 0;
   public Bitmap previewBitmap;
   public String sessionToken;
   public UploadBean uploadBean;

   public int retryCount = 0;
   /**
    * In-memory copy of the JSON stored under "login_info"; read it through getLoginData so that
    * the stored copy is loaded when this is null.
    */
   public LoginData loginData;
   public WeexLocationBean location;

   /**
    * Built lazily by getProgressClient and rebuilt unconditionally by initAppInfo.
    */
   private OkHttpClient progressClient;

   public int badgeCount = 0;

   public int unreadCount = 0;

   public int messageCount = 0;

   public List<MsgView> msgViews = new ArrayList();

   /**
    * In-memory copy of the JSON stored under "user_info"; getUserInfo reloads it when null.
    */
   public UserBaseInforBean userInfo;

   public int statusBarHeight;

   /**
    * Starts true, so createMainIntent opens MainActivity until checkPhoneBinding reports an
    * unconfirmed phone.
    */
   public boolean phoneBound = true;

   public boolean needRefresh = false;

   /**
    * Only fetchConfig writes this, and it only ever sets it to true.
    */
   public boolean bigEventGray = false;

   public boolean realNameCertified = false;

   public Map<String, File> uploadFiles;

   public UhomesHomeFragment currentFragment;

   public String pendingRoute;

   /**
    * Written together with mapEnabled by fetchMapConfig when the config carries a map section.
    */
   public String mapRegion = "";

   public boolean mapEnabled = true;

   /**
    * JS callback that sendSignatureKey invokes with the signature; nothing is sent while it is
    * null.
    */
   public SimpleJSCallback signatureCallback;

   public SimpleJSCallback loginCallback;

   public List<UploadImageVideo> uploadImageVideos = new ArrayList();

   public List<UploadMediaView> uploadMediaViews = new ArrayList();

   public SimpleJSCallback logoutCallback;
   private boolean loginCheckPending;
   public IWXAPI wxApi;
   /**
    * True at start and again after each transition to background, so the next activity start runs
    * the foreground work once.
    */
   private boolean needsReload = true;
   public boolean inBackground = false;
   public boolean initialized = false;
   public boolean networkReady = false;
   /**
    * Replaced in initAppInfo by the map stored under the key "emljiMap" (spelled that way), when
    * that entry is non-empty.
    */
   public Map<String, String> emojiMap = new HashMap();

   public int pageCount;

   public int selectedPosition = 0;

   public boolean dialogShowing = false;

   /**
    * Set from the inverse of the config's is_cn_mainland flag; checkPhoneBinding skips its request
    * when this is true and AppConfig.isChinese is false.
    */
   public boolean overseas = false;
   public int countryCode = 86;

   public boolean showAi = false;

   /**
    * Starts true; updateEmailBinding sets it from whether the email is non-empty.
    */
   public boolean emailBound = true;

   public boolean pendingJump = false;

   /**
    * Count of started minus stopped activities, leaving out PrivacyTipsDialog; zero means nothing
    * is visible.
    */
   public int activityCount = 0;
   public SimpleJSCallback refreshCallback;
   public SimpleJSCallback bindCallback;
   public String pendingUrl;

   public boolean isSharing = false;

   public boolean flutterStarted = false;

   public String channelId = "";

   /**
    * Album picks for evaluation are delivered to these; each is told apart by its getTag.
    */
   public List<EvaluateMediaListener> evaluateMediaListeners = new ArrayList<>();

   public List<NextStepMediaListener> nextStepMediaListeners = new ArrayList<>();

   /**
    * An upload view that takes album picks for evaluation; matched by its tag.
    */
   public interface EvaluateMediaListener {
      Object getTag();

      void onEvaluateMediaSelected(List<MediaItem> list);
   }

   /**
    * Receives the album picks when the album hands them on to the next step.
    */
   public interface NextStepMediaListener {
      void onMediaSelected(List<MediaItem> list);
   }

   /**
    * Called by MainActivity once its tabs are set up and consent is given: the map config decides
    * the tab visibility through the AppViewModel.
    */
   public void onMainViewInit() {
      // Returns at once; the tab visibility changes only when the config response arrives on the
      // main thread.
      fetchMapConfig();
   }

   /**
    * The method lock and the inner block both lock ZZApplication.class. Java monitors are
    * reentrant, so the nested block is harmless.
    */
   public static synchronized ZZApplication getInstance() {
      ZZApplication application;
      synchronized (ZZApplication.class) {
         application = instance;
      }
      return application;
   }

   /**
    * A null third argument makes openCustomerService take its TextUtils.isEmpty branch.
    */
   public void startConsultation(Map<String, String> map, Activity activity) {
      startConsultationFor(map, activity, null);
   }

   /**
    * Logs the consultation event first. A logged-in user has the push device ID registered with
    * the customer-service SDK. Because both the success and failure callbacks open the
    * conversation, a failed registration never blocks the chat.
    */
   public void startConsultationFor(final Map<String, String> map, final Activity activity, final String str) {
      ReportUtils.onEventLabel(activity, "consultation", "online");
      if (isLoggedIn()) {
         MQManager.getInstance(activity).registerDeviceToken(PushServiceFactory.getCloudPushService().getDeviceId(), new OnRegisterDeviceTokenCallback() {
            public void onFailure(int code, String msg) {
               ZZApplication.this.openCustomerService(map, activity, str);
            }

            public void onSuccess() {
               ZZApplication.this.openCustomerService(map, activity, str);
            }
         });
         return;
      }
      // Logged-out users go to the register-or-login page with no parameters; this method does not
      // resume the consultation after login.
      WXPageActivity.startPage(activity, "registeOrLogin", new HashMap<>());
   }

   /**
    * The order matters: shared caches are cleared through the bootstrap callback, then the
    * session, then identity type 1 is written to both SPUtils and AppConfig. Only after that is
    * LogoutEvent posted, so subscribers already see a logged-out state. The pickup variant just
    * finishes the caller. Other variants close the caller's affinity stack and reopen MainActivity
    * with extra "postion" set to 0.
    */
   public void logout(Activity activity) {
      Map hashMap = new HashMap();
      AppBootstrap.getInstance().invokeCallback("clearAllCache", hashMap);
      clearUserSession();
      SPUtils.getInstance().put("identityStr", 1);
      AppConfig.identityType = 1;
      EventBus.getDefault().post(new LogoutEvent());
      if (AppConfig.isPickupApp) {
         activity.finish();
         return;
      }
      activity.finishAffinity();
      Intent intent = new Intent(activity, MainActivity.class);
      intent.putExtra("postion", 0);
      activity.startActivity(intent);
   }

   /**
    * Clears the same data as logout and also resets privacy acceptance through AppBootstrap, but
    * posts no LogoutEvent. The splash start is issued while the caller is still alive, and
    * finishAffinity then closes it and its affinity stack.
    */
   public void logoutToSplash(Activity activity) {
      Map hashMap = new HashMap();
      AppBootstrap.getInstance().invokeCallback("clearAllCache", hashMap);
      clearUserSession();
      SPUtils.getInstance().put("identityStr", 1);
      AppConfig.identityType = 1;
      AppBootstrap.setPrivacyAccepted(false);
      activity.startActivity(new Intent(activity, SplashActivity.class));
      activity.finishAffinity();
   }

   /**
    * Synchronized on the same monitor as getLoginData and clearUserSession, so a reader never sees
    * the field and the stored copy mid-update. Passing null stores the Gson text "null", which
    * getLoginData later parses back to null.
    */
   public synchronized void setLoginData(LoginData data) {
      this.loginData = data;
      if (AppConfig.isPickupApp) {
         LogUtils.v("\u63a5\u9001\u673a\u767b\u5f55");
      }
      SPUtils.getInstance().put("login_info", new Gson().toJson(data));
   }

   /**
    * Persists like setLoginData, under "user_info", and shares the same lock with getUserInfo.
    */
   public synchronized void setUserInfo(UserBaseInforBean info) {
      this.userInfo = info;
      SPUtils.getInstance().put("user_info", new Gson().toJson(info));
   }

   /**
    * Copies the persisted HTTP cookies into the WebView CookieManager. When the store is empty,
    * the method returns without touching WebView cookies, so no Authorization or language cookie
    * is set either. Otherwise every WebView cookie is removed first. Matching cookies are re-added
    * under one fixed domain as bare name=value pairs, which drops their path and expiry
    * attributes.
    */
   public void syncCookies(Context context) {
      List cookies = new PersistentCookieStore(context).getCookies();
      if (!ObjectUtils.isEmpty(cookies)) {
         CookieManager cookieManager = CookieManager.getInstance();
         cookieManager.setAcceptCookie(true);
         cookieManager.removeAllCookie();
         Iterator it = cookies.iterator();
         while (it.hasNext()) {
            HttpCookie httpCookie = (HttpCookie) it.next();
            // Matching is a substring test on the cookie domain, so subdomains of
            // AppConfig.cookieDomain also pass.
            if (httpCookie.getDomain().contains(AppConfig.cookieDomain)) {
               cookieManager.setCookie(".sampleapp.example", httpCookie.getName() + "=" + httpCookie.getValue());
            }
         }
         // getLoginData may load the session from SPUtils here; the header value is the
         // uhouzz_token.
         if (getInstance().getLoginData() != null) {
            cookieManager.setCookie(".demohome.example", "Authorization=" + getInstance().getLoginData().uhouzz_token);
         }
         // The language cookie is always written, once session cookies exist: "zh-cn" when
         // AppConfig.isChinese is true and "en-us" otherwise.
         if (AppConfig.isChinese) {
            cookieManager.setCookie(".demohome.example", "language=zh-cn");
         } else {
            cookieManager.setCookie(".demohome.example", "language=en-us");
         }
      }
   }

   /**
    * Login is delegated to whatever handler the bootstrap registered for "requestLogin";
    * isNative=true is always sent.
    */
   public void requestLogin(Context context) {
      Map hashMap = new HashMap();
      hashMap.put("isNative", Boolean.valueOf(true));
      AppBootstrap.getInstance().invokeCallback("requestLogin", hashMap);
   }

   /**
    * Same request as requestLogin, with a redirectClient entry added so the handler can route
    * after login.
    */
   public void requestLoginWithRedirect(Context context, String redirectClient) {
      Map hashMap = new HashMap();
      hashMap.put("isNative", Boolean.valueOf(true));
      hashMap.put("redirectClient", redirectClient);
      AppBootstrap.getInstance().invokeCallback("requestLogin", hashMap);
   }

   /**
    * Adds the user's profile to the caller's map, so the caller sees these entries afterwards. The
    * map must really be a HashMap, because it is cast for MQIntentBuilder. Gender 0 becomes "",
    * gender 1 becomes R.string.man, and any other value, such as 2, becomes R.string.woman. The
    * version entry repeats the 7059 that initAppInfo stores as appVersionCode.
    */
   public void openCustomerService(Map<String, String> map, Activity activity, String str) {
      UserBaseInforBean user = getUserInfo();
      map.put("name", user.nickname);
      map.put("avatar", user.picture);
      int gender = user.gender;
      map.put("gender", gender == 0 ? "" : getString(gender == 1 ? R.string.man : R.string.woman));
      map.put("cust_id", user.cust_id);
      map.put("APP\u540d\u5b57", "\u793a\u4f8b\u5e94\u7528");
      map.put("\u7528\u6237\u6765\u6e90\u6e20\u9053", this.channel);
      map.put("\u7248\u672c", 7059 + "");
      // The city entry is added only when the located city name is non-empty.
      if (!StringUtils2.isEmpty(AppConfig.locationInfo.current_cityName)) {
         map.put("\u57ce\u5e02", AppConfig.locationInfo.current_cityName);
      }
      new Crobd();
      if (TextUtils.isEmpty(str)) {
         if (AppConfig.isChinese) {
            Crobd.getJ();
         } else {
            Crobd.getK();
         }
      }
      // A non-empty cust_id ties the conversation to that customer through setCustomizedId;
      // otherwise only the client info is sent.
      String custId = getCustId();
      if (!StringUtils2.isEmpty(custId)) {
         activity.startActivity(new MQIntentBuilder(activity, CustomizedMQConversationActivity.class).setClientInfo((HashMap) map).setCustomizedId(custId).build());
      } else {
         activity.startActivity(new MQIntentBuilder(activity, CustomizedMQConversationActivity.class).setClientInfo((HashMap) map).build());
      }
   }

   public void attachBaseContext(Context context) {
      super.attachBaseContext(context);
   }

   /**
    * Checks are ordered: if both variant flags are set, the isDisVariant result "2" wins over the
    * pickup result.
    */
   public String getPlatformId() {
      if (AppConfig.isDisVariant) {
         return "2";
      }
      if (AppConfig.isPickupApp) {
         return "42";
      }
      return "12";
   }

   /**
    * Does nothing when logged out. When logged in, a null or empty email sets emailBound false and
    * posts BindEmailEvent; a non-empty one sets it true with no event.
    */
   public void updateEmailBinding(String email) {
      if (isLoggedIn()) {
         this.emailBound = !StringUtils2.isEmpty(email);
         if (!this.emailBound) {
            EventBus.getDefault().post(new BindEmailEvent());
         }
      }
   }

   /**
    * Runs only for a logged-in user when AppConfig.isChinese is true or the user is not overseas.
    * The result is handled on the main thread. With error_code 0 and data present,
    * is_phone_confirmed == 1 marks the phone bound; 0 clears phoneBound and posts BindMobileEvent.
    * Any other response keeps the previous value, and request errors go to the ApiErrorListener.
    */
   public void checkPhoneBinding() {
      if (isLoggedIn()) {
         if (AppConfig.isChinese || !this.overseas) {
            Map hashMap = new HashMap(10);
            RxErrorHandler build = RxErrorHandler.builder().with(this).responseErrorListener(new ApiErrorListener() {
               public void handleResponseError(Context context, Throwable th) {
                  super.handleResponseError(context, th);
               }
            }).build();
            // The new instance is discarded; the request goes through the static apiService.
            new ApiClient();
            ApiClient.apiService.checkPhoneBinding(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandleSubscriber<CheckPhoneBindingResult>(build) {
               public void onNext(CheckPhoneBindingResult checkPhoneBindingResult) {
                  if (checkPhoneBindingResult.error_code == 0 && checkPhoneBindingResult.data != null) {
                     ZZApplication.this.phoneBound = checkPhoneBindingResult.data.is_phone_confirmed == 1;
                     if (!ZZApplication.this.phoneBound) {
                        EventBus.getDefault().post(new BindMobileEvent());
                     }
                  }
               }
            });
         }
      }
   }

   /**
    * After this, getLoginData returns null and getUserInfo returns a fresh empty bean, because the
    * stored strings are empty. Note that "original_identityStr" is written as the string "1",
    * while logout writes "identityStr" as an int.
    */
   public synchronized void clearUserSession() {
      this.loginData = null;
      this.userInfo = null;
      SPUtils.getInstance().put("original_identityStr", "1");
      SPUtils.getInstance().put("user_info", "");
      SPUtils.getInstance().put("login_info", "");
      SPUtils.getInstance().put("unReadMomentMessageTip", "");
   }

   public AppViewModel getAppViewModel() {
      return this.appViewModel;
   }

   /**
    * The result is "" only when the package lookup fails. A missing key yields null from
    * Bundle.getString.
    */
   public String getMetaData(String key) {
      ApplicationInfo applicationInfo;
      try {
         applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         applicationInfo = null;
      }
      return applicationInfo != null ? applicationInfo.metaData.getString(key) : "";
   }

   /**
    * Sends is_google_play as "1" or "0" from AppBootstrap.isMainVariant and applies the response
    * on the main thread. Gray mode is only ever switched on and announced through a HomeTabEvent.
    * Live-tab visibility goes to a static field of ShortVideoMain2Activity. Unlike fetchMapConfig,
    * this call does not trigger checkPhoneBinding.
    */
   public void fetchConfig() {
      Map hashMap = new HashMap(10);
      AppBootstrap.getInstance();
      hashMap.put("is_google_play", AppBootstrap.isMainVariant(getApplicationContext()) ? "1" : "0");
      RxErrorHandler build = RxErrorHandler.builder().with(this).responseErrorListener(new ApiErrorListener() {
         public void handleResponseError(Context context, Throwable th) {
            super.handleResponseError(context, th);
         }
      }).build();
      new ApiClient();
      ApiClient.apiService.getConfig(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandleSubscriber<ConfigResultV2>(build) {
         public void onNext(ConfigResultV2 configResultV2) {
            if (configResultV2.error_code == 0 && configResultV2.data != null) {
               if (configResultV2.data.big_event_gray) {
                  ZZApplication.this.bigEventGray = true;
                  HomeTabEvent homeTabEvent = new HomeTabEvent();
                  homeTabEvent.gray = configResultV2.data.big_event_gray;
                  EventBus.getDefault().post(homeTabEvent);
               }
               ShortVideoMain2Activity.isShowTab0 = configResultV2.data.release_live_switch;
               ZZApplication.this.realNameCertified = configResultV2.data.real_name_certified_switch;
               // The encrypted payload is decrypted and parsed as a JSON object. When it has the
               // quick-login entry, that key is stored and the one-key login manager is
               // initialised. Any failure here, including a non-string value failing the String
               // cast, is caught, so the showAi and location fields below are still applied.
               if (!StringUtils2.isEmpty(configResultV2.data.encode_data)) {
                  try {
                     String decoded = new AesCipher().decrypt(configResultV2.data.encode_data);
                     if (!StringUtils2.isEmpty(decoded)) {
                        Map map = (Map) new Gson().fromJson(decoded, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        if (map.containsKey("aliyun_quick_login")) {
                           AppConfig.aliyunQuickLoginKey = (String) map.get("aliyun_quick_login");
                           OneKeyLoginManager.getInstance().init(ZZApplication.this.getApplicationContext());
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               ZZApplication.this.showAi = configResultV2.data.is_show_ai;
               if (configResultV2.data.location != null) {
                  ZZApplication.this.overseas = !configResultV2.data.location.is_cn_mainland;
               }
            }
         }
      });
   }

   /**
    * Keys are country IDs as strings, and each value is the currency followed by its sign; for
    * example, currency "CNY" with sign "¥" gives "CNY¥". With duplicate IDs, the later country
    * overwrites the earlier one. An empty list gives an empty map.
    */
   public HashMap<String, String> getCountryCurrencyMap() {
      List<Country> list = getInstance().countries;
      HashMap<String, String> hashMap = new HashMap<>(10);
      for (Country country : list) {
         StringBuilder sb = new StringBuilder();
         sb.append(country.currency);
         sb.append(country.sign);
         hashMap.put(String.valueOf(country.countryid), sb.toString());
      }
      return hashMap;
   }

   public Activity getCurrentActivity() {
      return currentActivity;
   }

   /**
    * Loads lazily from SPUtils while the field is null. An empty stored string or a parse failure
    * returns null without caching anything, so the next call tries the stored copy again.
    */
   public synchronized LoginData getLoginData() {
      if (this.loginData != null) {
         return this.loginData;
      }
      String string = SPUtils.getInstance().getString("login_info", "");
      if (StringUtils2.isEmpty(string)) {
         return null;
      }
      try {
         this.loginData = new Gson().fromJson(string, LoginData.class);
         return this.loginData;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Uses the same config endpoint as fetchConfig but with empty parameters. The map section sets
    * the view-model tab visibility, mapRegion and mapEnabled. The location section updates
    * overseas before calling checkPhoneBinding, so that check uses the new value. getAppViewModel
    * is non-null here only because onCreate ran earlier.
    */
   public void fetchMapConfig() {
      HashMap hashMap = new HashMap(10);
      RxErrorHandler build = RxErrorHandler.builder().with(this).responseErrorListener(new ApiErrorListener() {
         public void handleResponseError(Context context, Throwable th) {
            super.handleResponseError(context, th);
         }
      }).build();
      new ApiClient();
      ApiClient.apiService.getConfig(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandleSubscriber<ConfigResultV2>(build) {
         public void onNext(ConfigResultV2 configResultV2) {
            if (configResultV2.error_code == 0 && configResultV2.data != null) {
               if (configResultV2.data.map != null) {
                  ZZApplication.this.getAppViewModel().updateTabVisibility(configResultV2.data.map.enable);
                  ZZApplication.this.mapRegion = configResultV2.data.map.region;
                  ZZApplication.this.mapEnabled = configResultV2.data.map.enable;
               }
               if (configResultV2.data.location != null) {
                  ZZApplication.this.overseas = !configResultV2.data.location.is_cn_mainland;
                  ZZApplication.this.checkPhoneBinding();
               }
            }
         }
      });
   }

   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
   }

   /**
    * The instance is assigned first so that code reached during initialisation can call
    * getInstance. The net config is saved before super.onCreate. Activity tracking is registered
    * before the variant flags and SDK setup. The full app init, and the loginCheckPending flag,
    * happen only in the main process and only after every consent is given, so other processes and
    * first launches before consent skip them.
    */
   public void onCreate() {
      instance = this;
      this.appViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(AppViewModel.class);
      LogUtils.e("release  \u5305 \u76f4\u63a5\u8d70\u7ebf\u4e0a");
      this.netConfig = "release";
      DeviceInfoUtils.init();
      LogUtils.e("\u7a0b\u5e8f\u521d\u59cb\u5316 saveNetConfig \u6700\u7ec8\u7684\u914d\u7f6e\u662f " + this.netConfig);
      AppConfig.saveNetConfig(this.netConfig);
      super.onCreate();
      initActivityTracking();
      AppConfig.isDisVariant = AppBootstrap.isDisVariant(this);
      AppConfig.isPickupApp = AppBootstrap.isPickupApp(this);
      com.fm.openinstall.OpenInstall.preInit(this);
      ContextUtils.init(this);
      this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
      if (ActivityGuard.isMainProcess(this) && AppBootstrap.isAllAgreed()) {
         this.loginCheckPending = true;
         AppBootstrap.getInstance().initApp(this);
      }
   }

   /**
    * Builds the ProgressManager-wrapped client on first use; the check is not synchronized, and
    * initAppInfo replaces the client whenever it runs.
    */
   public OkHttpClient getProgressClient() {
      if (this.progressClient == null) {
         this.progressClient = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
      }
      return this.progressClient;
   }

   /**
    * Returns null when encoding throws, so callers must accept a null signature.
    */
   public String getSignature() {
      try {
         return new AesCipher().encode(AesCipher.getSignSource(this));
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Computes the same encoded value as getSignature and invokes the JS callback with
    * {"signature_key": value}. Nothing is sent when no callback is set, and exceptions are only
    * printed.
    */
   public void sendSignatureKey() {
      try {
         String signature = new AesCipher().encode(AesCipher.getSignSource(this));
         JSONObject jSONObject = new JSONObject();
         jSONObject.put("signature_key", signature);
         if (this.signatureCallback != null) {
            this.signatureCallback.invoke(jSONObject);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * When nothing is stored or parsing fails, this returns a new empty bean without caching it. A
    * stored Gson text "null" parses to null, which is then both cached and returned.
    */
   public synchronized UserBaseInforBean getUserInfo() {
      if (this.userInfo != null) {
         return this.userInfo;
      }
      String string = SPUtils.getInstance().getString("user_info", "");
      if (StringUtils2.isEmpty(string)) {
         return new UserBaseInforBean();
      }
      try {
         this.userInfo = new Gson().fromJson(string, UserBaseInforBean.class);
         return this.userInfo;
      } catch (Exception e) {
         e.printStackTrace();
         return new UserBaseInforBean();
      }
   }

   /**
    * Returns "" only when getUserInfo yields null; an empty bean yields its own cust_id value.
    */
   public String getCustId() {
      UserBaseInforBean user = getInstance().getUserInfo();
      return user != null ? user.cust_id : "";
   }

   @NonNull
   public Intent createMainIntent() {
      EventBus.getDefault().post(new MainActivityEvent());
      Intent intent = new Intent();
      if (this.phoneBound) {
         intent.setClass(instance, MainActivity.class);
      } else {
         // Phone not bound yet: open the bind-mobile page first
         Uri parse = Uri.parse("http:/dist/js/" + "inputConnectMobile.js");
         Map hashMap = new HashMap();
         hashMap.put("codeType", "bindMobile");
         intent.setData(parse);
         intent.putExtra("message", (Serializable) hashMap);
         intent.setClass(instance, WXPageActivity.class);
      }
      return intent;
   }

   public void onNavigate(Activity activity, String str) {
   }

   /**
    * First loads synchronously from the disk cache, or from the bundled asset when the cache is
    * empty. A cached result is applied only when its code is 0, otherwise the field keeps its
    * previous list. A network refresh then runs. A successful response, with code 0, overwrites
    * both the cache and the field on the main thread.
    */
   public void loadCountries() {
      String string = CacheDiskUtils.getInstance().getString("COUNTRYS_JSON");
      if (StringUtils2.isEmpty(string)) {
         Reader reader = StringUtils2.openAssetReader("country_info.json", this);
         this.countries = new Gson().fromJson(reader, CountrysResult.class).data;
         CloseUtils.closeIO(reader);
      } else {
         CountrysResult countrysResult = new Gson().fromJson(string, CountrysResult.class);
         if (countrysResult.code == 0) {
            this.countries = countrysResult.data;
         }
      }
      HashMap hashMap = new HashMap(10);
      RxErrorHandler build = RxErrorHandler.builder().with(this).responseErrorListener(new ApiErrorListener()).build();
      RetrofitManager.getInstance().getCountries(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandleSubscriber<CountrysResult>(build) {
         public void onNext(CountrysResult countrysResult) {
            if (countrysResult.code == 0) {
               CacheDiskUtils.getInstance().put("COUNTRYS_JSON", new Gson().toJson(countrysResult));
               ZZApplication.this.countries = countrysResult.data;
            }
         }
      });
   }

   /**
    * Stored coordinates default to "0.0", so a fresh install gives latLng "0.0,0.0"; stored 31.2
    * and 121.5 give "31.2,121.5". A malformed stored coordinate makes Double.parseDouble throw
    * NumberFormatException. Version name and code are fixed values written into AppConfig here.
    */
   public void initAppInfo() {
      this.progressClient = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
      AppConfig.latitude = Double.parseDouble(SPUtils.getInstance().getString("LATITUDE", "0.0"));
      AppConfig.longitude = Double.parseDouble(SPUtils.getInstance().getString("LONGITUDE", "0.0"));
      AppConfig.latLng = AppConfig.latitude + "," + AppConfig.longitude;
      AppConfig.appVersionName = "7.99.3.1";
      AppConfig.appVersionCode = 7059;
      Log.e("sampleapp", "appVersionName:" + AppConfig.appVersionName);
      this.deviceId = DeviceInfoUtils.getDeviceId(this);
      this.channel = ChannelReaderUtil.getChannel(this);
      this.deviceModel = DeviceInfoUtils.getDeviceModel();
      this.systemVersion = DeviceInfoUtils.getSystemVersion();
      this.statusBarHeight = BarUtils.getStatusBarHeight();
      String string = SPUtils.getInstance().getString("emljiMap", "");
      if (!StringUtils2.isEmpty(string)) {
         this.emojiMap = new Gson().fromJson(string, new TypeToken<HashMap<String, String>>() {
         }.getType());
      }
   }

   /**
    * onCreate calls this after super.onCreate. Each call creates a new stack and registers another
    * tracker.
    */
   public void initActivityTracking() {
      activityStack = new Stack<>();
      registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
   }

   /**
    * For the pickup variant, a uhouzz_token alone counts as logged in; other variants also need a
    * non-empty access_token. Repeated getLoginData calls hit the cached field after the first
    * load.
    */
   public boolean isLoggedIn() {
      if (AppConfig.isPickupApp) {
         return getUserInfo() != null && getLoginData() != null && !StringUtils2.isEmpty(getLoginData().uhouzz_token);
      }
      return getUserInfo() != null && getLoginData() != null && !StringUtils2.isEmpty(getLoginData().access_token) && !StringUtils2.isEmpty(getLoginData().uhouzz_token);
   }

   public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

      public void onActivityCreated(Activity activity, Bundle bundle) {
         ZZApplication.activityStack.add(activity);
         ZZApplication.this.currentActivity = activity;
      }

      /**
       * The count rises for every activity except PrivacyTipsDialog. The foreground work runs only
       * when the count is positive, needsReload is set and consent is given; needsReload is
       * cleared first so that later starts skip it. For example, A starts (count 1, work runs),
       * then B starts (count 2, skipped). Before consent, needsReload stays true, so the first
       * start after consent runs the work.
       */
      public void onActivityStarted(final Activity activity) {
         if (!(activity instanceof PrivacyTipsDialog)) {
            ZZApplication.this.activityCount++;
         }
         Log.e("Lifecycle", "onActivityStarted: " + activity.getClass().getSimpleName() + "-" + ZZApplication.this.activityCount);
         // App came back to the foreground
         if (ZZApplication.this.activityCount > 0 && ZZApplication.this.needsReload && AppBootstrap.isAllAgreed()) {
            ZZApplication.this.needsReload = false;
            ReportUtils.onEvent(activity, "UH_01194");
            ReportUtils.flush(ZZApplication.this.getApplicationContext());
            ZZApplication.this.inBackground = false;
            ZZApplication.this.fetchConfig();
            HttpsManager.refresh();
            AppStateEvent appStateEvent = new AppStateEvent();
            appStateEvent.isBackground = false;
            EventBus.getDefault().post(appStateEvent);
            Map hashMap = new HashMap();
            hashMap.put("isFront", Boolean.valueOf(true));
            AppBootstrap.getInstance().invokeCallback("backgroudEvent", hashMap);
            // A no-argument Handler binds to the calling thread's looper, which here is the main
            // thread. The Flutter listeners receive {type: "backgroudEvent", data: {isFront:
            // true}} 500 ms after the bootstrap callback.
            new Handler().postDelayed(new Runnable() {
               public void run() {
                  Map hashMap = new HashMap();
                  Map hashMap2 = new HashMap();
                  hashMap2.put("isFront", Boolean.valueOf(true));
                  hashMap.put("type", "backgroudEvent");
                  hashMap.put("data", hashMap2);
                  FlutterBridge.getInstance().notifyPushListeners(hashMap);
               }
            }, 500);
         }
      }

      public void onActivityResumed(Activity activity) {
         ZZApplication.this.currentActivity = activity;
      }

      public void onActivityPaused(Activity activity) {
      }

      /**
       * PrivacyTipsDialog is left out here as in onActivityStarted, which keeps the count
       * balanced. For example, when B is stopped after A has stopped, the count falls from 1 to 0
       * and the background work runs. If consent is missing at that moment, needsReload and
       * inBackground stay unchanged.
       */
      public void onActivityStopped(final Activity activity) {
         Log.e("Lifecycle", "onActivityStopped: " + activity.getClass().getSimpleName() + "-" + ZZApplication.this.activityCount);
         try {
            if (!(activity instanceof PrivacyTipsDialog)) {
               ZZApplication.this.activityCount--;
            }
         } catch (Exception ignored) {
         }
         // Last visible activity stopped: app went to the background
         if (ZZApplication.this.activityCount == 0 && AppBootstrap.isAllAgreed()) {
            ZZApplication.this.needsReload = true;
            ReportUtils.onEvent(activity, "UH_01195");
            ReportUtils.flush(ZZApplication.this.getApplicationContext());
            ZZApplication.this.inBackground = true;
            AppStateEvent appStateEvent = new AppStateEvent();
            appStateEvent.isBackground = true;
            EventBus.getDefault().post(appStateEvent);
            Map hashMap = new HashMap();
            hashMap.put("isFront", Boolean.valueOf(false));
            AppBootstrap.getInstance().invokeCallback("backgroudEvent", hashMap);
            // Same delayed Flutter notification as on start, with isFront set to false.
            new Handler().postDelayed(new Runnable() {
               public void run() {
                  Map hashMap = new HashMap();
                  Map hashMap2 = new HashMap();
                  hashMap2.put("isFront", Boolean.valueOf(false));
                  hashMap.put("type", "backgroudEvent");
                  hashMap.put("data", hashMap2);
                  FlutterBridge.getInstance().notifyPushListeners(hashMap);
               }
            }, 500);
         }
      }

      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      }

      /**
       * Removes the activity from the stack but leaves currentActivity unchanged; the next create
       * or resume overwrites it.
       */
      public void onActivityDestroyed(Activity activity) {
         ZZApplication.activityStack.remove(activity);
      }
   }
}
