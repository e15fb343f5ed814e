/*
 * Plain data holder with public fields, made Parcelable by hand. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, with the six booleans packed into
 * one array.
 */
package com.evnora.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个图片、视频或文件。在选择、编辑、上传各页面之间以 Parcelable 传递。
 * showType 1 是上传列表里的“添加”占位项。uri 只随 Parcel 传递，不参与 Gson。
 */
public class MediaItem implements Parcelable {
    public String path;
    public String url;
    public String video_url;
    public String cropPath;
    public String videoThumbPath;
    public String file_url;
    /**
     * transient makes Gson skip it, so JSON copies lose the uri while parcel copies keep it.
     */
    public transient Uri uri;
    public boolean isVideo;
    public boolean isFile;
    public boolean isSelected;
    public boolean isTakePhoto;
    public boolean isUploaded;
    public boolean isUploading;
    public long duration;
    public int showType;
    public int videoWidth;
    public int videoHeight;
    public int selectNum;
    public float progerssAngle;

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        path = in.readString();
        url = in.readString();
        video_url = in.readString();
        cropPath = in.readString();
        videoThumbPath = in.readString();
        file_url = in.readString();
        // Uses the Uri class loader; a uri written as null reads back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        // Must be length six: readBooleanArray throws when the stored length differs, so adding a
        // flag means changing both sides.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        isVideo = flags[0];
        isFile = flags[1];
        isSelected = flags[2];
        isTakePhoto = flags[3];
        isUploaded = flags[4];
        isUploading = flags[5];
        duration = in.readLong();
        showType = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        selectNum = in.readInt();
        progerssAngle = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(video_url);
        dest.writeString(cropPath);
        dest.writeString(videoThumbPath);
        dest.writeString(file_url);
        dest.writeParcelable(uri, flags);
        // The order here fixes the index each flag is read from in the constructor.
        dest.writeBooleanArray(new boolean[]{isVideo, isFile, isSelected, isTakePhoto, isUploaded, isUploading});
        dest.writeLong(duration);
        dest.writeInt(showType);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(selectNum);
        dest.writeFloat(progerssAngle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single items and arrays of them.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
