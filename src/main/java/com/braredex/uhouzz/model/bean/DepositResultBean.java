/*
 * Holds a payment order id and a tsignCode/tsignDes pair as strings.
 */
package com.braredex.uhouzz.model.bean;

public class DepositResultBean {

	public String payment_order_id;
	public String tsignCode;
	public String tsignDes;
}
