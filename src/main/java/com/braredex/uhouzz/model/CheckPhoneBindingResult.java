/*
 * Response whose data carries is_phone_confirmed as an int, not a boolean; AppApi.signAgreement
 * also returns this type.
 */
package com.braredex.uhouzz.model;

public class CheckPhoneBindingResult extends NewBaseData {

	public DataEntity data;

	public static class DataEntity {
		public int is_phone_confirmed;// 1 已绑定手机
	}
}
