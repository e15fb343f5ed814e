/*
 * Upload credential set with a key id, secret and token, plus the endpoint, bucket, path and
 * domain to use; it does not extend NewBaseData.
 */
package com.braredex.uhouzz.model;

import java.util.List;

/**
 * OSS STS 凭证及上传配置
 */
public class OSSDataEntity {

	public String access_key_id;
	public String access_key_secret;
	public String security_token;
	public String endpoint;
	public String bucket;
	public String path;// 上传目录
	public String domain;// 访问域名
	public long expired;// 过期时间（秒）
	public Limits limits;

	public static class Limits {
		public List<String> extensions;// 允许的文件后缀
	}
}
