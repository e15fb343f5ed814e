package com.braredex.uhouzz.umshare;

/**
 * 网页通过 getShareInfo 下发的分享配置
 */
public class ShareConfigBean {

    public BaseShareBean share_msg;
    public int share_hide_web;
    public String share_type_event_name;
    public Object share_config;
    public Object web_event_data;
    public Object web_config;
}
