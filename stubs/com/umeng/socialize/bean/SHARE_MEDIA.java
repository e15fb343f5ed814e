// Plain stand-in for the UMeng share SDK's platform enum com.umeng.socialize.bean.SHARE_MEDIA (SDK not served here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
