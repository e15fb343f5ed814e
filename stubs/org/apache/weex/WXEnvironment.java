// Stand-in for the Weex SDK class org.apache.weex.WXEnvironment: holds the Application given to
// WXSDKEngine.initialize.
package org.apache.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
