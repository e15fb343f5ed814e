/*
 * Text with a nested extra object holding a url; extra stays null when absent.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 带链接的文字片段
 */
public class LinkTextBean {

	public String content;
	public Extra extra;

	public static class Extra {
		public String url;
	}
}
