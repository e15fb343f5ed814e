/*
 * Holds only the nested Media type; the outer class has no fields.
 */
package com.evnora.data;

/**
 * 文章详情。Media 为文章里的一个媒体：url 非空是视频，否则 image_url 是图片。
 */
public class GetArticleDetailBean {

    public static class Media {
        public String url;
        public String image_url;
        public long duration;
    }
}
