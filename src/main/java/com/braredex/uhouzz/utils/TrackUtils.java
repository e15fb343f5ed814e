/*
 * Forwards labelled and map-based events to ReportUtils; the HashMap overload of trackEvent and
 * trackEventWithMap make the same call.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * 推送与网页的埋点，交给 ReportUtils。
 */
public class TrackUtils {

    public static void trackEvent(Context context, String eventId, String label) {
        ReportUtils.onEventLabel(context, eventId, label);
    }

    public static void trackEvent(Context context, String eventId, HashMap<String, Object> params) {
        ReportUtils.reportWithParams(context, eventId, params);
    }

    public static void trackEventWithMap(Context context, String eventId, HashMap<String, Object> params) {
        ReportUtils.reportWithParams(context, eventId, params);
    }
}
