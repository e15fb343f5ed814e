/*
 * Holds a target user name, page path and env_version string.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 网页拉起微信小程序
 */
public class WebJumpWxProgramBean {

	public String userName;// 小程序原始 id
	public String path;
	public String env_version;
}
