/*
 * Configuration response filled from nested JSON: feature switches sit in data beside nested
 * location and map objects, which stay null when absent, and encode_data stays an undecoded string
 * here.
 */
package com.braredex.uhouzz.model;

/**
 * 应用配置（灰度、直播开关、实名开关、地图等）
 */
public class ConfigResultV2 extends NewBaseData {

	public DataEntity data;

	public static class DataEntity {
		public boolean big_event_gray;// 大事件置灰
		public boolean release_live_switch;
		public boolean real_name_certified_switch;
		public boolean is_show_ai;
		public String encode_data;// 加密的配置
		public Location location;
		public MapConfig map;
	}

	public static class Location {
		public boolean is_cn_mainland;
	}

	public static class MapConfig {
		public boolean enable;
		public String region;
	}
}
