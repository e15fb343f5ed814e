/*
 * Image upload request with activity, alias, path and positon index.
 */
package com.braredex.uhouzz.model.bean;

import android.app.Activity;

/**
 * 待上传到 OSS 的图片
 */
public class OssImageBean {

	public Activity activity;
	public String alias;
	public String path;
	public int positon;
}
