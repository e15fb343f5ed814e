/*
 * Response carrying only the inherited error_code and message fields.
 */
package com.braredex.uhouzz.model;

public class OrderMsgNumResult extends NewBaseData {
}
