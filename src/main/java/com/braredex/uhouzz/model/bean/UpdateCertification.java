/*
 * Read-only response: data and its url and file_id are private, with getters only and no setters.
 */
package com.braredex.uhouzz.model.bean;

import com.braredex.uhouzz.model.NewBaseData;

/**
 * 文件直传（multipart）结果：地址与文件 id
 */
public class UpdateCertification extends NewBaseData {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String url;
		private String file_id;

		public String getUrl() {
			return url;
		}

		public String getFile_id() {
			return file_id;
		}
	}
}
