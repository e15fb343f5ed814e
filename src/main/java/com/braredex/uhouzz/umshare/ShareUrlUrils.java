package com.braredex.uhouzz.umshare;

/**
 * 分享链接：协议相对地址（//host/path）补上 https:
 */
public class ShareUrlUrils {

    public static String getUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        return url.startsWith("//") ? "https:" + url : url;
    }
}
