/*
 * Base of the response classes here, whose public fields are filled by name.
 */
package com.braredex.uhouzz.model;

/**
 * 接口返回的公共部分：error_code 为 0 表示成功，message 为服务端提示
 */
public class NewBaseData {

	public int error_code;
	public String message;
}
