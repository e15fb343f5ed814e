/*
 * Obtains an image from the camera, the system photo picker or a content URI, optionally crops it,
 * and uploads it, reporting the outcome to a script callback as a map. setConfig must run first:
 * it sets pictureType and canEdit, which every later step reads. With canEdit set, a picked image
 * goes to UCrop instead of being uploaded. Otherwise uploadImage chooses a route: type "file"
 * sends a multipart request to the certification API, and any other type is compressed with Luban
 * and then sent to OSS by uploadToOss. Camera capture is split into two calls: prepareCapture
 * records capturePath, and uploadCapturedImage later uploads that path.
 */
package com.braredex.uhouzz.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.UploadPhotoResult;
import com.braredex.uhouzz.model.bean.FileBean;
import com.braredex.uhouzz.model.bean.OssImageBean;
import com.braredex.uhouzz.model.bean.UpdateCertification;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.weex.bridge.SimpleJSCallback;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 收集了上传图片的代码
 */
public class PhotoUploader {
    /**
     * Request code passed to startActivityForResult for the camera intent; the activity's result
     * handling must match it before calling uploadCapturedImage.
     */
    public static int requestCode = 2345;

    public static final int TIMEOUT_MS = 5000;

    public static final String IMAGE_PATH_KEY = "image_path";
    public static final String IMAGE_FILE_PATH_KEY = "ImageFilePath";
    public static final int maxSelectCount = 9;
    private int actionCode = 1113;
    private static final int compressThresholdKb = 1100;
    public String pictureUrl = "";
    /**
     * FileProvider URI for capturePath, handed to the camera app as its output location.
     */
    private Uri photoUri;
    /**
     * Absolute path the camera writes to; set only by prepareCapture and read by
     * uploadCapturedImage.
     */
    private String capturePath;
    private String tempPath;
    /**
     * Upload type from the config JSON: "file" selects the multipart route, and other values pick
     * the OSS alias and the callback map's contents.
     */
    private String pictureType;
    private AppCompatActivity activity;
    private SimpleJSCallback callback;
    private String scene;
    private String channel;
    private String resultJson;//传过来的配置json
    /**
     * When true, picked images are cropped before upload instead of being uploaded directly.
     */
    private boolean canEdit = false;//是否可以编辑
    /**
     * Crop destination; it must be assigned before startCrop runs, which both picker paths do
     * immediately beforehand.
     */
    private Uri cropOutputUri;
    /**
     * Static and assigned only in the constructor, so the static directory helpers need at least
     * one PhotoUploader to have been constructed first.
     */
    private static Context appContext;

    public PhotoUploader(AppCompatActivity activity, SimpleJSCallback callback, String scene, String channel) {
        this.activity = activity;
        this.callback = callback;
        this.scene = scene;
        this.channel = channel;
        // Stores the application context rather than the activity, so the static field does not
        // keep the activity alive after it is destroyed.
        appContext = activity.getApplicationContext();
    }

    /**
     * Adapter with the Consumer<File> shape that copyUriAsync expects; it uploads the copied cache
     * file by its path.
     */
    private void uploadFile(File file) {
        uploadImage(file.getAbsolutePath());
    }

    /**
     * Creates a uniquely named temp_*.jpg in the app cache directory and records its path in
     * tempPath; used as the crop output target.
     */
    private File createTempImageFile() {
        // 创建临时图片文件
        File cacheDir = activity.getCacheDir();
        File tempFile = null;
        try {
            tempFile = File.createTempFile(
                    "temp_",  /* prefix */
                    ".jpg",         /* suffix */
                    cacheDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        tempPath = tempFile.getAbsolutePath();
        return tempFile;
    }

    public static Uri getMediaStoreUri(Context context, File imgFile) {
        String path = imgFile.getAbsolutePath();
        String[] args = new String[]{path};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ", args, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imgFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both the found and the insert branch; a null cursor simply falls
        // through to the insert branch.
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }


    /**
     * Returns the base directory under the app's external files dir, creating it and its .nomedia
     * marker on first use; a failure to create the marker is ignored.
     */
    public static String getDiscoveryDir() {
        String discoveryDirName = appContext.getExternalFilesDir(null) + "/uhouzz_descovery";

        File discoveryDir = new File(discoveryDirName);

        if (!discoveryDir.exists()) {
            discoveryDir.mkdirs();
        }

        // .nomedia 使媒体扫描忽略此目录
        String noMediaFile = discoveryDirName + "/.nomedia";
        File noMediaFile2 = new File(noMediaFile);
        if (!noMediaFile2.exists()) {
            try {
                noMediaFile2.createNewFile();
            } catch (IOException ex) {

            }
        }

        return discoveryDirName;
    }

    /**
     * The trailing slash lets prepareCapture append a bare file name, giving paths like
     * .../image/camera/123456789.png.
     */
    public static String getCameraDir() {
        String saveDirName = getImageDir() + "/camera/";
        File out = new File(saveDirName);
        if (!out.isDirectory()) {
            out.mkdirs();
        }
        return saveDirName;
    }

    /**
     * Nested inside the discovery directory, so calling this also ensures the discovery directory
     * and its .nomedia file exist.
     */
    public static String getImageDir() {
        String cameraDirName = getDiscoveryDir() + "/image";

        File cameraDir = new File(cameraDirName);

        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        return cameraDirName;
    }

    /**
     * Empties the upload directory on each call, so Luban output from earlier uploads is removed
     * before new output is written there.
     */
    private String getUploadDir() {
        String uploadDirName = activity.getExternalFilesDir(null) + "/upload/image/";

        File uploadDir = new File(uploadDirName);

        // Runs while the Luban request is being built, before compression starts, so the clearing
        // always comes before the new file is written.
        if (uploadDir.exists()) {
            FileUtils.deleteAllInDir(uploadDir);
        } else {
            uploadDir.mkdirs();
        }

        return uploadDirName;
    }

    /**
     * Uploads whatever prepareCapture recorded; if prepareCapture never ran, capturePath is null
     * and uploadImage returns without doing anything.
     */
    public void uploadCapturedImage() {
        uploadImage(capturePath);
    }

    /**
     * Routes one local image path to the certification API or to compression followed by OSS,
     * depending on pictureType. An empty or null path is silently ignored, and the callback is not
     * invoked.
     */
    private void uploadImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The data-URI prefix uses the text after the path's last dot, so "a/photo.jpeg" gives
        // "data:image/jpeg;base64,".
        byte[] bytes;

        /****获取图片的base64******/
        String imgBase64 = "data:image/" + path.split("\\.")[path.split("\\.").length - 1] + ";base64,";
        // The Base64 string is only written to the log; if the file cannot be read, just the
        // prefix is logged.
        bytes = FileUtils2.readFileBytes(path);
        if (bytes != null) {
            imgBase64 += Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        Log.i("img_url____________", imgBase64);
        // Sends the file unchanged as multipart form field "file" declared as image/jpg. The
        // server's url and file_id are passed back through the callback.
        if ("file".equals(pictureType)) {
            File file = new File(path);
            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("image/jpg"),
                            file
                    );

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            // Errors from the request are routed through RxErrorHandler to ApiErrorListener
            // instead of reaching onNext.
            RxErrorHandler mErrorHandler = RxErrorHandler.builder()
                    .with(activity)
                    .responseErrorListener(new ApiErrorListener())
                    .build();

            // The request runs on the IO scheduler and results come back on the main thread, where
            // callback and userInfo are touched.
            new ApiClient().favourableApi.uploadCertification(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandleSubscriber<UpdateCertification>(mErrorHandler) {
                        @Override
                        public void onNext(UpdateCertification result) {
                            UpdateCertification.DataBean data = result.getData();
                            String url = data.getUrl();
                            Log.i("photo_url", url);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("url", url);
                            map.put("file_id", String.valueOf(data.getFile_id()));
                            // A certification upload also replaces the cached user picture URL in
                            // the application's user info.
                            ZZApplication.getInstance().userInfo.picture = url;
                            callback.invoke(map);
                        }
                    });
        } else {
            // Luban leaves images under 100 KB uncompressed, writes its output to the freshly
            // cleared upload directory and delivers results through the listener below.
            Luban.with(activity).load(new File(path))
                    .ignoreBy(100)
                    .setTargetDir(getUploadDir())
                    .filter(new CompressionPredicate() {
                        // Compression is skipped for empty paths and for .gif files, which keeps
                        // animated GIFs intact.
                        @Override
                        public boolean apply(String path) {
                            //长度是0，或者是gif动图，就不用压缩了
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                            LogUtils.v("onStart");
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            LogUtils.v("onSuccess：" + file.getAbsolutePath());

                            // The compressed copy, not the original, is what reaches OSS on
                            // success.
                            uploadToOss(file.getAbsolutePath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩失败时上传原图
                            LogUtils.v("onError：" + e.toString());

                            // If compression fails, the original file at the outer path is
                            // uploaded instead, so the user still gets a result.
                            uploadToOss(path);
                        }
                    }).launch();
        }
    }

    private Uri createCropOutputUri() {

        return Uri.fromFile(createTempImageFile());
    }

    /**
     * Starts the camera app and has it write a full-size image to a timestamped PNG path in the
     * camera directory. The result comes back to the activity under requestCode;
     * uploadCapturedImage should be called only after that.
     */
    public void prepareCapture() {
        long timeInMillis = System.currentTimeMillis();
        capturePath = getCameraDir() + timeInMillis + ".png";

        // build the uri of the image file.
        File imageFile = new File(capturePath);
        // A FileProvider URI is required because the camera runs in another app and cannot be
        // handed a raw file path.
        photoUri = FileProvider.getUriForFile(activity, "com.braredex.uhouzzdis.fileProvider", imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles a picked URI: it either crops it or copies it to a cache file in the background and
     * then uploads the copy. A null URI sends the empty url result, so the script side is not left
     * waiting.
     */
    public void onPhotoPicked(Uri uri) {
        try {
            if (uri != null) {
                if (canEdit) {
                    cropOutputUri = createCropOutputUri();
                    startCrop(uri);
                } else {
                    copyUriAsync(activity, uri, this::uploadFile);
                }
            } else {
                returnEmptyResult();
                Log.d("PhotoPicker", "No media selected");
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * Registers a photo-picker launcher on the given activity and launches it at once. AndroidX
     * only allows this registration before the activity reaches STARTED, otherwise it throws.
     * Unlike onPhotoPicked, this path resolves a filesystem path instead of copying the content,
     * and a cancelled pick sends no callback.
     */
    public void registerPicker(AppCompatActivity activity) {
        // Registers a activity result launcher and launches the picker right away.
        ActivityResultLauncher<PickVisualMediaRequest> launcher = activity.registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        // Handle the returned Uri
                        if (uri != null) {
                            if (canEdit) {
                                cropOutputUri = createCropOutputUri();
                                startCrop(uri);
                            } else {
                                // If no path can be resolved for the URI, nothing is uploaded and
                                // the callback is not invoked.
                                String filePath = FileUtils2.getPathFromUri(activity, uri);
                                if (!StringUtils2.isNullOrEmpty(filePath)) {
                                    Log.i("filePath____________", filePath);

                                    uploadImage(filePath);
                                }
                            }
                        } else {
                            Log.d("PhotoPicker", "No media selected");
                        }
                    }
                });

        // ImageOnly limits the picker to still images, so videos cannot be selected.
        launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    /**
     * Launches a launcher the caller registered earlier; that launcher's result is expected to
     * reach onPhotoPicked.
     */
    public void launchPicker(ActivityResultLauncher<PickVisualMediaRequest> launcher) {
        launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    /**
     * Stores the raw JSON and copies its type and canEdit values into this uploader. A blank
     * config keeps the previous values, and malformed JSON makes Gson throw.
     */
    public void setConfig(String config) {
        resultJson = config;

        if (StringUtils2.isBlank(config)) return;

        Gson gson = new Gson();
        UploadPhotoResult result = gson.fromJson(config, UploadPhotoResult.class);
        if (result != null) {
            pictureType = result.type;
            canEdit = result.canEdit;
        }
    }

    /**
     * Launches UCrop on the activity with a fixed 2:1 ratio and the bottom controls hidden. The
     * output is at most 670 by 360 pixels and is written to cropOutputUri. UCrop delivers its
     * result to the activity, not to this class.
     */
    public void startCrop(Uri uri) {
        UCrop crop = UCrop.of(uri, cropOutputUri)
                .withAspectRatio(2f, 1f)// 裁剪比例 2:1
                .withMaxResultSize(670, 360);
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        crop.withOptions(options);
        crop.start(activity);

    }

    /**
     * Maps pictureType to an OSS alias, configures the OssUtils instance and starts the upload by
     * requesting a token. The setters run before obtainToken so that the bean and the callback are
     * in place when the upload proceeds.
     */
    public void uploadToOss(String path) {
        //上传图片到OSS
        OssUtils ossUtils = OssUtils.getInstance();
        OssImageBean ossImageBean = new OssImageBean();
        ossImageBean.activity = activity;
        // Types "4" and "5" share the same alias.
        if ("1".equals(pictureType)) {
            ossImageBean.alias = "img.customer";
        } else if ("2".equals(pictureType)) {
            ossImageBean.alias = "img.feedback";
        } else if ("4".equals(pictureType)) {
            ossImageBean.alias = "img.apply";
        } else if ("5".equals(pictureType)) {
            ossImageBean.alias = "img.apply";
        } else if ("6".equals(pictureType)) {
            ossImageBean.alias = "filetype.10";
        } else if ("8".equals(pictureType)) {
            ossImageBean.alias = "img.live";
        } else {
            // Any unlisted type is used as the alias verbatim, so a config can name an alias
            // directly, and a null type gives a null alias.
            ossImageBean.alias = pictureType;
        }

        ossImageBean.path = path;
        ossUtils.setImageBean(ossImageBean);
        ossUtils.setUploadType(1);
        ossUtils.setPicDataCallback(new OssUtils.PicDataCallback() {
            @Override
            public void getPicData(String pictureUrl, int index, String relativeUrl, FileBean fileBean) {
                // Every branch sends the same keys: url, relativeurl, file_extension, file_name
                // and file_size. Type "5" additionally logs the URL.
                if ("5".equals(pictureType)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("url", pictureUrl);
                    map.put("relativeurl", relativeUrl);
                    map.put("file_extension", fileBean.fileExtension);
                    map.put("file_name", fileBean.fileName);
                    map.put("file_size", fileBean.fileSize);
                    LogUtils.v("上传身份证：" + pictureUrl);
                    callback.invoke(map);
                } else if ("6".equals(pictureType)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("url", pictureUrl);
                    map.put("relativeurl", relativeUrl);
                    map.put("file_extension", fileBean.fileExtension);
                    map.put("file_name", fileBean.fileName);
                    map.put("file_size", fileBean.fileSize);
                    callback.invoke(map);
                } else {
                    // Only type "1" also updates the cached user picture URL before the callback
                    // runs.
                    if ("1".equals(pictureType)) {
                        ZZApplication.getInstance().userInfo.picture = pictureUrl;
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("url", pictureUrl);
                    map.put("relativeurl", relativeUrl);
                    map.put("file_extension", fileBean.fileExtension);
                    map.put("file_name", fileBean.fileName);
                    map.put("file_size", fileBean.fileSize);
                    LogUtils.v("图片map：" + map.toString());
                    callback.invoke(map);
                }
            }

            @Override
            public void getPicDataMore(FileBean fileBean) {

            }
        });
        ossUtils.obtainToken();
    }

    /**
     * Returns a transformer that subscribes upstream on the IO scheduler, observes on the main
     * thread and applies the lifecycle transformer last. As a result, the subscription is disposed
     * when the lifecycle event fires.
     */
    public <T> io.reactivex.ObservableTransformer<T, T> bindLifecycle(final LifecycleTransformer<T> event) {
        return origin -> subscribeAndBind(event, origin);
    }

    private static io.reactivex.ObservableSource subscribeAndBind(
            final LifecycleTransformer event, io.reactivex.Observable<?> origin) {
        return origin.subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> acceptDisposable(d))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(event);
    }

    private static void acceptDisposable(Disposable disposable) throws Exception {
    }

    /**
     * Streams the URI's content in 4096-byte chunks into a new selected_image*.jpg file in the
     * given context's cache directory. Both streams are closed by try-with-resources.
     */
    public File copyUriToFile(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            File tempFile = File.createTempFile("selected_image", ".jpg", context.getCacheDir());
            try (OutputStream outputStream = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            return tempFile;
        } catch (Exception e) {
            // Any failure returns null, including a null stream from the resolver, because read
            // then throws inside the try.
            return null;
        }
    }

    /**
     * Performs the copy on a new thread, since reading a content URI can block. A successful copy
     * is handed to onSuccess on the main thread.
     */
    public void copyUriAsync(Context context, Uri uri, Consumer<File> onSuccess) {
        new Thread(() -> resolveAndDeliver(context, uri, onSuccess)).start();
    }


    private void resolveAndDeliver(Context context, Uri uri, Consumer<File> onSuccess) {
        File file = copyUriToFile(context, uri);
        if (file != null) {
            // The upload is posted to the main looper because Luban and the callback are then
            // driven from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> acceptFile(onSuccess, file));
        } else {
            // On failure, the empty result is sent directly from the worker thread rather than
            // being posted to the main thread.
            returnEmptyResult();
        }
    }

    private static void acceptFile(Consumer<File> consumer, File file) {
        consumer.accept(file);
    }

    /**
     * Sends {"url": ""} to the callback, which the script side receives as the no-image result.
     */
    private void returnEmptyResult() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "");
        callback.invoke(map);
    }

    /**
     * Public way for callers to report a cancelled or failed selection with the same empty result.
     */
    public void notifyEmpty() {
        returnEmptyResult();
    }

    /**
     * Public entry point for uploading an already-resolved local path; it follows the same routing
     * rules as the other upload paths.
     */
    public void uploadPath(String filePath) {
        uploadImage(filePath);
    }
}
