// Small working replacement for a permission-request helper (com.permission): the constructor asks for
// the permissions at once (through XXPermissions) and reports once: onGranted(granted) when all are
// granted, otherwise onNotAllGranted(refused, granted, deniedPermanently); then always onCompleted with
// the same lists plus two for answers that never come here (network time-outs, other refusals: empty).
package com.permission;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionRequest {

    public PermissionRequest(Activity activity, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            private boolean reported;

            @Override
            public void onGranted(List<String> list, boolean all) {
                once();
            }

            @Override
            public void onDenied(List<String> list, boolean never) {
                once();
            }

            private void once() {
                if (!reported) {
                    reported = true;
                    PermissionRequest.this.report(activity, permissions);
                }
            }
        });
    }

    private void report(Activity activity, String[] permissions) {
        ArrayList<String> refused = new ArrayList<>();
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> deniedPermanently = new ArrayList<>();
        for (String p : permissions) {
            if (XXPermissions.isGranted(activity, p)) {
                granted.add(p);
            } else if (XXPermissions.isPermanentDenied(activity, p)) {
                deniedPermanently.add(p);
            } else {
                refused.add(p);
            }
        }
        if (refused.isEmpty() && deniedPermanently.isEmpty()) {
            onGranted(granted);
        } else {
            onNotAllGranted(refused, granted, deniedPermanently);
        }
        onCompleted(refused, granted, deniedPermanently, new ArrayList<>(), new ArrayList<>());
    }

    protected abstract void onGranted(ArrayList<String> grantedPermissions);

    protected abstract void onCompleted(ArrayList<String> refusedPermissions, ArrayList<String> grantedPermissions,
                                        ArrayList<String> deniedPermanentlyPermissions,
                                        ArrayList<String> netTimeoutPermissions, ArrayList<String> otherNacks);

    protected abstract void onNotAllGranted(ArrayList<String> refusedPermissions, ArrayList<String> grantedPermissions,
                                            ArrayList<String> deniedPermanentlyPermissions);
}
