/*
 * Response model: error_code plus a data object whose pull_url nests the flv stream address.
 */
package com.evnora.data;

/**
 * 短视频首页直播小窗口（live/Stream/getLiveFloat）。live_id 为 "0" 时不显示。
 */
public class GetArticleFloatLiveBean {
    public int error_code;
    public Data data;

    public static class Data {
        public String live_id;
        public int live_type;
        public String live_name;
        public PullUrl pull_url;
    }

    public static class PullUrl {
        public String flv_url;
    }
}
