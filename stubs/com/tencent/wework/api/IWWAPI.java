// Plain stand-in for the WeCom (enterprise WeChat) open SDK's com.tencent.wework.api.IWWAPI (SDK not served
// here).
package com.tencent.wework.api;

public interface IWWAPI {
    /** Registers this app with the WeCom app under the given scheme; false when that fails. */
    boolean registerApp(String schema);

    void unregisterApp();
}
