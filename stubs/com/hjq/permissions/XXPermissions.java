// Small working replacement for the XXPermissions library (in the library's own package), called
// members only: with(ctx).permission(...).request(cb), isGranted(ctx, ...), plus isPermanentDenied for
// com.permission.PermissionRequest. Granted permissions answer at once; the rest are asked for through a
// headless Fragment (the platform's requestPermissions; SYSTEM_ALERT_WINDOW through the overlay settings
// page, checked with Settings.canDrawOverlays) and the callback gets the state found afterwards.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static final String OVERLAY = Manifest.permission.SYSTEM_ALERT_WINDOW;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (!this.permissions.contains(p)) {
                this.permissions.add(p);
            }
        }
        return this;
    }

    /**
     * Unlike the library, which checks in debug builds that each asked permission is declared in
     * the manifest, this makes no such check.
     */
    public void request(OnPermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        Activity activity = findActivity(context);
        if (isGranted(context, all.toArray(new String[0])) || activity == null
                || activity.isFinishing() || activity.isDestroyed()) {
            deliver(context, all, callback);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.asked = all;
        fragment.done = () -> deliver(activity, all, callback);
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            // Only SYSTEM_ALERT_WINDOW gets a special check here; other special permissions such
            // as MANAGE_EXTERNAL_STORAGE go to checkSelfPermission, whereas the library checks
            // each of them its own way.
            boolean granted = OVERLAY.equals(p) ? Settings.canDrawOverlays(context)
                    : context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    /** Refused with "don't ask again" (only meaningful after a request). */
    public static boolean isPermanentDenied(Activity activity, String... permissions) {
        for (String p : permissions) {
            if (!OVERLAY.equals(p) && !isGranted(activity, p) && !activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    private static void deliver(Context context, List<String> all, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : all) {
            (isGranted(context, p) ? granted : denied).add(p);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        Activity activity = findActivity(context);
        callback.onDenied(denied, activity != null && isPermanentDenied(activity, denied.toArray(new String[0])));
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks for the overlay page first, then the runtime permissions, then removes itself. */
    public static final class PermissionFragment extends Fragment {
        private static final int CODE = 1025;
        List<String> asked = new ArrayList<>();
        Runnable done;
        private int step;

        @Override
        public void onResume() {
            super.onResume();
            if (step == 0) {
                next();
            }
        }

        private void next() {
            Activity activity = getActivity();
            if (step == 0) {
                step = 1;
                if (asked.contains(OVERLAY) && !Settings.canDrawOverlays(activity)) {
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), CODE);
                        return;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
            if (step == 1) {
                step = 2;
                List<String> runtime = new ArrayList<>(asked);
                runtime.remove(OVERLAY);
                if (!isGranted(activity, runtime.toArray(new String[0]))) {
                    requestPermissions(runtime.toArray(new String[0]), CODE);
                    return;
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (done != null) {
                Runnable d = done;
                done = null;
                d.run();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == CODE) {
                next();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == CODE) {
                next();
            }
        }
    }
}
