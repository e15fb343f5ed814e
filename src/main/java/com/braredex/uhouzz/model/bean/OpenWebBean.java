/*
 * Web-page request: a url plus a nested share message and per-platform share toggles.
 * web_event_data and web_config are typed Object and so accept any value, and nested objects stay
 * null when absent.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 打开网页的参数（含分享配置）
 */
public class OpenWebBean {

	public String url;
	public int share_hide_web;
	public ShareMsg share_msg;
	public ShareConfig share_config;
	public String share_type_event_name;
	public Object web_event_data;
	public Object web_config;
	public boolean observe_close;// 关闭页面时回调 JS

	public static class ShareMsg {
		public String desc;
		public String title;
		public String path;
		public String link;
		public String mini_app_id;
		public MinAppExt minApp_ext;

		public static class MinAppExt {
			public String top_image;
		}
	}

	public static class ShareConfig {
		public boolean wework;
		public boolean wechat;
		public boolean wechatline;
		public boolean qq;
		public boolean qqzone;
		public boolean weibo;
	}
}
