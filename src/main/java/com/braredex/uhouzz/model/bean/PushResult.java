/*
 * Holds schema, title and alert strings and no behaviour.
 */
package com.braredex.uhouzz.model.bean;

public class PushResult {

	public String schema;
	public String title;
	public String alert;
}
