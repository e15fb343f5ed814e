/*
 * Holds one path string and no behaviour.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 定位结束后返回的 Weex 页面路径
 */
public class WeexLocationBean {

	public String path;
}
