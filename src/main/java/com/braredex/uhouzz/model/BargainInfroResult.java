/*
 * Response adding a data object with title and describe text to the common fields.
 */
package com.braredex.uhouzz.model;

/**
 * 砍价/优惠券提示
 */
public class BargainInfroResult extends NewBaseData {

	public DataEntity data;

	public static class DataEntity {
		public String title;
		public String describe;
	}
}
