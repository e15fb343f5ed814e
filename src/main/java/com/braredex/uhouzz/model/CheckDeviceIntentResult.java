/*
 * Response model for ApiService.checkDeviceIntent: a NewBaseData subclass whose data field carries
 * a command with its parameters, bubble and promotional texts, existence and display flags, and
 * city and school ids.
 */
package com.braredex.uhouzz.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckDeviceIntentResult extends NewBaseData {

	public class BubbleText {
		@SerializedName("long")
		public String longText;
		@SerializedName("short")
		public String shortText;
	}

	public class DataEntity {
		public String command;
		public CommandParams command_params;
		// 气泡文字
		public Object bubble_text;
		public List<String> promo_bubble_texts;

		public boolean exists;
		public int city_id;
		public int school_id;
		public String simulate_message;

		public boolean show_ad_entry;
		public int id;
		public boolean show_customer_service;// 客服按钮是否显示
	}

	public class CommandParams {
		public int house_id;// 意向房源

		public String special_tag;
		public int city_id;
		public String city_name;
		public String locale;
		public int school_id;
	}

	public DataEntity data;
}
