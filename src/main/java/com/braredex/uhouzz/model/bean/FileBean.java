/*
 * Uploaded file record with URLs, name, extension, sha1 digest, list position and size.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 上传完成的文件信息
 */
public class FileBean {

	public String url;
	public String relativeUrl;
	public String fileName;
	public String fileExtension;
	public String sha1;
	public int position;
	public long fileSize;
}
