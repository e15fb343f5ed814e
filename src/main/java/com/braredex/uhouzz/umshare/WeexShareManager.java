package com.braredex.uhouzz.umshare;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

/**
 * 用友盟分享 WeexShareItem：小程序卡片或网页链接
 */
public class WeexShareManager {

    public WeexShareManager(WeexShareItem item) {
        SHARE_MEDIA platform = item.type == 2 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
        ShareAction action = new ShareAction(item.activity).setPlatform(platform);
        if (item.isApplets) {
            // 小程序卡片：低版本微信打开 targetUrl
            UMMin min = new UMMin(item.targetUrl);
            min.setTitle(item.title);
            min.setDescription(item.content);
            min.setPath(item.mimiPath);
            min.setUserName(item.miniUserName);
            if (item.miniUmimage != null) {
                min.setThumb(item.miniUmimage);
            }
            action.withMedia(min);
        } else {
            UMWeb web = new UMWeb(item.targetUrl);
            web.setTitle(item.title);
            web.setDescription(item.content);
            if (item.icon != null) {
                web.setThumb(new UMImage(item.activity, item.icon));
            }
            action.withMedia(web);
        }
        action.share();
    }
}
