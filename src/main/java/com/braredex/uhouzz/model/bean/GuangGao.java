/*
 * Parcelable ad record whose five strings are written and read in the same order. The data field
 * stays a raw string here. GuangGaoData only gives the shape with path and mini_app_id, and
 * nothing in this class parses data into it.
 */
package com.braredex.uhouzz.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告：data 为 JSON 字符串（小程序路径等，见 GuangGaoData）
 */
public class GuangGao implements Parcelable {

	public String adlink;
	public String remark;
	public String icon_pic;
	public String adpicture;
	public String data;

	public static class GuangGaoData {
		public String path;
		public String mini_app_id;
	}

	public GuangGao() {
	}

	/**
	 * Reads in the order writeToParcel writes; any field added must be added at the same position
	 * on both sides.
	 */
	protected GuangGao(Parcel in) {
		adlink = in.readString();
		remark = in.readString();
		icon_pic = in.readString();
		adpicture = in.readString();
		data = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adlink);
		dest.writeString(remark);
		dest.writeString(icon_pic);
		dest.writeString(adpicture);
		dest.writeString(data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GuangGao> CREATOR = new Creator<GuangGao>() {
		@Override
		public GuangGao createFromParcel(Parcel in) {
			return new GuangGao(in);
		}

		@Override
		public GuangGao[] newArray(int size) {
			return new GuangGao[size];
		}
	};
}
