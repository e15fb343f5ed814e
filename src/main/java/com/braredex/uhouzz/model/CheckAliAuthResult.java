/*
 * Response whose data object carries one boolean status beside the common fields.
 */
package com.braredex.uhouzz.model;

public class CheckAliAuthResult extends NewBaseData {

	public DataEntity data;

	public static class DataEntity {
		public boolean status;// 是否已绑定支付宝
	}
}
