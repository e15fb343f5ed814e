/*
 * Element type of CountrysResult.data, holding an id and two currency strings.
 */
package com.braredex.uhouzz.model.bean;

public class Country {

	public String countryid;
	public String currency;// 货币代码
	public String sign;// 货币符号
}
