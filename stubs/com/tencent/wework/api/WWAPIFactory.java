// Plain stand-in for the WeCom (enterprise WeChat) open SDK's com.tencent.wework.api.WWAPIFactory (SDK not
// served here). The WeCom app is not installed here, so registering fails.
package com.tencent.wework.api;

import android.content.Context;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                // Answers false for any scheme, even on a device where WeCom is installed.
                return false;
            }

            @Override
            public void unregisterApp() {
            }
        };
    }
}
