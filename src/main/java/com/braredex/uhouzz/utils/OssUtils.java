/*
 * Uploads images, other files and videos to an OSS bucket with short-lived STS credentials and
 * reports each outcome through the callback interfaces at the bottom. A caller sets uploadType,
 * the matching bean (which also supplies the Context) and the callbacks on the shared singleton,
 * then calls obtainToken. obtainToken reuses credentials cached in SPUtils under alias + "v1"
 * while more than six minutes remain before expiry; otherwise fetchOssToken requests new ones,
 * caches them and continues. initClientAndUpload then rebuilds the static OSS client and
 * dispatches to uploadImage, uploadFile or uploadVideo. Each of these copies the source into a
 * cache file, names the object by the file's SHA-1 and reports back asynchronously.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.OSSDataEntity;
import com.braredex.uhouzz.model.OssResult;
import com.braredex.uhouzz.model.bean.FileBean;
import com.braredex.uhouzz.model.bean.OssFileBean;
import com.braredex.uhouzz.model.bean.OssImageBean;
import com.braredex.uhouzz.model.bean.OssVideoBean;
import com.braredex.uhouzz.model.bean.ReportErrorBean;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class OssUtils {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile OssUtils instance = null;
    /**
     * These three are static and are replaced on every initClientAndUpload call, so every upload
     * uses whichever client was built for the most recent token.
     */
    private static OSSCredentialProvider credentialProvider;
    private static ClientConfiguration clientConfig;
    private static OSS ossClient;

    private UploadCallback uploadCallback;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static OssUtils getInstance() {
        if (instance == null) {
            synchronized (OssUtils.class) {
                if (instance == null) {
                    instance = new OssUtils();
                }
            }
        }
        return instance;
    }

    private PicDataCallback picDataCallback;
    private ProgressListener progressListener;
    public OssImageBean imageBean;
    public OssFileBean fileBean;
    public OssVideoBean videoBean;
    private String ossTag;
    /**
     * Set by obtainToken from the bean that matches uploadType. It is sent as the token request
     * parameter and, with "v1" appended, becomes the SPUtils cache key for that token.
     */
    public String alias;

    /**
     * Asks the server for a fresh token for the current alias. The call runs on the io scheduler
     * and delivers onNext on the main thread; on success it continues straight into
     * initClientAndUpload.
     */
    public void fetchOssToken() {
        // 本次请求的图片和回调：token 返回前单例的字段可能被下一张图换掉
        final OssImageBean imageBean = this.imageBean;
        final PicDataCallback picDataCallback = this.picDataCallback;
        // 3、请求token
        LogUtils.v("alias=" + alias);
        Map<String, String> params = new HashMap<>(10);
        params.put("alias", alias);
        // Uses the context field, so one of setImageBean, setFileBean or setVideoBean must have
        // run before this method.
        RxErrorHandler rxErrorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ApiErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        super.handleResponseError(context, t);
                    }
                })
                .build();
        new ApiClient().apiService.getOssToken(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<OssResult>(rxErrorHandler) {

                    @Override
                    public void onNext(OssResult result) {
                        // A token counts as usable only when the result is non-null, error_code is
                        // 0 and data is present; any other response takes the failure branch
                        // below.
                        if (result != null && result.error_code == 0 && result.data != null) {
                            try {
                                AesCipher aesCipher = new AesCipher();
                                // The token fields arrive encrypted in data.content; the decrypted
                                // JSON is parsed into dataEntity, which initClientAndUpload and
                                // the upload methods read.
                                String entityJson = aesCipher.decrypt(result.data.content);
                                Gson gson = new Gson();
                                result.dataEntity = gson.fromJson(entityJson, OSSDataEntity.class);
                                // Stores the whole result, including the parsed dataEntity, under
                                // the key obtainToken reads. The next upload with the same alias
                                // can then skip the network request.
                                SPUtils.getInstance().put(alias + "v1", gson.toJson(result));
                                // The snapshot taken at the start is restored before uploading,
                                // because uploadImage reads these fields and must upload the image
                                // this token was requested for. fileBean and videoBean are not
                                // restored this way.
                                OssUtils.this.imageBean = imageBean;
                                OssUtils.this.picDataCallback = picDataCallback;
                                initClientAndUpload(result);
                            } catch (Exception e) {
                                if (statusCallback != null) {
                                    statusCallback.fail();
                                }
                                LogUtils.e("handleHouseTemp parse error " + e);
                            }

                        } else {
                            // A server-side error such as a non-zero error_code also ends the
                            // request here: statusCallback fails and the server's message is
                            // shown.
                            if (statusCallback != null) {
                                statusCallback.fail();
                            }
                            ToastUtils.showShort(result.message);
                        }
                    }
                });
    }

    /**
     * 1 means image, 2 means file and 3 means video, as dispatched by initClientAndUpload and used
     * by obtainToken to choose the alias source.
     */
    public int uploadType;
    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Builds the STS credential provider, the client configuration and the client for the returned
     * endpoint, then starts the upload for the current type. Any other uploadType value builds the
     * client and uploads nothing.
     */
    public void initClientAndUpload(OssResult result) {
        credentialProvider =
                new OSSStsTokenCredentialProvider(result.dataEntity.access_key_id,
                        result.dataEntity.access_key_secret, result.dataEntity.security_token);
        // 该配置类如果不设置，会有默认配置，具体可看该类
        clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        clientConfig.setSocketTimeout(15 * 1000); // Socket超时，15秒
        clientConfig.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        clientConfig.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        ossClient = new
                OSSClient(ZZApplication.getInstance().getApplicationContext(),
                result.dataEntity.endpoint, credentialProvider, clientConfig);

        // The upload methods take the result as a parameter because they need its bucket, path
        // prefix and domain to build the object key and the public URL.
        if (uploadType == 1) {
            uploadImage(result);
        } else if (uploadType == 2) {
            uploadFile(result);
        } else if (uploadType == 3) {
            uploadVideo(result);
        }

    }

    /**
     * Entry point for an upload. The bean and uploadType must already be set, because they decide
     * the alias and therefore which cached token is checked.
     */
    public void obtainToken() {
        // Picks the alias from the bean that matches uploadType; any other combination falls back
        // to imageBean.
        if (uploadType == 1 && imageBean != null) {
            alias =imageBean.alias;
        } else if (uploadType == 2 && fileBean != null) {
            alias = fileBean.alias;
        } else if (uploadType == 3 && videoBean != null) {
            alias = videoBean.alias;
        } else {
            alias =imageBean.alias;
        }
        String ossJson = SPUtils.getInstance().getString(alias + "v1", "");
        // 1、检查token
        if (!StringUtils2.isBlank(ossJson)) {
            LogUtils.v("缓存的oss");
            // 有数据
            Gson gson = new Gson();
            OssResult result = gson.fromJson(ossJson, OssResult.class);
            // 过期时间
            if (result != null && result.error_code == 0) {
                // expired is compared against the current time in seconds, and 360 seconds is
                // taken off it. For example, with expired = 10000 the cached token is reused only
                // while now < 9640.
                long exp2 = result.dataEntity.expired - 360;// 给token留出6分钟的时间
                if (System.currentTimeMillis() / 1000 < exp2) {
                    // 可用
                    initClientAndUpload(result);
                } else {
                    // 不可用
                    fetchOssToken();
                }
            } else {
                // A cached entry whose error_code is not 0 is treated like a missing one, and a
                // new token is fetched.
                fetchOssToken();
            }
        } else {
            // 没有数据
            fetchOssToken();
        }
    }

    /**
     * Receives failures from token handling and from uploadImage. uploadFile and uploadVideo
     * report through uploadCallback instead.
     */
    private StatusCallback statusCallback;
    /**
     * Taken from whichever bean was set last. It is used for error reports, the token request's
     * error handler, cache copies and the extension dialog.
     */
    private Context context;

    /**
     * Also overwrites the shared context with the file bean's activity, so it must come before
     * obtainToken.
     */
    public void setFileBean(OssFileBean fileBean) {
        this.fileBean = fileBean;
        this.context = fileBean.activity;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * Also overwrites the shared context with the image bean's activity.
     */
    public void setImageBean(OssImageBean imageBean) {
        this.imageBean = imageBean;
        this.context = imageBean.activity;
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPicDataCallback(PicDataCallback picDataCallback) {
        this.picDataCallback = picDataCallback;
    }

    /**
     * Takes the context from videoBean.context, not from an activity field like the other two
     * setters.
     */
    public void setVideoBean(OssVideoBean videoBean) {
        this.videoBean = videoBean;
        this.context = videoBean.context;
    }

    /**
     * Copies the image to cache, hashes it and uploads it in one request. On success both
     * PicDataCallback methods are called, and failures go to statusCallback.
     */
    public void uploadImage(OssResult result) {
        // 本次上传的图片和回调：单例的字段可能在上传完成前被下一张图换掉
        final OssImageBean imageBean = this.imageBean;
        final PicDataCallback picDataCallback = this.picDataCallback;
        // 4、上传文件
        final File file = new File(imageBean.path);
        //将文件临时拷贝至缓存区目录
        if (file.exists()) {
            File fileCache;
            // When the copy fails, the error is reported, a toast is shown and statusCallback
            // fails; nothing is uploaded.
            fileCache = FileUtils2.copyToCache(file, context);
            if (fileCache == null) {
                ReportErrorBean reportErrorBean = new ReportErrorBean();
                reportErrorBean.pageName = "OssUtils";
                reportErrorBean.errorMsg = "copyToCache失败: " + imageBean.path;
                ErrorReporter.report(context, reportErrorBean);
                ToastUtils.showShort("获取文件失败");
                if (statusCallback != null) {
                    statusCallback.fail();
                }
                return;
            }
            // The bean is changed to point at the cached copy, so the upload and any later reader
            // of imageBean.path use the copy.
            imageBean.path = fileCache.getAbsolutePath();
            String fileName = fileCache.getName();
            LogUtils.v("fileName:" + fileName);
            // The hash decides the object name, so identical image content always maps to the same
            // object key.
            String filesha1 = FileUtils2.getFileSha1(fileCache, context);
            LogUtils.v("filesha1:" + filesha1);
            final String fileExtension = FileUtils.getFileExtension(fileCache);
            LogUtils.v("扩展名:" + fileExtension);

            // A one-element array lets the anonymous progress callback record the total size,
            // which onSuccess later reports as fileSize.
            final long[] length = new long[1];
            if (!StringUtils2.isBlank(filesha1)) {
                // 生成文件名
                String filePath = filesha1.substring(0, 2) + "/" + filesha1.substring(2);
                // Image keys always end in ".jpg" whatever the real extension is, e.g. path prefix
                // "img/" gives "img/ab/12ef….jpg".
                final String objectKey = result.dataEntity.path + filePath + ".jpg";

                // 构造上传请求
                PutObjectRequest put = new PutObjectRequest(
                        result.dataEntity.bucket, objectKey, imageBean.path);
                // 异步上传时可以设置进度回调
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        length[0] = totalSize;
                        if (progressListener != null) {
                            // Passes the image's position so the listener can tell which image of
                            // a batch is progressing.
                            progressListener.progress(imageBean.positon, currentSize, totalSize);
                        }
                    }
                });

                ossClient.asyncPutObject(put,
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
                                // The public URL is the server-supplied domain followed by the
                                // object key; relativeUrl below is the same key with a leading
                                // slash.
                                String url = "https://" + result.dataEntity.domain + "/" + objectKey;
                                LogUtils.v("成功：" + new Gson().toJson(putResult));
                                FileBean fileBean = new FileBean();
                                fileBean.url = url;
                                fileBean.relativeUrl = "/" + objectKey;
                                fileBean.position = imageBean.positon;
                                fileBean.fileSize = length[0];
                                fileBean.fileName = fileName;
                                // The hash is computed a second time from the cached copy rather
                                // than reusing filesha1.
                                fileBean.sha1 = FileUtils2.getFileSha1(fileCache, context);
                                fileBean.fileExtension = fileExtension;
                                // Both methods are called with the same FileBean, and
                                // picDataCallback must be non-null by this point.
                                picDataCallback.getPicData(url, imageBean.positon, "/" + objectKey, fileBean);
                                picDataCallback.getPicDataMore(fileBean);
                            }

                            // Each upload failure is reported with ErrorReporter, and
                            // statusCallback then fails.
                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                ReportErrorBean reportErrorBean = new ReportErrorBean();
                                reportErrorBean.pageName = "OssUtils";

                                // 请求异常
                                if (clientExcepion != null) {
                                    // 本地异常如网络异常等
                                    clientExcepion.printStackTrace();
                                    reportErrorBean.errorMsg = clientExcepion.getMessage();
                                }

                                // When both exceptions are present, the service details replace
                                // the client message in errorMsg.
                                if (serviceException != null) {
                                    // 服务异常
                                    LogUtils.v("ErrorCode", serviceException.getErrorCode());
                                    LogUtils.v("RequestId", serviceException.getRequestId());
                                    LogUtils.v("HostId", serviceException.getHostId());
                                    LogUtils.v("RawMessage", serviceException.getRawMessage());

                                    reportErrorBean.errorMsg = String.format("ErrorCode=%s,RequestId=%s,HostId=%s,RawMessage=%s,",
                                            serviceException.getErrorCode(), serviceException.getRequestId(),
                                            serviceException.getHostId(), serviceException.getRawMessage());
                                }
                                ErrorReporter.report(context, reportErrorBean);
                                if (statusCallback != null) {
                                    statusCallback.fail();
                                }
                            }
                        });
            } else {
                // A blank hash means no object key can be built, so the upload is abandoned with a
                // report and a failure.
                ReportErrorBean reportErrorBean = new ReportErrorBean();
                reportErrorBean.pageName = "OssUtils";
                reportErrorBean.errorMsg = "获取文件sha1失败";

                ErrorReporter.report(context, reportErrorBean);
                ToastUtils.showShort("获取文件失败");
                if (statusCallback != null) {
                    statusCallback.fail();
                }
            }
        } else {
            // The source path does not exist on disk, so nothing is copied or uploaded.
            ReportErrorBean reportErrorBean = new ReportErrorBean();
            reportErrorBean.pageName = "OssUtils";
            reportErrorBean.errorMsg = "获取文件路径失败";
            ErrorReporter.report(context, reportErrorBean);
            ToastUtils.showShort(StringUtils.getString(R.string.toast_text_AddHousePicsActivity));
            if (statusCallback != null) {
                statusCallback.fail();
            }
        }

    }

    /**
     * Uploads a video in parts. It reads videoBean and uploadCallback directly from the fields
     * instead of taking snapshots, and all outcomes go to uploadCallback.
     */
    public void uploadVideo(OssResult result) {
        // 4、上传文件
        final File file = new File(videoBean.path);
        //将文件临时拷贝至缓存区目录
        if (file.exists()) {
            File fileCache;
            fileCache = FileUtils2.copyToCache(file, context);
            if (fileCache == null) {
                ReportErrorBean reportErrorBean = new ReportErrorBean();
                reportErrorBean.pageName = "OssUtils";
                reportErrorBean.errorMsg = "copyToCache失败: " + videoBean.path;
                ErrorReporter.report(context, reportErrorBean);
                ToastUtils.showShort("获取文件失败");

                if (uploadCallback != null) {
                    uploadCallback.fail();
                }

                return;
            }
            videoBean.path = fileCache.getAbsolutePath();
            String fileName = fileCache.getName();
            LogUtils.v("fileName:" + fileName);
            String filesha1 = FileUtils2.getFileSha1(fileCache, context);
            LogUtils.v("filesha1:" + filesha1);
            final String fileExtension = FileUtils.getFileExtension(fileCache);
            LogUtils.v("扩展名:" + fileExtension);

            final long[] length = new long[1];

            if (!StringUtils2.isBlank(filesha1)) {
                // 生成文件名
                String filePath = filesha1.substring(0, 2) + "/" + filesha1.substring(2);
                // Unlike images, the key keeps the file's real extension, e.g. "…/ab/12ef….mp4".
                final String objectKey = result.dataEntity.path + filePath + "." + fileExtension;
                // 构造上传请求

                LogUtils.v("开始分片上传");
                // Multipart upload with 1 MiB parts. For example, a 5.5 MiB video is sent as six
                // parts, five full and one of half a MiB.
                MultipartUploadRequest request = new MultipartUploadRequest(result.dataEntity.bucket, objectKey, videoBean.path);
                // 设置partSize大小，1M
                request.setPartSize(1024 * 1024);
                // 异步上传时可以设置进度回调
                request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                    @Override
                    public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                        length[0] = totalSize;
                        if (progressListener != null) {
                            progressListener.progress(videoBean.position, currentSize, totalSize);
                        }
                    }
                });

                ossClient.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {

                    @Override
                    public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult uploadResult) {
                        String url = "https://" + result.dataEntity.domain + "/" + objectKey;
                        LogUtils.v("文件url:" + url);

                        FileBean fileBean = new FileBean();
                        fileBean.fileName = fileName;
                        fileBean.fileExtension = fileExtension;
                        fileBean.fileSize = length[0];
                        fileBean.relativeUrl = "/" + objectKey;
                        fileBean.url = url;
                        // The video result carries no position or sha1, unlike the image FileBean.
                        uploadCallback.success(fileBean);
                    }

                    @Override
                    public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                        ReportErrorBean reportErrorBean = new ReportErrorBean();
                        reportErrorBean.pageName = "OssUtils";
                        // 请求异常
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                            reportErrorBean.errorMsg = clientException.getMessage();
                        }

                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.v("ErrorCode", serviceException.getErrorCode());
                            LogUtils.v("RequestId", serviceException.getRequestId());
                            LogUtils.v("HostId", serviceException.getHostId());
                            LogUtils.v("RawMessage", serviceException.getRawMessage());

                            reportErrorBean.errorMsg = String.format("ErrorCode=%s,RequestId=%s,HostId=%s,RawMessage=%s,",
                                    serviceException.getErrorCode(), serviceException.getRequestId(),
                                    serviceException.getHostId(), serviceException.getRawMessage());
                        }

                        ErrorReporter.report(context, reportErrorBean);
                        uploadCallback.fail();
                    }

                });
            } else {
                // Here uploadCallback is called without a null check, unlike the copy-failure
                // branch above.
                uploadCallback.fail();
                LogUtils.v("获取文件sha1值为空");
                ReportErrorBean reportErrorBean = new ReportErrorBean();
                reportErrorBean.pageName = "OssUtils";
                reportErrorBean.errorMsg = "获取文件sha1失败";
                ErrorReporter.report(context, reportErrorBean);
                ToastUtils.showShort("获取文件失败");
            }
        } else {
            ReportErrorBean reportErrorBean = new ReportErrorBean();
            reportErrorBean.pageName = "OssUtils";
            reportErrorBean.errorMsg = "获取文件路径失败";

            ErrorReporter.report(context, reportErrorBean);
            ToastUtils.showShort(StringUtils.getString(R.string.toast_text_AddHousePicsActivity));
            uploadCallback.fail();
        }

    }
    /**
     * Lists the extensions the server allows. uploadCallback.fail fires only when the user taps
     * the positive button, so a file rejected this way fails only after that tap. It needs the
     * context field to be an Activity that can show a dialog.
     */
    public void showExtensionDialog(final List<String> extensions) {
        new MaterialDialog.Builder(context)
                .content("请确认您上传的文件后缀名是否符合以下任何一种，如不符合请修改后重试\n" + extensions.toString())
                .positiveText( "确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        uploadCallback.fail();
                    }
                })
                .show();
    }

    /**
     * Uploads a generic file in one request after two checks: an optional PDF-only rule and the
     * server's extension whitelist. Failures go to uploadCallback.
     */
    public void uploadFile(OssResult result) {
        // 4、上传文件
        final File file = new File(fileBean.path);
        LogUtils.v("文件路径:" + fileBean.path);
        if (file.exists()) {
            // 将文件复制到缓存区
            File fileCache;
            // Passes the bean's uri as well as the File, for sources that are reached through a
            // content uri.
            fileCache = FileUtils2.copyToCache(file, fileBean.uri, context);
            if (fileCache == null) {
                ReportErrorBean reportErrorBean = new ReportErrorBean();
                reportErrorBean.pageName = "OssUtils";
                reportErrorBean.errorMsg = "copyToCache失败: " + fileBean.path;
                ErrorReporter.report(context, reportErrorBean);
                ToastUtils.showShort("获取文件失败");

                if (uploadCallback != null) {
                    uploadCallback.fail();
                }

                return;
            }
            fileBean.path = fileCache.getAbsolutePath();

            String fileName = fileCache.getName();
            LogUtils.v("fileName:" + fileName);
            String filesha1 = FileUtils2.getFileSha1(fileCache, fileBean.uri, context);
            LogUtils.v("filesha1:" + filesha1);
            final String fileExtension = FileUtils.getFileExtension(fileCache);
            LogUtils.v("fileExtension:" + fileExtension);

            /// 扩展名检测，不符合则提示
            if (fileBean.onlyPdf
                    && !StringUtils2.isBlank(fileExtension)
                    && !"pdf".equals(fileExtension)
                    && !"PDF".equals(fileExtension)) {
                LogUtils.v("不支持");
                if (uploadCallback != null) {
                    uploadCallback.fail();
                }

                ToastUtils.showShort("仅支持pdf文件，请删除后重试");

                return;
            }

            // The whitelist check uses List.contains, so it is an exact, case-sensitive match
            // against the server's list. A mismatch shows the dialog and returns without failing
            // at once.
            if (result.data != null && result.dataEntity.limits != null && result.dataEntity.limits.extensions != null) {
                if (!result.dataEntity.limits.extensions.contains(fileExtension)) {
                    showExtensionDialog(result.dataEntity.limits.extensions);
                    return;
                }
            }
            // Holds the total size that the progress callback records, for the success result
            // below.
            final long[] length = new long[1];

            if (!StringUtils2.isBlank(filesha1)) {
                // 生成文件名
                String filePath = filesha1.substring(0, 2) + "/" + filesha1.substring(2);
                final String objectKey = result.dataEntity.path + filePath + "." + fileExtension;

                // 构造上传请求
                PutObjectRequest put = new PutObjectRequest(
                        result.dataEntity.bucket, objectKey, fileBean.path);
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        length[0] = totalSize;
                        if (progressListener != null) {
                            // Files are uploaded one at a time here, so the position is always
                            // reported as 0.
                            progressListener.progress(0, currentSize, totalSize);
                        }
                    }
                });

                ossClient.asyncPutObject(put,
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
                                String url = "https://" + result.dataEntity.domain + "/" + objectKey;
                                LogUtils.v("文件url:" + url);

                                FileBean fileResult = new FileBean();
                                fileResult.fileName = fileName;
                                fileResult.fileExtension = fileExtension;
                                fileResult.fileSize = length[0];
                                fileResult.relativeUrl = "/" + objectKey;
                                fileResult.url = url;
                                // The result FileBean is a new object; the fileBean field still
                                // holds the source bean with its path replaced by the cache copy.
                                uploadCallback.success(fileResult);
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                ReportErrorBean reportErrorBean = new ReportErrorBean();
                                reportErrorBean.pageName = "OssUtils";
                                // 请求异常
                                if (clientExcepion != null) {
                                    // 本地异常如网络异常等
                                    clientExcepion.printStackTrace();
                                    reportErrorBean.errorMsg = clientExcepion.getMessage();
                                }

                                if (serviceException != null) {
                                    // 服务异常
                                    LogUtils.v("ErrorCode", serviceException.getErrorCode());
                                    LogUtils.v("RequestId", serviceException.getRequestId());
                                    LogUtils.v("HostId", serviceException.getHostId());
                                    LogUtils.v("RawMessage", serviceException.getRawMessage());

                                    reportErrorBean.errorMsg = String.format("ErrorCode=%s,RequestId=%s,HostId=%s,RawMessage=%s,",
                                            serviceException.getErrorCode(), serviceException.getRequestId(),
                                            serviceException.getHostId(), serviceException.getRawMessage());
                                }

                                ErrorReporter.report(context, reportErrorBean);
                                // The error report always runs before the caller is told of the
                                // failure.
                                uploadCallback.fail();
                            }
                        });
            } else {
                ReportErrorBean reportErrorBean = new ReportErrorBean();
                reportErrorBean.pageName = "OssUtils";
                reportErrorBean.errorMsg = "获取文件sha1失败";

                ErrorReporter.report(context, reportErrorBean);
                ToastUtils.showShort("获取文件失败");
                uploadCallback.fail();
            }
        } else {
            ReportErrorBean reportErrorBean = new ReportErrorBean();
            reportErrorBean.pageName = "OssUtils";
            reportErrorBean.errorMsg = "获取文件路径失败";

            ErrorReporter.report(context, reportErrorBean);
            ToastUtils.showShort(StringUtils.getString(R.string.toast_text_AddHousePicsActivity));
            uploadCallback.fail();
        }

    }



    /**
     * Image-only results: on success, getPicData and then getPicDataMore are each called once with
     * the same FileBean.
     */
    public interface PicDataCallback {
        void getPicData(String url, int position, String path, FileBean fileBean);
        void getPicDataMore(FileBean fileBean);
    }

    /**
     * Result callback used by uploadFile, uploadVideo and the extension dialog.
     */
    public interface UploadCallback {
        void success(FileBean fileBean);
        void fail();
    }

    /**
     * position is the image's index, or 0 for files; progress and max are byte counts from the OSS
     * progress callback.
     */
    public interface ProgressListener {
        void progress(int position, long progress, long max);
    }

    /**
     * This class only ever calls fail() on it, for token and image failures.
     */
    public interface StatusCallback {
        void success();
        void fail();
    }
}
