// Plain stand-in for the UMeng share SDK's WeChat mini-program card com.umeng.socialize.media.UMMin (SDK not served here).
package com.umeng.socialize.media;

public class UMMin {
    private final String url;
    private String title;
    private String description;
    private String path;
    private String userName;
    private UMImage thumb;

    /** url: page opened by WeChat versions without mini-program support */
    public UMMin(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "UMMin{" + userName + " " + path + " " + title + " " + url + "}";
    }
}
