/*
 * The constants simply repeat AppConfig's compile-time constants, so each value is set in one
 * place but built into every class that reads it. Only privacyDialogShown changes at run time.
 */
package com.braredex.uhouzz;

/**
 * Names the privacy dialogs use. The URLs and the main-app flag are AppConfig's values (one
 * source); the language in use is AppConfig.language.
 */
public class AppConstants {

    // 所有页面强制使用的语言（BaseActivity.attachBaseContext）
    public static final String LANGUAGE_ZHCN = "zh-cn";
    public static final boolean SHOW_WATER_MARK = false;

    /**
     * This is copied at compile time, so changing AppConfig means rebuilding this class as well.
     */
    public static final boolean isMainApp = AppConfig.IS_MAIN_APP;
    public static final boolean useSeparateAgreementUrls = AppConfig.USE_APP_PRIVACY_URL;
    public static final String privacyPolicyUrlMain = AppConfig.PRIVACY_URL_MAIN;
    public static final String privacyPolicyUrlOther = AppConfig.PRIVACY_URL_SECONDARY;
    public static final String userProtocolUrlMain = AppConfig.AGREEMENT_URL_MAIN;
    public static final String userProtocolUrlOther = AppConfig.AGREEMENT_URL_SECONDARY;
    public static final String combinedAgreementUrl = AppConfig.PRIVACY_URL_DEFAULT;
    public static final String thirdPartyListUrl = "https://www.example.com/third-party-list";

    // 隐私弹框是否已展示过
    public static boolean privacyDialogShown = false;
}
