/*
 * Response whose data holds a single content string; dataEntity is a second field that stays null
 * unless it is set.
 */
package com.braredex.uhouzz.model;

/**
 * OSS 凭证：data.content 为加密内容，解密后存入 dataEntity
 */
public class OssResult extends NewBaseData {

	public DataEntity data;
	public OSSDataEntity dataEntity;

	public static class DataEntity {
		public String content;
	}
}
