/*
 * One subtitle option with a selected flag, locale, display text and url.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 可选字幕语言
 */
public class SubTitleBean {

	public boolean select;
	public String locale;
	public String text;
	public String url;
}
