/*
 * Thin wrappers over MobclickAgent for plain events, labelled events, events with a parameter map,
 * and page start and end. report, reportEvent and the track* methods are aliases that forward to
 * onEvent, onEventLabel and reportWithParams, so every path ends in one of three MobclickAgent
 * calls.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 埋点上报（友盟统计 MobclickAgent）。track* 是 Flutter 传来的同一类事件。
 */
public class ReportUtils {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEventLabel(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void reportWithParams(Context context, String eventId, Map<String, Object> params) {
        MobclickAgent.onEventObject(context, eventId, params);
    }

    /** 友盟按自身策略批量发送，这里没有可立即发送的接口，只记日志 */
    public static void flush(Context context) {
        LogUtils.v("report flush");
    }

    /**
     * The context parameter is unused; only the page name is passed on, as it is in onPageEnd.
     */
    public static void onPageStart(Context context, String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(Context context, String page) {
        MobclickAgent.onPageEnd(page);
    }

    public static void report(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void reportEvent(Context context, String eventId, Map<String, Object> params) {
        reportWithParams(context, eventId, params);
    }

    /**
     * The track* methods take an Activity but forward it as a plain Context, so they behave
     * exactly like the onEvent family.
     */
    public static void track(Activity activity, String eventId) {
        onEvent(activity, eventId);
    }

    public static void trackWithLabel(Activity activity, String eventId, String label) {
        onEventLabel(activity, eventId, label);
    }

    public static void trackWithData(Activity activity, String eventId, Map<String, Object> data) {
        reportWithParams(activity, eventId, data);
    }
}
