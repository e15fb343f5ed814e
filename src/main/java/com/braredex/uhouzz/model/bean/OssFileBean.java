/*
 * Upload request for one file given by path or uri, with a context, an alias and a pdf-only flag.
 */
package com.braredex.uhouzz.model.bean;

import android.content.Context;
import android.net.Uri;

/**
 * 待上传到 OSS 的文件
 */
public class OssFileBean {

	public Context activity;
	public String alias;
	public String path;
	public Uri uri;
	public boolean onlyPdf;// 仅允许 pdf
}
