/*
 * Pairs a text string with a url string.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 隐私弹窗中的可点击文字及其链接
 */
public class PrivacyRichBean {

	public String content;
	public String url;
}
