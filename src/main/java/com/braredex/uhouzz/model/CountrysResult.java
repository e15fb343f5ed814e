/*
 * Country list response; it adds its own int code field beside the inherited error_code.
 */
package com.braredex.uhouzz.model;

import com.braredex.uhouzz.model.bean.Country;

import java.util.List;

/**
 * 国家列表（接口与 assets/country_info.json 同格式）
 */
public class CountrysResult extends NewBaseData {

	public int code;
	public List<Country> data;
}
