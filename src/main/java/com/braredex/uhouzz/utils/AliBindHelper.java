package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.braredex.uhouzz.weexbase.WXPageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝账号授权（绑定）。授权成功后带 auth_code 打开 alipayPaySchool 页面（与已绑定时的去向相同），
 * 失败时提示支付宝返回的说明。
 */
public class AliBindHelper {

    /** 支付宝开放平台应用 id（占位，按应用填写） */
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    /** 支付宝回跳本应用的 scheme，需在清单中为 com.alipay.sdk.app.AlipayResultActivity 声明 */
    private static final String RETURN_SCHEME = "uhouzzalipayauth";

    /** 授权所在页面在 startAuth 时传入 */
    public AliBindHelper(Activity activity) {
    }

    public void startAuth(final Activity activity) {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id="
                + ALIPAY_APP_ID + "&scope=auth_user&state=init");
        new OpenAuthTask(activity).execute(RETURN_SCHEME, OpenAuthTask.BizType.AccountAuth, bizParams,
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int code, String memo, Bundle bundle) {
                        LogUtils.v("alipay auth: " + code + " " + memo);
                        if (code == OpenAuthTask.OK && bundle != null) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("auth_code", bundle.getString("auth_code"));
                            WXPageActivity.openPage(activity, "alipayPaySchool", params);
                        } else {
                            ToastUtils.showShort(memo);
                        }
                    }
                }, true);
    }
}
