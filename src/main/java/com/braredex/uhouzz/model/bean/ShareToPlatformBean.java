/*
 * Share request: type names the target, and message_info holds title, icon, path, description and
 * link.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 分享到指定平台
 */
public class ShareToPlatformBean {

	public String type;
	public MessageInfo message_info;

	public static class MessageInfo {
		public String title;
		public String icon;
		public String path;
		public String desc;
		public String link;
	}
}
