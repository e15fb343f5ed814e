/*
 * Holds two link strings, schema and web_schema, with no behaviour.
 */
package com.braredex.uhouzz.model.bean;

public class AliPushBean {

	public String schema;
	public String web_schema;
}
