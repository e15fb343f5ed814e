/*
 * Upload widget settings: layout type, max count, item width, three alias strings, and flags that
 * disable uploading or allow files and video.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 图片/视频/文件上传控件的配置
 */
public class UploadImageVideoBean {

	public int uiType;
	public int maxUploadCount;
	public float itemWidth;
	public String photoAlias;
	public String videoAlias;
	public String fileAlias;
	public boolean disableUpload;
	public boolean file;
	public boolean video;
}
