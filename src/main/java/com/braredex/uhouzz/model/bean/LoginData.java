/*
 * Holds the access_token and uhouzz_token strings together.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 登录凭证（SP login_info）
 */
public class LoginData {

	public String access_token;
	public String uhouzz_token;
}
