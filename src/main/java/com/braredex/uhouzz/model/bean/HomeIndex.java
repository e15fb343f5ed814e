/*
 * Holds one int index and nothing else.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 首页要切换到的 tab
 */
public class HomeIndex {

	public int index;
}
