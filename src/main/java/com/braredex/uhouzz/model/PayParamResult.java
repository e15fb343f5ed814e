/*
 * Payment parameters that do not extend NewBaseData; pay_param mixes fields for several channels,
 * and any a channel omits stay null or zero.
 */
package com.braredex.uhouzz.model;

import com.google.gson.annotations.SerializedName;

/**
 * 支付参数：method_param 为支付方式，pay_param 为各渠道所需参数
 */
public class PayParamResult {

	public String method_param;
	public PayParam pay_param;

	public static class PayParam {
		public String appid;
		public String partnerid;
		public String prepayid;
		/**
		 * package is a Java keyword, so the JSON key is mapped onto packageX.
		 */
		@SerializedName("package")
		public String packageX;
		public String noncestr;
		public String timestamp;
		public String sign;
		public String key;// 支付宝订单串 / 支付链接
		public String mini_app_id;
		public String path;
		public int mini_app_type;
		public String scheme;
		public String type;
	}
}
