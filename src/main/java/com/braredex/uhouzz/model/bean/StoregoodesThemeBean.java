/*
 * Holds one theme_id string and nothing else.
 */
package com.braredex.uhouzz.model.bean;

public class StoregoodesThemeBean {

	public String theme_id;
}
