/*
 * Links LocationFetcher to app state. Every fix, fresh or last-known, is written to AppConfig and
 * SPUtils by save and, when a bridge callback is given, reported to the web page. A failed lookup
 * saves nothing and answers "{}".
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.location.Location;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * 定位并保存到 AppConfig（latitude、longitude、latLng "lat,lng"）与 SPUtils（LATITUDE / LONGITUDE，
 * ZZApplication.initAppInfo 启动时读回）。
 */
public class LocationHelper {

    /** 定位权限刚授予后调用：定到（或最近已知）位置即保存 */
    public static void startLocation(Activity activity) {
        requestLocation(activity, null);
    }

    /**
     * 定位后保存并回调网页 {"lat": x, "lng": y}；失败回调 "{}"。callback 可为 null。
     */
    public static void requestLocation(Activity activity, final CallBackFunction callback) {
        LocationFetcher.get(activity).request(new LocationFetcher.LocationCallback() {
            @Override
            public void onLocationUpdate(Location location) {
                answer(location);
            }

            @Override
            public void onLocationError() {
                if (callback != null) {
                    callback.onCallBack("{}");
                }
            }

            @Override
            public void onLastLocation(Location location) {
                answer(location);
            }

            // Fresh and last-known fixes are handled alike. save runs before the callback, so the
            // stored values are current when the page is answered.
            private void answer(Location location) {
                save(location.getLatitude(), location.getLongitude());
                if (callback != null) {
                    // %s prints each double with Double.toString, e.g. {"lat": 22.5, "lng":
                    // 114.05}.
                    callback.onCallBack(String.format("{\"lat\": %s, \"lng\": %s}", location.getLatitude(), location.getLongitude()));
                }
            }
        });
    }

    public static void save(double latitude, double longitude) {
        AppConfig.latitude = latitude;
        AppConfig.longitude = longitude;
        // For example, 22.5 and 114.05 give "22.5,114.05".
        AppConfig.latLng = latitude + "," + longitude;
        // The coordinates are stored as strings, so whoever reads them must parse them back to
        // doubles.
        SPUtils.getInstance().put("LATITUDE", String.valueOf(latitude));
        SPUtils.getInstance().put("LONGITUDE", String.valueOf(longitude));
    }
}
