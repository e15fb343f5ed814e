/*
 * Plain static fields shared by the whole process, with no locking. A reader sees whatever was
 * last written, or the default below until ZZApplication fills it in. Only saveNetConfig keeps two
 * fields in step.
 */
package com.braredex.uhouzz;

/**
 * App-wide settings and run-time state, static only. Each value has one field: the variant flags
 * are set by ZZApplication.onCreate, location and version by ZZApplication.initAppInfo, the
 * one-key login key by ZZApplication.fetchConfig. URLs without a value in the tree are plain
 * example placeholders.
 */
public class AppConfig {

    // 身份：1 普通用户，3/4 合作方，5 直播（MainActivity.routeByIdentity）
    public static final int IDENTITY_UHOMES = 1;
    /**
     * The default of 1 equals IDENTITY_UHOMES, so code counts as an ordinary user until an
     * identity is set.
     */
    public static int identityType = 1;

    public static int appVersionCode;
    /**
     * It starts as "" rather than null, so string use before initAppInfo does not fail.
     */
    public static String appVersionName = "";
    // 1 走消息页，其他值打开 CoMsgActivity（MsgView）
    public static int messageType = 1;

    // 变体
    public static boolean isDisVariant = false;
    public static boolean isPickupApp = false;
    public static boolean isUhouzzVariant = false;
    /**
     * This is a compile-time constant, so classes that copy it, such as AppConstants, have the
     * value built in and must be recompiled when it changes.
     */
    public static final boolean IS_MAIN_APP = true;
    public static boolean isFullBrand = true;

    public static String netConfig = "";
    /**
     * It defaults to true while netConfig is still "". The two agree only after saveNetConfig has
     * run.
     */
    public static boolean isReleaseBuild = true;
    public static boolean pendingRestart = false;
    public static boolean useLargeFont = false;
    public static boolean isCommunicateMode = false;

    // 语言
    public static boolean isChinese = true;
    public static String language = "zh-cn";
    public static String locale = "zh_CN";

    // 定位，"lat,lng"
    public static double latitude;
    public static double longitude;
    public static String latLng = "";
    /**
     * These objects are created up front, so readers never need a null check before initAppInfo.
     */
    public static CityInfo locationInfo = new CityInfo();
    public static CityInfo currentCity = new CityInfo();
    public static Address currentAddress = new Address();

    // 一键登录的 key，由 fetchConfig 解密后写入
    public static String aliyunQuickLoginKey = "";

    // SharedPreferences / Intent 的键
    public static final String KEY_XCODE = "xcode";
    public static final String WEEX_URI_KEY = "weexUri";
    public static final String IDENTITY_EXTRA_KEY = "identity_from_intent";
    public static final String KEY_FROM_NOTIFICATION = "from_notification";

    public static String cookieDomain = "sampleapp.example";

    // Weex 页面：assets 下的 bundle 路径
    public static final String HOME_URL = "dist/js/home.js";
    public static final String WEEX_LIVE_URL = "dist/js/live.js";
    public static final String WEEX_LIVE_EVENT_URL = "dist/js/liveEvent.js";
    public static final String WEEX_EVENT_URL = "dist/js/life.js";
    public static final String WEEX_REFRESH_URL = "dist/js/refresh.js";
    public static final String WEEX_FRAGMENT_URL = "dist/js/fragment.js";

    // 隐私政策与用户协议
    public static final boolean USE_APP_PRIVACY_URL = true;
    public static final String PRIVACY_URL_MAIN = "https://www.example.com/privacy";
    public static final String PRIVACY_URL_SECONDARY = "https://www.example.com/privacy-secondary";
    public static final String PRIVACY_URL_DEFAULT = "https://www.example.com/agreement";
    public static final String AGREEMENT_URL_MAIN = "https://www.example.com/user-agreement";
    public static final String AGREEMENT_URL_SECONDARY = "https://www.example.com/user-agreement-secondary";

    /**
     * Keeps the network configuration name; only "release" counts as a release build.
     */
    public static void saveNetConfig(String config) {
        netConfig = config;
        // The comparison is null-safe and case-sensitive: null or "Release" both give false.
        isReleaseBuild = "release".equals(config);
    }

    /**
     * Both fields default to "", never null.
     */
    public static class CityInfo {
        public String current_cityName = "";
        public String current_countryId = "";
    }

    public static class Address {
        /**
         * This stays 0 until a city is chosen.
         */
        public int city_id;
    }
}
