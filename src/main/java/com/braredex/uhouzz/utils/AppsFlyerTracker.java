package com.braredex.uhouzz.utils;

import com.braredex.uhouzz.ZZApplication;

import java.util.Map;

/**
 * 转化事件（如 af_consult），与其他埋点一样经 ReportUtils 上报。
 */
public class AppsFlyerTracker {

    public static void trackEvent(String eventName, Map<String, Object> values) {
        ReportUtils.reportWithParams(ZZApplication.getInstance(), eventName, values);
    }
}
