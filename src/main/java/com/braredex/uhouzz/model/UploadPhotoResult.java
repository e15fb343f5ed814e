/*
 * Parameters holding an upload type string and an edit flag, with no error fields.
 */
package com.braredex.uhouzz.model;

/**
 * 上传图片的参数（JS 传入）
 */
public class UploadPhotoResult {

	public String type;
	public boolean canEdit;// 是否可编辑（裁剪）
}
