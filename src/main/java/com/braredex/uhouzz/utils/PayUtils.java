/*
 * Starts a payment from a server-supplied JSON string and picks the channel by method_param. The
 * choices are WeChat app pay, Alipay on a worker thread, UnionPay on the main looper, or a
 * fallback that opens a WeChat mini program, an external scheme intent or an in-app web page. The
 * activity passed in is kept in the static currentActivity, and every branch uses it, as do the
 * Alipay worker and the result handler. Alipay results return through payHandler, which maps the
 * result status to a PayResultEvent on EventBus. Some fallback paths post a PayOpenedEvent once
 * the target has been launched.
 */
package com.braredex.uhouzz.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.model.AlipayResult;
import com.braredex.uhouzz.model.PayParamResult;
import de.greenrobot.event.EventBus;
import events.PayOpenedEvent;
import events.PayResultEvent;

import java.util.HashMap;
import java.util.Map;

public class PayUtils {

    /**
     * 待付款
     */
    public static final int ORDER_PENDING_PAYMENT = 0;
    public static final int ORDER_PAID = 1;

    /**
     * 工单待接收支付状态
     */
    public static final int WORK_ORDER_AWAITING_ACCEPTANCE = 2;

    /**
     * 工单待处理支付状态
     */
    public static final int WORK_ORDER_PENDING = 3;

    /**
     * 工单处理中支付状态
     */
    public static final int WORK_ORDER_PROCESSING = 4;

    /**
     * 已拒絕
     */
    public static final int ORDER_REJECTED = 5;

    /**
     * 用户已取消
     */
    public static final int ORDER_CANCELLED = 6;

    /**
     * 已完成
     */
    public static final int ORDER_COMPLETED = 7;


    /**
     * 所有支付状态:0-成功，1-失败，2-取消
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_CANCELLED = 2;

    /**
     * 待发货
     */
    public static final int ORDER_AWAITING_SHIPMENT = 9;

    /**
     * 处理中
     */
    public static final int ORDER_IN_PROGRESS = 3;



    /**
     * Message code that tags Alipay results so payHandler can tell them apart.
     */
    private static final int PAY_RESULT_WHAT = 1;
    /**
     * Overwritten on each pay() call, even one with empty input, because it is assigned before the
     * empty check.
     */
    public static Activity currentActivity;

    /**
     * Empty input returns with no action; otherwise the JSON is parsed into PayParamResult and
     * method_param selects the branch.
     */
    public static void pay(final String str, Activity activity) {
        currentActivity = activity;
        if (StringUtils2.isEmpty(str)) {
            return;
        }
        final PayParamResult result = new Gson().fromJson(str, PayParamResult.class);
        String method_param = result.method_param;
        // "Qckj.wechat" goes through WeChat app pay only in the main variant; otherwise it falls
        // through to the final fallback branch.
        if ("Wechat".equals(method_param) || "Citcon.wechatpay".equals(method_param)
                || "Transfereasy.wechat".equals(method_param) || ("Qckj.wechat".equals(method_param) && AppBootstrap.getInstance().isMainVariant(currentActivity))) {
            // 调用微信支付
            final IWXAPI wxApi = ZZApplication.getInstance().wxApi;
            // Throws an unchecked exception with the localized install message, so callers must be
            // ready to catch it.
            if (!wxApi.isWXAppInstalled()) {
                throw new RuntimeException(currentActivity.getString(R.string.install_wechat));
            }
            PayReq req = new PayReq();
            req.appId = result.pay_param.appid;
            req.partnerId = result.pay_param.partnerid;
            req.prepayId = result.pay_param.prepayid;
            req.packageValue = result.pay_param.packageX;
            req.nonceStr = result.pay_param.noncestr;
            // The numeric timestamp is sent as a String because that is the type of the PayReq
            // field.
            req.timeStamp = String.valueOf(result.pay_param.timestamp);
            req.sign = result.pay_param.sign;
            wxApi.sendReq(req);
        } else if ("Alipay".equals(method_param) || "Citcon.alipay".equals(method_param) || "Transfereasy.alipay".equals(method_param)) {
            // 调用支付宝支付
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask task = new PayTask(currentActivity);
                    // payV2 blocks until the user finishes, so it runs on its own thread and hands
                    // the result map to payHandler as a message.
                    Map<String, String> resultMap = task.payV2(result.pay_param.key, true);

                    Message msg = new Message();
                    msg.what = PAY_RESULT_WHAT;
                    msg.obj = resultMap;
                    payHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if ("Union".equals(method_param)) {
            // Posting to the activity's main looper makes startPay run on the UI thread whichever
            // thread called pay().
            new Handler(currentActivity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.v(result.pay_param.key);
                    UPPayAssistEx.startPay(currentActivity, null, null, result.pay_param.key, "00");
                }
            });
        } else {
            // The fallback uses key or scheme when mini_app_id or path is empty, and launches the
            // mini program only when both are present.
            if (StringUtils2.isEmpty(result.pay_param.mini_app_id) || StringUtils2.isEmpty(result.pay_param.path)) {
                // With no key, the raw scheme is opened with ACTION_VIEW; if that throws (for
                // example, when no app handles it), the scheme is loaded in VRWebviewActivity
                // instead.
                if (StringUtils2.isEmpty(result.pay_param.key)) {
                    try {
                        if (!StringUtils2.isEmpty(result.pay_param.scheme)) {
                            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.pay_param.scheme)));
                        }
                    } catch (Exception e) {
                        Intent intent = new Intent(currentActivity, VRWebviewActivity.class);
                        intent.putExtra("url", result.pay_param.scheme);
                        currentActivity.startActivity(intent);
                    }
                } else {
                    // key is treated as a URL whose optional "scheme" query parameter holds an
                    // intent URI.
                    Uri uri = Uri.parse(result.pay_param.key);
                    String scheme = uri.getQueryParameter("scheme");
                    if (!StringUtils2.isEmpty(scheme)) {
                        LogUtils.v("scheme:" + scheme);
                        try {
                            Intent intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
                            // The BROWSABLE category and null component keep the parsed intent
                            // from targeting an explicit component named in the URI; it resolves
                            // only to activities that accept browsable links.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            currentActivity.startActivity(intent);
                            LogUtils.v(intent.getScheme());
                            // Posted only when startActivity did not throw.
                            EventBus.getDefault().post(new PayOpenedEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(currentActivity, VRWebviewActivity.class);
                            intent.putExtra("url", result.pay_param.key);
                            currentActivity.startActivity(intent);
                        }
                    } else {
                        // With no scheme parameter, the key URL itself is loaded in the in-app web
                        // page.
                        Intent intent = new Intent(currentActivity, VRWebviewActivity.class);
                        intent.putExtra("url", result.pay_param.key);
                        currentActivity.startActivity(intent);
                    }
                }
            }else {
                // 跳转微信小程序支付
                IWXAPI wxApi = ZZApplication.getInstance().wxApi;
                if (!wxApi.isWXAppInstalled()) {
                    throw new RuntimeException(currentActivity.getString(R.string.install_wechat));
                }

                // A WeChat client below this support level gets an update toast and nothing is
                // launched.
                if (wxApi.getWXAppSupportAPI() < 0x25010500) {
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.update_wechat),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (result.pay_param != null) {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = result.pay_param.mini_app_id;
                    req.path = result.pay_param.path;
                    req.miniprogramType = result.pay_param.mini_app_type;
                    wxApi.sendReq(req);
                    EventBus.getDefault().post(new PayOpenedEvent());
                }
            }
        }

    }

    @SuppressLint("HandlerLeak")
    public static Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PAY_RESULT_WHAT) {
                // msg.obj is the result map produced by payV2 in the worker thread.
                AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
                LogUtils.v("支付宝支付：" + new Gson().toJson(alipayResult));
                alipayResult.getResult();// 同步返回需要验证的信息
                String resultStatus = alipayResult.getResultStatus();

                PayResultEvent payResultEvent = new PayResultEvent();
                // "9000" maps to STATUS_SUCCESS and "6001" to STATUS_CANCELLED; any other status,
                // including null, maps to STATUS_FAILED.
                if (TextUtils.equals(resultStatus, "9000")) {
                    payResultEvent.message = StringUtils.getString(R.string.pay_success);
                    payResultEvent.result = STATUS_SUCCESS;
                    Map<String, Object> value = new HashMap<>();
                    // The success event is tracked with the current time, and only while
                    // currentActivity is set.
                    value.put("time",TimeUtils.formatTime(System.currentTimeMillis(), "yyy-MM-dd HH:mm:ss"));
                    if (currentActivity!=null){
                        AppsFlyerTracker.trackEvent("af_consult",value);
                    }
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “9000”代表支付成功,具体状态码代表含义可参考接口文档
                    payResultEvent.message = StringUtils.getString(R.string.pay_cancel);
                    payResultEvent.result = STATUS_CANCELLED;
                } else {
                    payResultEvent.message = StringUtils.getString(R.string.pay_failed);
                    payResultEvent.result = STATUS_FAILED;
                }
                // Exactly one PayResultEvent is posted for each Alipay result, whichever status it
                // carried.
                EventBus.getDefault().post(payResultEvent);
            }
        }
    };
}
