/*
 * Reads a local video's width, height and duration into a MediaItem, renders one frame as a JPEG
 * cover file and reports the updated item. createVideoThumbnailPath reads the metadata with
 * MediaMetadataRetriever and passes the same size to an Aliyun thumbnail fetcher for a single
 * frame. The bitmap is written under the app's external files "cover" folder, and its path is
 * stored in videoThumbPath before success is called. Every failure path shows the same toast and
 * calls fail. videoSize only logs a video's dimensions.
 */
package com.evnora.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evnora.data.MediaItem;
import com.braredex.uhouzz.utils.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoThumbnailUtils {
    /**
     * The item is changed in place: duration, videoWidth, videoHeight and videoThumbPath are set
     * on it, and that same object is passed to success. The result arrives only through the
     * callback.
     */
    public static void createVideoThumbnailPath(Context context, MediaItem media, ThumbnailPathCallback thumbnailPathCallback) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // media.path is handed straight to setDataSource, so it must point to a readable video.
        metadataRetriever.setDataSource(media.path);
        String widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Missing width or height metadata falls back to 720 x 960, missing duration to 0.
        int width = !StringUtils2.isEmpty(widthStr) ? Integer.parseInt(widthStr) : 720;
        int height = !StringUtils2.isEmpty(heightStr) ? Integer.parseInt(heightStr) : 960;

        String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        media.duration = !StringUtils2.isEmpty(durationStr) ? Long.parseLong(durationStr) : 0;
        try {
            // The retriever is released once all metadata has been read, and a failed release is
            // only printed.
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        media.videoWidth = width;
        media.videoHeight = height;

        final AliyunIThumbnailFetcher fetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        fetcher.addVideoSource(media.path, 0, Integer.MAX_VALUE, 0);

        // The frame is requested at the video's own size, or at the 720 x 960 fallback, in Mediate
        // crop mode and SCALE display mode.
        fetcher.setParameters(width, height, AliyunIThumbnailFetcher.CropMode.Mediate, VideoDisplayMode.SCALE,
                2);
        //首帧位置
        long frameTime = 100;
        // The single-element array asks for one frame, at frameTime.
        fetcher.requestThumbnailImage(new long[]{frameTime}, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {

            @Override
            public void onThumbnailReady(Bitmap bitmap, long l) {
                // A null or recycled bitmap counts as a failure before any folder or file is
                // created.
                if (bitmap == null || bitmap.isRecycled()) {
                    ToastUtils.showShort("获取封面图失败，请重新选择");
                    thumbnailPathCallback.fail();
                    return;
                }
                String cover = context.getExternalFilesDir(null) + "/cover";
                File coverDir = new File(cover);
                if (!coverDir.exists()) {
                    coverDir.mkdirs();
                }

                // The file name is the current time in milliseconds followed by "thumb.jpg", so
                // calls in different milliseconds get different files.
                cover = cover + "/" + System.currentTimeMillis() + "thumb.jpg";
                // The path is set before the write, so after a write failure the item still holds
                // it even though fail is called.
                media.videoThumbPath = cover;

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cover);
                    // The JPEG is written at quality 80. Because success is called inside the try,
                    // an exception thrown by the success handler is caught and fail is called as
                    // well.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                    thumbnailPathCallback.success(media);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                    ToastUtils.showShort("获取封面图失败，请重新选择");
                    thumbnailPathCallback.fail();
                } finally {
                    // The stream is closed on both the success and the failure path, and a close
                    // error is only printed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                ToastUtils.showShort("获取封面图失败，请重新选择");
                thumbnailPathCallback.fail();
            }
        });
    }

    /**
     * Logs the raw width and height strings from the metadata and returns nothing.
     */
    public static void videoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        LogUtils.v("视频宽：" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " 视频高：" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public interface ThumbnailPathCallback {
        void success(MediaItem media);

        void fail();
    }
}
