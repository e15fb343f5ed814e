package com.braredex.uhouzz.umshare;

/**
 * 分享内容（网页链接 / 小程序）
 */
public class BaseShareBean {

    public String title;
    public String desc;
    public String link;
    public String icon;
    public String path;// 小程序页面路径
    public String mini_app_id;
    public MinAppExt minApp_ext;

    public static class MinAppExt {
        public String top_image;
    }
}
