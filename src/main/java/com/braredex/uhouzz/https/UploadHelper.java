package com.braredex.uhouzz.https;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braredex.uhouzz.model.bean.EvaluateFileBean;
import com.braredex.uhouzz.model.bean.FileBean;
import com.braredex.uhouzz.model.bean.OssFileBean;
import com.braredex.uhouzz.model.bean.OssImageBean;
import com.braredex.uhouzz.model.bean.OssVideoBean;
import com.braredex.uhouzz.utils.OssUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.evnora.data.MediaItem;

import java.util.ArrayDeque;
import java.util.List;

import upload.UploadCallback;

/**
 * 通过 OssUtils 上传图片、视频（含封面）或文件，结果在主线程回调。
 * OssUtils 是单例，回调和待传文件存在它的字段里，所以这里一次只传一个，其余排队。
 */
public class UploadHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ArrayDeque<Runnable> PENDING = new ArrayDeque<>();
    private static boolean busy;

    /**
     * @param aliases 依次为图片、视频、文件的 OSS alias
     */
    public static void upload(Context context, MediaItem item, List<String> aliases, UploadCallback callback) {
        enqueue(() -> new Job(context, item, aliases, callback).start());
    }

    private static synchronized void enqueue(Runnable job) {
        PENDING.add(job);
        if (!busy) {
            next();
        }
    }

    private static synchronized void next() {
        Runnable job = PENDING.poll();
        busy = job != null;
        if (job != null) {
            job.run();
        }
    }

    private static class Job {
        private final Context context;
        private final MediaItem item;
        private final List<String> aliases;
        private final UploadCallback callback;
        private final EvaluateFileBean result = new EvaluateFileBean();
        private boolean finished;

        Job(Context context, MediaItem item, List<String> aliases, UploadCallback callback) {
            this.context = context;
            this.item = item;
            this.aliases = aliases;
            this.callback = callback;
        }

        void start() {
            OssUtils oss = OssUtils.getInstance();
            oss.setStatusCallback(new OssUtils.StatusCallback() {
                @Override
                public void success() {
                }

                @Override
                public void fail() {
                    Job.this.fail();
                }
            });
            result.isVideo = item.isVideo;
            result.isFile = item.isFile;
            if (item.isFile) {
                uploadFile(oss);
            } else if (item.isVideo) {
                uploadVideo(oss);
            } else {
                uploadImage(oss, StringUtils2.isEmpty(item.cropPath) ? item.path : item.cropPath, false);
            }
        }

        private void uploadImage(OssUtils oss, String path, boolean cover) {
            OssImageBean bean = new OssImageBean();
            bean.activity = context instanceof Activity ? (Activity) context : null;
            bean.alias = aliases.get(0);
            bean.path = path;
            oss.setImageBean(bean);
            oss.setUploadType(1);
            oss.setProgressListener((position, progress, max) -> progress(false, position, progress, max));
            oss.setPicDataCallback(new OssUtils.PicDataCallback() {
                @Override
                public void getPicData(String url, int position, String path, FileBean fileBean) {
                    if (cover) {
                        result.coverUrl = url;
                    } else {
                        fill(fileBean);
                    }
                    succeed();
                }

                @Override
                public void getPicDataMore(FileBean fileBean) {
                }
            });
            oss.obtainToken();
        }

        private void uploadVideo(OssUtils oss) {
            OssVideoBean bean = new OssVideoBean();
            bean.context = context;
            bean.alias = aliases.get(1);
            bean.path = item.path;
            oss.setVideoBean(bean);
            oss.setUploadType(3);
            oss.setProgressListener((position, progress, max) -> progress(true, position, progress, max));
            oss.setUploadCallback(new OssUtils.UploadCallback() {
                @Override
                public void success(FileBean fileBean) {
                    fill(fileBean);
                    // 视频传完再传封面
                    MAIN.post(() -> {
                        if (StringUtils2.isEmpty(item.videoThumbPath)) {
                            succeed();
                        } else {
                            uploadImage(oss, item.videoThumbPath, true);
                        }
                    });
                }

                @Override
                public void fail() {
                    Job.this.fail();
                }
            });
            oss.obtainToken();
        }

        private void uploadFile(OssUtils oss) {
            OssFileBean bean = new OssFileBean();
            bean.activity = context;
            bean.alias = aliases.get(2);
            bean.path = item.path;
            bean.uri = item.uri;
            oss.setFileBean(bean);
            oss.setUploadType(2);
            oss.setProgressListener((position, progress, max) -> progress(false, position, progress, max));
            oss.setUploadCallback(new OssUtils.UploadCallback() {
                @Override
                public void success(FileBean fileBean) {
                    fill(fileBean);
                    succeed();
                }

                @Override
                public void fail() {
                    Job.this.fail();
                }
            });
            oss.obtainToken();
        }

        private void fill(FileBean fileBean) {
            result.url = fileBean.url;
            result.relativeUrl = fileBean.relativeUrl;
            result.fileName = fileBean.fileName;
            result.fileExtension = fileBean.fileExtension;
            result.fileSize = fileBean.fileSize;
        }

        private void progress(boolean isVideo, int index, long progress, long total) {
            MAIN.post(() -> {
                if (!finished) {
                    callback.onProgress(isVideo, index, progress, total);
                }
            });
        }

        private void succeed() {
            MAIN.post(() -> finish(true));
        }

        private void fail() {
            MAIN.post(() -> finish(false));
        }

        private void finish(boolean ok) {
            if (finished) {
                return;
            }
            finished = true;
            if (ok) {
                callback.onSuccess(result);
            } else {
                callback.fail();
            }
            next();
        }
    }
}
