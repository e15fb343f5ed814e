/*
 * Holds a single email address string.
 */
package com.braredex.uhouzz.model.bean;

public class SendEmailBean {

	public String email;
}
