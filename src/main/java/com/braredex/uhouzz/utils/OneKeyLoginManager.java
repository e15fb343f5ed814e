/*
 * Wraps the phone-number auth SDK so a caller can get a login token. init must run first. It
 * stores the context, builds the token listener, registers a custom layout, configures the auth
 * page UI and caches whether the environment supports one-key login. startLogin or
 * checkSupportAndLogin then store the LoginCallback and request a token, and the token listener
 * and the custom buttons report results through that same callback. agreementChecked is shared
 * state: the UI click listener sets it, the WeChat button reads it and each login entry point
 * resets it.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;

public class OneKeyLoginManager {

    private static final int RETRY_COUNT = 2;

    /**
     * Set only by init. startLogin and checkSupportAndLogin use it only when supportsOneKey is
     * true, which init sets.
     */
    public PhoneNumberAuthHelper authHelper;
    /**
     * Cached result of checkEnvAvailable in init; it stays false until init runs and is not
     * refreshed afterwards.
     */
    public boolean supportsOneKey;
    /**
     * Set from the checkbox toggle event (code 700003) and reset to false by startLogin,
     * checkSupport and checkSupportAndLogin. The WeChat button only proceeds when it is true.
     */
    public  boolean agreementChecked = false;

    public TokenResultListener tokenListener;

    public static OneKeyLoginManager instance;

    /**
     * Lazily creates the single manager under the class lock, so concurrent first calls get one
     * object.
     */
    public static OneKeyLoginManager getInstance() {
        synchronized (OneKeyLoginManager.class) {
            if (instance == null) {
                instance = new OneKeyLoginManager();
            }
        }
        return instance;
    }

    public Context  context;
    /**
     * Called by the token listener and the custom buttons without a null check, so a login entry
     * point must store it before the auth page raises events.
     */
    public LoginCallback callback;

    public interface LoginCallback {
        void onTokenObtained(String token);
        void fail(String code);
    }

    public void closeOneKeyLogin() {
        LogUtils.v("调用关闭一键登录");
        if (authHelper != null) {
            authHelper.quitLoginPage();
        } else {
            LogUtils.v("mAlicomAuthHelper为空");
        }
    }

    /**
     * The token request uses a 5000 ms timeout. When one-key login is unsupported, nothing is
     * requested and callback is never called.
     */
    public void startLogin(LoginCallback callback) {
        this.callback = callback;
        //登录前协议勾选状态重置为false
        agreementChecked = false;
        if (supportsOneKey) {
            authHelper.getLoginToken(context, 5000);
        }
    }

    public void init(Context ctx) {
        context = ctx;
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtils.v("onTokenSuccess");

                // If parsing fails, tokenRet stays null and none of the success-code checks below
                // run.
                TokenRet tokenRet = null;
                try {
                    tokenRet = JSON.parseObject(s, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each success code is tested separately. For 600024, accelerateLoginPage runs
                // with a 5000 ms timeout, and its result is only logged.
                if (tokenRet != null && "600024".equals(tokenRet.getCode())) {
                    LogUtils.v("终端自检成功");
                    authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
                        @Override
                        public void onTokenSuccess(String s) {
                            LogUtils.v("预取号成功: " + s);
                        }

                        @Override
                        public void onTokenFailed(String s, String s1) {
                            LogUtils.v("预取号失败：, " + s1);
                        }
                    });
                }

                if (tokenRet != null && "600001".equals(tokenRet.getCode())) {
                    LogUtils.v("唤起授权页成功");
                    ReportUtils.report(ctx, "UH_01082");
                }

                // The token goes to the callback before the login page is closed.
                if (tokenRet != null && "600000".equals(tokenRet.getCode())) {
                    String token = tokenRet.getToken();
                    LogUtils.v("获取token成功");
                    callback.onTokenObtained(token);
                    authHelper.quitLoginPage();
                }
            }

            @Override
            public void onTokenFailed(String s) {

                TokenRet tokenRet = null;
                try {
                    tokenRet = JSON.parseObject(s, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String code = tokenRet.getCode();
                LogUtils.v("onTokenFailed:" + new Gson().toJson(tokenRet));

                // Code 700000 reports an event and closes the page, then passes the code to
                // callback.fail once, as every other non-empty failure code does.
                if ("700000".equals(code)) {
                    ReportUtils.report(ctx, "UH_01052");
                    closeOneKeyLogin();
                    callback.fail(code);
                } else if ("600015".equals(code)) {
                    callback.fail(code);
                } else if ("600012".equals(code)) {
                    callback.fail(code);
                } else if (!StringUtils2.isEmpty(code)){
                    callback.fail(code);
                }
            }
        };

        // The same listener is given at creation and set again through setAuthListener.
        authHelper = PhoneNumberAuthHelper.getInstance(ctx, tokenListener);
        authHelper.setAuthListener(tokenListener);

        // Adds the view_onekey_login layout to the auth page; LoginViewDelegate wires its extra
        // buttons when the view is created.
        AuthRegisterXmlConfig mXmlConfig =
                new AuthRegisterXmlConfig.Builder().setLayout(R.layout.view_onekey_login, new LoginViewDelegate(this, ctx)).build();
        authHelper.addAuthRegisterXmlConfig(mXmlConfig);

        // The background and agreement URL depend on AppConfig. For the privacy URL,
        // USE_APP_PRIVACY_URL picks the main or secondary URL by IS_MAIN_APP; otherwise the
        // default URL is used. The checkbox starts unchecked, which matches agreementChecked being
        // reset to false.
        AuthUIConfig mUiConfig = new AuthUIConfig.Builder()
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setNavHidden(true)//隐藏授权页导航栏
                .setPageBackgroundPath(AppConfig.IS_MAIN_APP ? "one_key_login_top_bg" : "ulife_one_key_login_top_bg")//授权页背景
                .setSloganText("")//授权页标语
                .setSloganOffsetY(215)//标语y偏移
                .setNumberColor(context.getResources().getColor(R.color.uz_text_select))//授权号码颜色
                .setNumberSizeDp(24)//授权号码大小
                .setNumFieldOffsetY(245)//授权号码栏y偏移
                .setLogBtnTextColor(context.getResources().getColor(R.color.uz_white_color))//登录按钮字体颜色
                .setLogBtnTextSizeDp(16)//登录按钮字体大小
                .setLogBtnHeight(42)//登录按钮高度dp
                .setLogBtnMarginLeftAndRight(25)//登录按钮左右边距dp
                .setLogBtnBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_onekey_red_bg_corner))
                .setLogBtnOffsetY(380)//登录按钮y偏移
                .setProtocolAction("com.braredex.uhouzz.protocolWeb")//自定义协议页面action
                .setPackageName(context.getPackageName())//协议页所在包名
                .setSwitchAccHidden(true)//隐藏换号按钮
                .setPrivacyEnd("，允许示例应用统一管理本人账号信息")
                    .setAppPrivacyOne("《隐私政策》", AppConfig.USE_APP_PRIVACY_URL ? AppConfig.IS_MAIN_APP ? AppConfig.PRIVACY_URL_MAIN : AppConfig.PRIVACY_URL_SECONDARY : AppConfig.PRIVACY_URL_DEFAULT)
                    .setAppPrivacyTwo("《用户协议》", AppConfig.IS_MAIN_APP ? AppConfig.AGREEMENT_URL_MAIN : AppConfig.AGREEMENT_URL_SECONDARY)
                .setAppPrivacyColor(context.getResources().getColor(R.color.uz_txt_content), context.getResources().getColor(R.color.uz_blue_color))//协议文字颜色、协议名称颜色
                .setPrivacyOffsetY(320)//隐私协议y偏移
                .setPrivacyTextSize(12)//隐私栏字体大小
                .setProtocolGravity(Gravity.CENTER_VERTICAL)//协议布局垂直居中
                .setPrivacyState(false)//协议选择框默认不勾选
                .setUncheckedImgPath("icon_oneekey_un_select")//协议选择框样式
                .setCheckedImgPath("icon_onekey_select")//协议选择框样式
                .setLogBtnToastHidden(false)//保留默认toast
                .setCheckBoxWidth(14)
                .setCheckBoxHeight(14)
                .setAuthPageActIn("in_activity", "out_activity")//设置授权页面打开动画
				.setAuthPageActOut("in_activity","out_activity")//设置授权页面关闭动画
                .create();
        authHelper.setAuthUIConfig(mUiConfig);
        authHelper.setAuthSDKInfo(AppConfig.aliyunQuickLoginKey);
        LogUtils.v("ONE_LOGIN");
        authHelper.expandAuthPageCheckedScope(true);

        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context1, String jsonObj) {
                // Code 700002 is only reported. Code 700003 sets agreementChecked from a substring
                // test, so any "true" in the JSON text counts as checked, and the new flag is then
                // reported.
                if ("700002".equals(code)) {
                    //点击服务条款按钮
                    ReportUtils.report(context1, "UH_01055");
                } else if ("700003".equals(code)) {
                    //协议选择框按钮切换
                    if (jsonObj.contains("true")) {
                        agreementChecked = true;
                        //已经勾选同意协议
                    } else {
                        agreementChecked = false;
                    }
                    //埋点：是否勾选一键登录的协议
                    Map<String, Object> param = new HashMap<>();
                    param.put("agreement",agreementChecked);
                    LogUtils.v(param.toString());
                    ReportUtils.reportWithParams(context1, "UH_00510", param);
                }
            }
        });

        // Read once here; later changes in network or SIM are not seen by startLogin.
        supportsOneKey = authHelper.checkEnvAvailable();

        //判断当前网络运营商
        String tempOperator = authHelper.getCurrentCarrierName();

        LogUtils.v("当然网络运营商：" + tempOperator);

        // 当前运营商不是三大运营商
        if (tempOperator != null && !"CMCC".equals(tempOperator) && !"CUCC".equals(tempOperator) && !"CTCC".equals(tempOperator)) {
            ZZApplication.getInstance().overseas = true;
        } else {
            // Reached for CMCC, CUCC and CTCC, and also when the carrier name is null.
            ZZApplication.getInstance().overseas = false;
        }
    }


    /**
     * Sends {"support": flag} to the JS side without starting a login. With a null jsCallback, it
     * only resets the agreement flag.
     */
    public void checkSupport(JSCallback jsCallback) {
        agreementChecked = false;
        if (jsCallback != null) {
            LogUtils.v("是否支持：" + supportsOneKey);
            Map<String,Object> data = new HashMap<>();
            data.put("support", supportsOneKey);
            jsCallback.invoke(data);
        }
    }

    /**
     * The callback is stored before the support result is sent, so token events from the request
     * below reach it.
     */
    public void checkSupportAndLogin(JSCallback jsCallback, LoginCallback callback) {
        this.callback = callback;
        agreementChecked = false;
        if (jsCallback != null) {
            Map<String,Object> data = new HashMap<>();
            data.put("support", supportsOneKey);
            jsCallback.invoke(data);
        }
        if (supportsOneKey) {
            authHelper.getLoginToken(context, 5000);
        }
    }

    /**
     * Its onViewCreated wires the buttons of the custom layout; each listener reaches the manager
     * and context through this delegate.
     */
    class LoginViewDelegate extends AbstractPnsViewDelegate {
        final OneKeyLoginManager manager;
        final Context context;
        LoginViewDelegate(OneKeyLoginManager manager, Context context) {
            this.manager = manager;
            this.context = context;
        }
        @Override
        public void onViewCreated(View view) {

            findViewById(R.id.wechat_login).setOnClickListener(new WechatLoginClickListener(this));

            findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));
            ImageView facebook = (ImageView) findViewById(R.id.facebook_login);
            // The Facebook button is shown only in the main variant, but its click listener is
            // attached in both cases.
            if (AppBootstrap.getInstance().isMainVariant(context)) {
                facebook.setVisibility(View.VISIBLE);
            } else {
                facebook.setVisibility(View.GONE);
            }
            facebook.setOnClickListener(new FacebookLoginClickListener(this));
            View other = findViewById(R.id.rl_other);

            // The cast requires rl_other to sit in a RelativeLayout; any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) other.getLayoutParams();
            params.leftMargin = DensityUtils.dpToPx(context, 25);
            params.rightMargin = DensityUtils.dpToPx(context, 25);
            // Layout values are in dp and converted with DensityUtils.dpToPx. The existing params
            // object is changed in place.
            params.topMargin = DensityUtils.dpToPx(context, 497);
            params.height = DensityUtils.dpToPx(context, 48);

            other.setOnClickListener(new OtherLoginClickListener(this));
        }
    }

    class WechatLoginClickListener implements View.OnClickListener {
        final LoginViewDelegate delegate;
        WechatLoginClickListener(LoginViewDelegate delegate) {
            this.delegate = delegate;
        }
        @Override
        public void onClick(View view) {
            LogUtils.v("isSelectCheckBox=" + delegate.manager.agreementChecked);
            // With the agreement checked, it reports the event, signals "-10000" and closes the
            // page. Otherwise, it shows a toast and leaves the page open.
            if (delegate.manager.agreementChecked) {
                Map<String, Object> reportParam = new HashMap<>();
                reportParam.put("type", "wx");
                ReportUtils.reportWithParams(delegate.context, "UH_01054", reportParam);

                delegate.manager.callback.fail("-10000");
                delegate.manager.authHelper.quitLoginPage();
            } else {
                Toast.makeText(delegate.context, "请同意服务条款", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        final LoginViewDelegate delegate;
        BackClickListener(LoginViewDelegate delegate) {
            this.delegate = delegate;
        }
        @Override
        public void onClick(View view) {
            // The callback hears "-10001" before the page closes.
            delegate.manager.callback.fail("-10001");
            delegate.manager.authHelper.quitLoginPage();
        }
    }

    class FacebookLoginClickListener implements View.OnClickListener {
        final LoginViewDelegate delegate;
        FacebookLoginClickListener(LoginViewDelegate delegate) {
            this.delegate = delegate;
        }
        @Override
        public void onClick(View view) {
            // Only reports the event; it neither calls the callback nor closes the page.
            Map<String, Object> reportParam = new HashMap<>();
            reportParam.put("type", "fb");
            ReportUtils.reportWithParams(delegate.context, "UH_01054", reportParam);
        }
    }

    class OtherLoginClickListener implements View.OnClickListener {
        final LoginViewDelegate delegate;
        OtherLoginClickListener(LoginViewDelegate delegate) {
            this.delegate = delegate;
        }
        @Override
        public void onClick(View view) {
            // Signals "700001" but leaves closing the page to the caller.
            delegate.manager.callback.fail("700001");
        }
    }
}
