// Small working replacement for the XXPermissions library (in the library's own package): request results.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: those granted; all: every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those refused; never: some of them may not be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
