/*
 * Holds a page name and error message pair as strings.
 */
package com.braredex.uhouzz.model.bean;

public class ReportErrorBean {

	public String pageName;
	public String errorMsg;
}
