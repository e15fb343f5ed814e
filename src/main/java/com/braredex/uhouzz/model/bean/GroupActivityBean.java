/*
 * Redirect parameters, with is_redirect and redirect_method as ints and the target ids and
 * redirect_url kept as strings.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 拼团活动跳转参数
 */
public class GroupActivityBean {

	public int is_redirect;
	public int redirect_method;// 1 套餐 2 商家 3 主题 4 指定 h5
	public int goods_type;
	public String record_id;
	public String merchant_id;
	public String goods_category_id;
	public String theme_id;
	public String goods_id;
	public String combo_id;
	public String redirect_url;
}
