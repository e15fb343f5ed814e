/*
 * Gets one location fix and reports one outcome per request. request asks for a single update from
 * the network provider if it is enabled, otherwise from GPS, and schedules a fallback on the main
 * looper after ten seconds. A shared done flag lets whichever of the listener and the fallback
 * runs first win, and the winner cancels the other. The fallback answers with the newest
 * last-known fix across enabled providers, or reports an error if there is none.
 */
package com.braredex.uhouzz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 单次定位（LocationManager）。每次 request 只回调一次：拿到新位置 onLocationUpdate；
 * 超时或无法定位时有最近一次已知位置则 onLastLocation，否则 onLocationError。需已有定位权限。
 */
public class LocationFetcher {

    /**
     * How long the single update is given before the fallback answers from last-known locations.
     */
    private static final long TIMEOUT_MS = 10000;

    public interface LocationCallback {
        void onLocationUpdate(Location location);

        void onLocationError();

        void onLastLocation(Location location);
    }

    private final LocationManager lm;

    private LocationFetcher(Context context) {
        // Only the application context is used, so the fetcher does not keep a passed-in Activity.
        lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationFetcher get(Context context) {
        // Each call builds a new fetcher, so separate requests share no fetcher state.
        return new LocationFetcher(context);
    }

    @SuppressLint("MissingPermission")
    public void request(final LocationCallback callback) {
        // The listener is bound to the main looper in requestSingleUpdate, and the fallback runs
        // on this handler. Both therefore run on the main thread, so the unsynchronised done flag
        // is touched from one thread only.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array lets the anonymous listener and runnable flip a shared flag.
        final boolean[] done = {false};
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!done[0]) {
                    done[0] = true;
                    // Drops the pending fallback. Passing null clears every callback on this
                    // handler, which only this request uses.
                    handler.removeCallbacksAndMessages(null);
                    callback.onLocationUpdate(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Runnable fallback = new Runnable() {
            @Override
            public void run() {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                // Cancels the outstanding single update; a late fix would be ignored anyway
                // because done is already set.
                lm.removeUpdates(listener);
                Location last = lastKnown();
                if (last != null) {
                    callback.onLastLocation(last);
                } else {
                    callback.onLocationError();
                }
            }
        };
        try {
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            handler.postDelayed(fallback, TIMEOUT_MS);
        } catch (RuntimeException e) {
            // 无权限或没有可用的定位源
            handler.post(fallback);
        }
    }

    /** 各定位源中最新的已知位置，没有时为 null */
    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // The newest fix by time wins; on equal times the first one found is kept.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException ignored) {
        }
        return best;
    }
}
