// Stand-in for the Weex SDK class org.apache.weex.common.WXModule (base of modules JS calls into).
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
