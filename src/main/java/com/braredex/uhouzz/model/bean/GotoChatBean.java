/*
 * Holds a single source string and no behaviour.
 */
package com.braredex.uhouzz.model.bean;

public class GotoChatBean {

	public String source;
}
