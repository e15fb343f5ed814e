/*
 * Video upload request with context, alias, path and list position.
 */
package com.braredex.uhouzz.model.bean;

import android.content.Context;

/**
 * 待上传到 OSS 的视频
 */
public class OssVideoBean {

	public Context context;
	public String alias;
	public String path;
	public int position;
}
