/*
 * Single-field holder for a payrent_order_id string, with no behaviour.
 */
package com.braredex.uhouzz.model.bean;

public class EasyPayCallbackBean {

	public String payrent_order_id;
}
