/*
 * Wraps the map returned by the payment SDK, copying its resultStatus and result entries; a null
 * map leaves both getters returning null.
 */
package com.braredex.uhouzz.model;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果 Map
 */
public class AlipayResult {

	private String resultStatus;
	private String result;

	public AlipayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
