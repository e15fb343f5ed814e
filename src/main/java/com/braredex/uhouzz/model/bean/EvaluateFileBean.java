/*
 * Describes one uploaded item with local path, full and relative URLs, file details, and
 * isVideo/isFile flags giving its kind.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 上传完成的图片/视频/文件
 */
public class EvaluateFileBean {

	public String path;// 本地路径
	public String url;
	public String relativeUrl;
	public String fileName;
	public String fileExtension;
	public long fileSize;
	public boolean isVideo;
	public boolean isFile;
	public String coverUrl;// 视频封面
}
