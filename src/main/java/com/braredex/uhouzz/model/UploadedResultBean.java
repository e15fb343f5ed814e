/*
 * Parcelable upload result: what, two URLs and a size string are written and read back in one
 * fixed order, so it can travel inside a Bundle.
 */
package com.braredex.uhouzz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单张图片上传结果（经 Handler 消息传递）
 */
public class UploadedResultBean implements Parcelable {

	public int what;// 1 成功
	public String imageUrl;
	public String imageRelativeUrl;
	public String imageSize;

	public UploadedResultBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
	 * scrambles the values.
	 */
	protected UploadedResultBean(Parcel in) {
		what = in.readInt();
		imageUrl = in.readString();
		imageRelativeUrl = in.readString();
		imageSize = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(what);
		dest.writeString(imageUrl);
		dest.writeString(imageRelativeUrl);
		dest.writeString(imageSize);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UploadedResultBean> CREATOR = new Creator<UploadedResultBean>() {
		@Override
		public UploadedResultBean createFromParcel(Parcel in) {
			return new UploadedResultBean(in);
		}

		@Override
		public UploadedResultBean[] newArray(int size) {
			return new UploadedResultBean[size];
		}
	};
}
