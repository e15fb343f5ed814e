/*
 * Response whose data is a UserBaseInforBean; UserApi.getUserBaseInfo returns it.
 */
package com.braredex.uhouzz.model;

import com.braredex.uhouzz.model.bean.UserBaseInforBean;

public class UserBaseInfor extends NewBaseData {

	public UserBaseInforBean data;
}
