/*
 * Downloads a list of media items at once, one thread per item, and returns them as MediaItem
 * entries in input order. startImageListDownload builds one ImageListDownloadCall that every
 * thread shares. Each thread picks the video url or the image url and downloads it through
 * FileDownloadManager, naming the file after the URL's last path segment. Each finished item goes
 * into the downloaded map under its list position. Once the map holds as many entries as the input
 * list, the entries are read out by index and passed to ALLDownloadCall.onAllSuccess, and any
 * failure is passed to its onError. The downloaded map is instance state, cleared at the start of
 * each call.
 */
package com.evnora.utils;

import android.Manifest;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.evnora.data.GetArticleDetailBean;
import com.evnora.data.MediaItem;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.appupdate.AppStorageConfig;
import com.braredex.uhouzz.appupdate.FileDownloadListener;
import com.braredex.uhouzz.appupdate.FileDownloadManager;
import com.braredex.uhouzz.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageListDownloadUtils {

    /**
     * Holds the callback built by the latest startImageListDownload call, and each thread gets
     * this reference when it is constructed.
     */
    private ImageListDownloadCall imageListDownloadCall;

    /**
     * Finished items keyed by their position in the input list, so once complete the keys are
     * exactly 0 to size-1, which the ordered read-out in onSuccess relies on.
     */
    Map<Integer, MediaItem> downloaded = new HashMap();

    /**
     * 多张图片下载
     *
     * @param list
     */
    public void startImageListDownload(ArrayList<GetArticleDetailBean.Media> list, ALLDownloadCall allDownloadCall) {
        // A null or empty list returns at once without calling either callback.
        if (list == null || list.size() == 0) {
            return;
        }
        // 清掉上一次调用的结果
        downloaded.clear();

        imageListDownloadCall = new ImageListDownloadCall() {
            @Override
            public void onSuccess(GetArticleDetailBean.Media media, String path, int index) {
                LogUtils.v("成功下载了一个图片 地址是 " + path);
                MediaItem mediaItem = new MediaItem();
                // A media item with no video url is treated as an image and gets only a path, and
                // otherwise it is marked as a video and keeps the media's duration.
                if (StringUtils2.isEmpty(media.url)) {
                    mediaItem.path = path;
                } else {
                    mediaItem.duration = media.duration;
                    mediaItem.path = path;
                    mediaItem.isVideo = true;
                }


                // A repeated success for the same index overwrites the entry instead of adding
                // one, so it cannot bring the count to completion early.
                downloaded.put(index, mediaItem);

                // Fires only when every index has reported success. onError records nothing, so
                // one failed item means onAllSuccess is never reached; the caller gets onError.
                if (downloaded.size() == list.size()) {
                    LogUtils.v("搜有的图片 全部OK ");
                    if (allDownloadCall != null) {
                        List<MediaItem> mediaItems = new ArrayList<>();
                        // Reading by i restores input order no matter which item finished first,
                        // e.g. three items finishing as 2, 0, 1 are still returned as 0, 1, 2.
                        for (int i = 0; i < downloaded.size(); i++) {
                            mediaItems.add(downloaded.get(i));
                        }
                        allDownloadCall.onAllSuccess(mediaItems);
                    }
                }
            }

            @Override
            public void onError() {
                // Runs once per failed item, so several failures reach allDownloadCall.onError
                // several times.
                if (allDownloadCall != null) {
                    allDownloadCall.onError();
                }
            }
        };

        // All threads are created before any starts, each with its index taken from the list
        // order.
        List<ImageDownloadThread> downLoadList = new ArrayList();
        int index = 0;
        for (GetArticleDetailBean.Media media : list) {
            downLoadList.add(new ImageDownloadThread(media, imageListDownloadCall, index));
            index++;
        }

        for (ImageDownloadThread imageDownloadThread : downLoadList) {
            imageDownloadThread.start();
        }
    }

    /**
     * Downloads one media item on its own thread and reports the result, together with the item's
     * index, to the shared callback.
     */
    public static class ImageDownloadThread extends Thread {

        private GetArticleDetailBean.Media media;
        private ImageListDownloadCall imageListDownloadCall;
        private int index;

        public ImageDownloadThread(GetArticleDetailBean.Media media, ImageListDownloadCall imageListDownloadCall, int index) {
            this.media = media;
            this.imageListDownloadCall = imageListDownloadCall;
            this.index = index;
        }

        @Override
        public void run() {
            startDownload();
        }

        public void startDownload() {
            // Without storage permission this item reports an error, so it never counts toward
            // completion.
            if (!PermissionUtils.checkPermission(ZZApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                imageListDownloadCall.onError();
                return;
            }
            String url;
            // An empty url means the item is an image and image_url is downloaded, while a
            // non-empty url is taken as a video.
            if (TextUtils.isEmpty(media.url)) {
                LogUtils.v("media.url 是空的  是个图片 ");
                url = media.image_url;
            } else {
                LogUtils.v("media.url 不是空的    是个视频 ");
                url = media.url;
            }
            // The file name is everything after the last slash, including any query string, e.g.
            // "a/b/c.jpg" gives "c.jpg".
            String[] split = url.split("/");
            String name = split[split.length - 1];
            FileDownloadManager.getInstance().download(0, url, name, new FileDownloadListener() {


                @Override
                public void onCompleted() {
                    LogUtils.v("图片  " + media + "  下载进度完毕 ");
                    // The reported path is built from AppStorageConfig.rootPath, a fixed subfolder
                    // and the same name passed to download.
                    imageListDownloadCall.onSuccess(media, AppStorageConfig.rootPath + "/downlaod/" + name, index);
                }


                @Override
                public void onError(String error) {
                    LogUtils.v("图片  " + media + "  下载进度失败 " + error);
                    imageListDownloadCall.onError();
                }

                @Override
                public void onProgress(int progress) {
                    LogUtils.v("图片  " + media + "  下载进度 " + progress);
                }
            });
        }
    }

    /**
     * Per-item callback whose index is the item's position in the input list.
     */
    public interface ImageListDownloadCall {

        void onSuccess(GetArticleDetailBean.Media mediaFile, String path, int index);

        void onError();
    }

    /**
     * Caller-facing result, where onAllSuccess receives the items in input order.
     */
    public interface ALLDownloadCall {
        void onAllSuccess(List<MediaItem> mediaImageList);

        void onError();
    }
}
