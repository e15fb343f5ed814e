// Small working replacement for the Aliyun short-video SDK (com.aliyun.svideo), called members only:
// frames of a video at given times, read with android.media.MediaMetadataRetriever.
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

public interface AliyunIThumbnailFetcher {

    /** Times are in ms; frames are read from startTime on. Returns 0. */
    int addVideoSource(String path, long startTime, long endTime, long overlapDuration);

    /** The size of each thumbnail. Returns 0. */
    int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize);

    /** times in ms from the source's start; each frame reaches the callback on the main thread. */
    int requestThumbnailImage(long[] times, OnThumbnailCompletion callback);

    /** Which part of the frame is kept when it is cut to the thumbnail's shape: Mediate, the middle. */
    enum CropMode {
        Mediate
    }

    interface OnThumbnailCompletion {
        void onThumbnailReady(Bitmap frameBitmap, long time);

        void onError(int errorCode);
    }
}
