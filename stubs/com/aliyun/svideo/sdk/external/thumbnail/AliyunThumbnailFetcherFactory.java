// Small working replacement for the Aliyun short-video SDK (com.aliyun.svideo): makes thumbnail fetchers
// that read frames with android.media.MediaMetadataRetriever on a worker thread.
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliyunThumbnailFetcherFactory {
    /** Error code: no source, or the source can't be read. */
    public static final int ERROR_SOURCE = -1;
    /** Error code: no frame at the time asked for. */
    public static final int ERROR_FRAME = -2;

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        return new Fetcher();
    }

    private static final class Fetcher implements AliyunIThumbnailFetcher {
        private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
        private final Handler main = new Handler(Looper.getMainLooper());
        private String path;
        private long startTime;
        private int width;
        private int height;
        private VideoDisplayMode displayMode = VideoDisplayMode.SCALE;

        @Override
        public int addVideoSource(String path, long startTime, long endTime, long overlapDuration) {
            // Each call replaces the earlier source, and endTime and overlapDuration are ignored,
            // whereas the SDK's fetcher adds sources one after another.
            this.path = path;
            this.startTime = startTime;
            return 0;
        }

        @Override
        public int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize) {
            // cropMode and cacheSize are ignored: FILL always cuts the frame in the middle and no
            // thumbnails are cached, unlike the SDK's fetcher.
            this.width = width;
            this.height = height;
            this.displayMode = displayMode;
            return 0;
        }

        @Override
        public int requestThumbnailImage(long[] times, OnThumbnailCompletion callback) {
            final String source = path;
            WORKER.execute(() -> {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source);
                    for (long time : times) {
                        Bitmap frame = retriever.getFrameAtTime((startTime + time) * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            main.post(() -> callback.onError(ERROR_FRAME));
                        } else {
                            Bitmap thumb = fit(frame);
                            main.post(() -> callback.onThumbnailReady(thumb, time));
                        }
                    }
                } catch (RuntimeException e) {
                    main.post(() -> callback.onError(ERROR_SOURCE));
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            });
            return 0;
        }

        /** Scales the frame to width x height: whole, centred (SCALE), or covering it, cut in the middle (FILL). */
        private Bitmap fit(Bitmap frame) {
            int fw = frame.getWidth();
            int fh = frame.getHeight();
            if (width <= 0 || height <= 0 || (fw == width && fh == height)) {
                return frame;
            }
            Rect src = new Rect(0, 0, fw, fh);
            Rect dst = new Rect(0, 0, width, height);
            if (displayMode == VideoDisplayMode.FILL) {
                float scale = Math.max((float) width / fw, (float) height / fh);
                int sw = Math.round(width / scale);
                int sh = Math.round(height / scale);
                src.set((fw - sw) / 2, (fh - sh) / 2, (fw + sw) / 2, (fh + sh) / 2);
            } else {
                float scale = Math.min((float) width / fw, (float) height / fh);
                int dw = Math.round(fw * scale);
                int dh = Math.round(fh * scale);
                dst.set((width - dw) / 2, (height - dh) / 2, (width + dw) / 2, (height + dh) / 2);
            }
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(frame, src, dst, null);
            frame.recycle();
            return out;
        }
    }
}
