/*
 * Profile of one user held in public fields with no logic. It has numeric identity and gender
 * codes, each with a formatted text, plus contact, school and invite fields. Nested holders cover
 * the account, the emergency contact, live-streaming details and real-name certification. Nested
 * objects stay null until set, so readers must check them before use.
 */
package com.braredex.uhouzz.model.bean;

public class UserBaseInforBean {

	public int identity;// 用户身份
	public String identity_formated;// 用户身份描述
	public int gender;// 性别
	public String gender_formated; // 性别格式化

	public String realname;//姓名
	public String nickname;
	public String cust_id;
	public int country_code;// 国家代码
	public String xcode;
	public String mobile;//手机号
	public String email; //email
	public String picture;//头像
	public String birthday;//生日
	public String stage;
	public boolean is_teacher;//否为老师
	public boolean is_landlord;//是否为房东

	public String school_name;//学校名
	public int school_id;

	/**
	 * is_im_show and is_email_confirmed are ints while is_teacher and is_landlord are booleans, so
	 * callers must test the first two against numbers.
	 */
	public int is_im_show;
	public String constellation;// 星座
	public int is_email_confirmed;
	public String introduce;// 自我介绍
	public String invite_code;// 邀请码
	public boolean is_profileimgurl;
	public AccountInfoBean account_info;
	public ContactsBean contacts;// 紧急联系人
	public LiveInfor live;
	public RealnameCertifiedInfo real_name_certified_info;// 实名身份证明

	/**
	 * Static, so instances can be created without an enclosing UserBaseInforBean, unlike the inner
	 * classes of CheckDeviceIntentResult.
	 */
	public static class AccountInfoBean {
		public int account_id;
		public String wechat;// 微信帐号
		public String mobile;
		public int country_code;// 国家代码
		public String name;
		public String email;// email
		public int education_status;
	}

	public static class LiveInfor {
		public String live_nickname;
		public String live_org_name;
		public int is_tester_anchor;
		public int is_live_anchor;
		/**
		 * An int here while the outer cust_id is a String, so matching the two needs a conversion.
		 */
		public int cust_id;
		public String liv_picture;
		public String stage;
		public int live_create_time_limit;
		public int partner_status;// 与合作直播间的状态
		public String partner_status_formated;//   合作直播间的状态 描述
	}

	public static class ContactsBean {
		public String realname;//紧急联系人姓名
		public String given_name;
		public String surname;
		public String passport;// 紧急联系人护照
		public int em_kindred_id;// 紧急联络人亲属类别
		public String em_mobile;// 紧急联络人电话
		public String em_mobile_cc;
		public String em_name;// 紧急联络人姓名
	}

	public static class RealnameCertifiedInfo {
		public String cust_id;
		public String realname;
		public String idcard_no;// 身份证号码
		public int real_name_certified;
	}

}
