package com.braredex.uhouzz.umshare;

import android.app.Activity;

import com.umeng.socialize.media.UMImage;

/**
 * 一次分享的内容；type 1 微信好友，2 朋友圈
 */
public class WeexShareItem {

    public Activity activity;
    public int type;
    public boolean isApplets;// 以小程序卡片分享
    public String miniUserName;// 小程序原始 id
    public String mimiPath;// 小程序页面路径
    public UMImage miniUmimage;
    public String title;
    public String content;
    public String icon;
    public String targetUrl;
}
