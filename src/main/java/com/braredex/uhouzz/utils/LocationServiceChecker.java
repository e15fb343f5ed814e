/*
 * Reports whether the device's location setting is on, treating a missing LocationManager as off.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * 系统定位开关。
 */
public class LocationServiceChecker {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // From API 28 a single master switch is read; older versions count location as on when
        // either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
