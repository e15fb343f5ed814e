/*
 * Lets a web page pick a photo from the gallery or take one with the camera, optionally crop it,
 * upload it and send the result back through a JS callback. initData reads the launch intent and,
 * on a fresh start, opens either the picker or the camera (asking for the camera permission
 * first). onActivityResult then sends the image to startCrop when editing is enabled, or straight
 * to uploadImage. uploadImage either posts the file as a multipart request (type "file") or
 * compresses it with Luban and passes it to uploadToOss. Each upload ends by invoking the callback
 * with a map holding at least a "url" key; cancellations and errors answer with an empty "url".
 */
package com.braredex.uhouzz.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.UploadPhotoResult;
import com.braredex.uhouzz.model.bean.FileBean;
import com.braredex.uhouzz.model.bean.OssImageBean;
import com.braredex.uhouzz.model.bean.UpdateCertification;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.ucrop.UCrop;
import com.braredex.uhouzz.utils.FileUtils2;
import com.braredex.uhouzz.utils.OssUtils;
import com.braredex.uhouzz.utils.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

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
 * Screen with no visible content of its own; it lives only for the pick/capture/crop/upload round
 * trip and calls finish once a result has been handed on.
 */
public class DisPhotoActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String SAVED_IMAGE_PATH_KEY = "ImageFilePath";

    private String imagePath;// 相机图片路径
    public String photoPath = "";
    private Uri pickedUri;

    /**
     * Application context used by the static directory helpers; initData sets it only on the
     * camera branch, before startCapture reaches getDiscoveryDir through getCameraDir.
     */
    private static Context appContext;
    private static final int DEFAULT_REQUEST_CODE = 1100;

    /**
     * Built in initData from the intent's instanceId and callBackId; every result path calls
     * invoke on it, so it must exist before any result arrives.
     */
    private SimpleJSCallback callback;
    private String jsonParam;
    private String callBackId;
    /**
     * Upload mode read from the "json" extra: "file" selects the multipart upload, and the other
     * values choose the storage alias in uploadToOss.
     */
    private String photoType;
    private Uri tempUri;
    /**
     * When true, pictures go through startCrop before upload; it stays false if the "json" extra
     * is missing or blank.
     */
    private boolean canEdit = false;
    private String instanceId;

    public static int PHOTO_REQUEST_CODE = 2345;
    public static final int PICK_IMAGE_REQUEST_CODE = 9;
    public static final int CAPTURE_REQUEST_CODE = 5000;

    private int PERMISSION_REQUEST_CODE = 1113;

    /**
     * Absolute path of the file made by createTempImageFile, which is the same file tempUri points
     * to.
     */
    private String tempImagePath;

    @Override
    protected int getLayoudId() {
        return R.layout.activity_dis_photo;
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    public void initView() {

    }
    /**
     * Sends {"url": ""} so the JS side still gets an answer when the user cancels, crop fails or
     * camera permission is refused.
     */
    private void invokeEmptyCallback() {
        HashMap map = new HashMap();
        map.put("url", "");
        callback.invoke(map);
    }

    /**
     * Creates a uniquely named "temp_*.jpg" file in the app's external files directory and
     * remembers its path in tempImagePath.
     */
    private File createTempImageFile() {
        File filepath = getExternalFilesDir(null);
        File imageFile = null;
        try {
            imageFile = File.createTempFile("temp_", ".jpg", filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        tempImagePath = imageFile.getAbsolutePath();

        return imageFile;
    }

    /**
     * Returns the "uhouzz_descovery" folder under the external files dir, creating it and an empty
     * ".nomedia" file on first use; relies on appContext already being set.
     */
    public static String getDiscoveryDir() {
        String dir = appContext.getExternalFilesDir(null) + "/uhouzz_descovery";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A ".nomedia" file tells the Android media scanner not to index this folder, so camera
        // shots kept here stay out of the gallery.
        File nomedia = new File(dir+"/.nomedia");
        if(!nomedia.exists()){
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
        return dir;
    }

    /**
     * Builds ".../uhouzz_descovery/image/camera/" with a trailing slash, so startCapture can
     * append a bare file name.
     */
    public static String getCameraDir() {
        String dir = getImageDir() + "/camera/";
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Maps a file to a MediaStore content URI: it looks up the row whose DATA column equals the
     * absolute path and, failing that, inserts a new row for a file that exists.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // No row and no file on disk gives null; an existing file gets a new MediaStore entry,
            // and insert returns its URI.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Image subfolder of the discovery dir, the parent of the camera folder.
     */
    public static String getImageDir() {
        String dir = getDiscoveryDir() + "/image";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Target folder for Luban output; each call empties it first, so only the latest compressed
     * file is kept there.
     */
    private String getUploadDir() {
        String dir = getExternalFilesDir(null) + "/upload/image/";
        File file = new File(dir);
        if (file.exists()) {
            FileUtils.deleteAllInDir(file);
        } else {
            file.mkdirs();
        }
        return dir;
    }

    private void uploadCurrentImage() {
        uploadImage(imagePath);
    }

    /**
     * Entry point for every upload; an empty or null path returns without invoking the callback.
     */
    private void uploadImage(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        StringBuilder buf = new StringBuilder("data:image/");
        String[] parts = path.split("\\.");
        buf.append(parts[parts.length - 1] + ";base64,");
        //图片转base64
        byte[] bytes = FileUtils2.readFileBytes(path);

        String img = "";
        if (bytes != null) {
            img = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        buf.append(img);

        Log.i("img_url____________", buf.toString());
        // Type "file" bypasses compression and storage, posting the original file in a multipart
        // field named "file" with media type image/jpg.
        if ("file".equals(photoType)) {
            //上传文件
            File file = new File(path);
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/jpg"), file);
            // The form part carries the file's own name as its file name, e.g. "12345.png" for a
            // camera shot.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            RxErrorHandler mErrorHandler = RxErrorHandler
                    .builder()
                    .with(this)
                    .responseErrorListener(new ApiErrorListener())
                    .build();

            new ApiClient();
            ApiClient.favourableApi
                    .uploadCertification(part)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandleSubscriber<UpdateCertification>(mErrorHandler) {
                        @Override
                        public void onNext(UpdateCertification updateCertification) {
                            // The server's URL is also stored as the current user's picture before
                            // the JS side receives url and file_id.
                            UpdateCertification.DataBean dataBean = updateCertification.getData();
                            String photo_url = dataBean.getUrl();
                            Log.i("photo_url", photo_url);
                            HashMap map = new HashMap();
                            map.put("url", photo_url);
                            map.put("file_id", String.valueOf(dataBean.getFile_id()));
                            ZZApplication.getInstance().userInfo.picture = photo_url;
                            callback.invoke(map);
                        }
                    });
        }else {
            // Other types are compressed first; ignoreBy(100) leaves images under about 100 KB
            // untouched, and output goes to the freshly cleared upload dir.
            Luban.with(this)
                    .load(new File(path))
                    .ignoreBy(100)
                    .setTargetDir(getUploadDir())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIFs are kept out of compression, so animated images
                            // are not re-encoded.
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.v("onError：" + e.toString());
                            // If compression fails, the original uncompressed file is uploaded
                            // instead, so the caller still gets a result.
                            uploadToOss(path);
                        }

                        @Override
                        public void onStart() {
                            LogUtils.v("onStart");
                        }

                        @Override
                        public void onSuccess(File file) {
                            LogUtils.v("onSuccess：" + file.getAbsolutePath());
                            // The compressed copy, not the original, is what gets uploaded.
                            uploadToOss(file.getAbsolutePath());
                        }
                    })
                    .launch();
        }
    }

    private Uri createTempImageUri() {
        return Uri.fromFile(createTempImageFile());
    }

    private static void ignoreDisposable(Disposable disposable) throws Exception {

    }

    /**
     * Runs the upstream on the IO scheduler, delivers on the main thread and ends it with the
     * lifecycle transformer; the doOnSubscribe hook does nothing.
     */
    private static <T> ObservableSource applySchedulers(LifecycleTransformer<T> lifecycle, Observable<T> upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> ignoreDisposable(d))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle);
    }


    /**
     * Lets base-class requests use this scheduler and lifecycle setup by composing with the
     * returned transformer.
     */
    @Override
    public <T> ObservableTransformer<T, T> compose(LifecycleTransformer<T> lifecycle) {
        return upstream -> applySchedulers(lifecycle, upstream);
    }


    /**
     * Reads the launch extras and starts the first external activity; with no intent nothing
     * happens and the screen stays open.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {

            callBackId = intent.getStringExtra("callBackId");
            instanceId = intent.getStringExtra("instanceId");
            // The callback is created before anything else, so later failures can still answer the
            // web page.
            callback = new SimpleJSCallback(instanceId, callBackId);

            //获取参数
            if (intent.hasExtra("json")) {
                jsonParam = intent.getStringExtra("json");
                // A blank "json" extra leaves photoType null and canEdit false, which means a
                // compressed upload without crop.
                if(!StringUtils2.isBlank(jsonParam)){
                    UploadPhotoResult result = new Gson().fromJson(jsonParam, UploadPhotoResult.class);
                    if (result != null) {
                        photoType = result.type;
                        canEdit = result.canEdit; // 是否可编辑
                    }
                }
            }

            // On re-creation the camera path saved in onSaveInstanceState is restored, so a
            // pending camera result still finds its file.
            if (savedInstanceState != null) {
                imagePath = savedInstanceState
                        .getString(SAVED_IMAGE_PATH_KEY);
                File photoFile = new File(SAVED_IMAGE_PATH_KEY);
                if (photoFile.exists()) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_IMAGE_PATH, imagePath);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            // Intent type "look_photo" picks from the gallery; any other type, including none,
            // goes to the camera.
            if ("look_photo".equals(intent.getType())) {
                // Like the camera, the picker opens only on a fresh launch.
                if (savedInstanceState == null) {
                    Intent intentPhoto = new Intent(Intent.ACTION_PICK);
                    intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intentPhoto, PICK_IMAGE_REQUEST_CODE);
                }
            } else {
                // Set before startCapture, because the camera directory helpers read this static
                // context.
                appContext = getApplicationContext();

                if (savedInstanceState == null) {
                    // Without CAMERA permission it asks first; onRequestPermissionsResult then
                    // either starts the capture or sends an empty result.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                PERMISSION_REQUEST_CODE);
                    } else {
                        startCapture();
                    }
                }
            }
        }

    }

    /**
     * Starts the system camera with read access granted on the URI, under CAPTURE_REQUEST_CODE.
     */
    private void launchCamera(File file, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With EXTRA_OUTPUT the camera writes the full-size image to imagePath's file rather than
        // returning a thumbnail in the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAPTURE_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps imagePath across process death while the camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_IMAGE_PATH_KEY, imagePath);
    }

    @Override
    public void firstRequest(int loadType) {

    }

    /**
     * Dispatches on request code and result in order; any non-OK result that is not a crop error
     * falls through to the last branch, which answers empty and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CAPTURE_REQUEST_CODE == requestCode
                && resultCode == Activity.RESULT_OK) {
            if (canEdit) {
                //裁剪
                tempUri = createTempImageUri();
                startCrop(Uri.fromFile(new File(imagePath)));
            } else {
                uploadCurrentImage();
                finish();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {// 选择图片
            if (canEdit) {
                //裁剪
                tempUri = createTempImageUri();
                // The picker's content URI is cropped directly; data must be non-null here.
                startCrop(data.getData());
            } else {
                pickedUri = data.getData();
                // Without cropping, the picked URI is resolved to a file path; if that fails,
                // nothing is uploaded and the callback is not invoked before finish.
                String filePath = FileUtils2.getPathFromUri(this, pickedUri);
                if (!StringUtils2.isEmpty(filePath)) {
                    Log.i("filePath____________", filePath);
                    uploadImage(filePath);
                }
                finish();
            }

        } else if (requestCode == PHOTO_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // Uploads the temp image file only if a temp URI was made during this run.
            if (tempUri != null) {
                uploadImage(tempImagePath);
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop result is resolved from UCrop's output URI, which is the tempUri given in
            // startCrop.
            String filePath = FileUtils2.getPathFromUri(this, UCrop.getOutput(data));
            if (!StringUtils2.isEmpty(filePath)) {
                LogUtils.v("filePath____________", "11111111  " + filePath);
                uploadImage(filePath);
            }
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Crop failure for any request code: the error is logged and the page gets an empty
            // URL.
            LogUtils.v(UCrop.getError(data).toString());
                invokeEmptyCallback();
            finish();

        } else {
            // Covers cancelled captures, picks and crops, and any unknown request, so the JS side
            // always gets a reply.
            invokeEmptyCallback();
            finish();
        }

    }

    /**
     * Handles only this screen's camera permission request and passes any other code to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {// 处理权限
            // An empty grant array counts as a denial, so the user sees a toast and the page gets
            // an empty result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCapture();
            } else {
                invokeEmptyCallback();
                Toast.makeText(DisPhotoActivity.this,R.string.open_camera_permission,Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 裁剪
     */
    public void startCrop(Uri uri) {
        // Crops at a fixed 2:1 frame, output capped at 670 by 360 pixels, and writes to tempUri,
        // which must be set before this call.
        UCrop uCrop = UCrop.of(uri,
                tempUri)
                //设置裁剪比例
                .withAspectRatio(2, 1)
                //设置最大尺寸
                .withMaxResultSize(670, 360);
        //设置参数
        UCrop.Options options = new UCrop.Options();
        // Hiding the bottom controls keeps the user on the fixed ratio without switching tools.
        options.setHideBottomControls(true);

        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * 开始拍照
     */
    public void startCapture() {
        // The file name is the current millisecond count, e.g. 12345 gives ".../camera/12345.png",
        // so successive shots do not overwrite each other.
        long currentTime = System.currentTimeMillis();
        String fileName = currentTime + ".png";
        // Saved in imagePath because onActivityResult and onSaveInstanceState both read it after
        // the camera returns.
        imagePath = getCameraDir() + fileName;
        File imageFile = new File(imagePath);
        // The camera app receives a FileProvider content URI; the authority string has to match
        // the provider declared for the app.
        Uri imageUri = FileProvider.getUriForFile(this,
                "com.braredex.uhouzzdis.fileProvider", imageFile);
        launchCamera(imageFile, imageUri);
    }

    /**
     * 上传oss
     */
    public void uploadToOss(String path) {
        // Fills a shared OssUtils instance with the image, its alias and a callback, then starts
        // the upload by obtaining a token.
        OssUtils ossUtils = OssUtils.getInstance();
        OssImageBean bean = new OssImageBean();
        bean.activity = DisPhotoActivity.this;
        // 设置oss图片所在的参数
        if ("1".equals(photoType)) {
            // 个人头像
            bean.alias = "img.customer";
        } else if ("2".equals(photoType)) {
            // 反馈图片
            bean.alias = "img.feedback";
        } else if ("4".equals(photoType) || "5".equals(photoType)) {
            // Types "4" and "5" share the "img.apply" alias.
            bean.alias = "img.apply";
        } else if ("6".equals(photoType)) {
            bean.alias = "filetype.10";
        } else if ("8".equals(photoType)) {
            bean.alias = "img.live";
        } else {
            // Unlisted types, including null, are passed on unchanged as the alias.
            bean.alias = photoType;
        }
        bean.path = path;
        ossUtils.setImageBean(bean);
        ossUtils.setUploadType(1);
        // The callback is set before obtainToken, because the upload result comes back through it.
        ossUtils.setPicDataCallback(new OssUtils.PicDataCallback() {

            @Override
            public void getPicDataMore(FileBean fileBean) {


            }

            @Override
            public void getPicData(String picture, int position, String relativeurl, FileBean fileBean) {
                // Types "5" and "6" and the default branch all return the same keys: url,
                // relativeurl, file extension, file name and file size.
                if ("5".equals(photoType)) {// 上传身份证
                    HashMap map = new HashMap();
                    map.put("url", picture);
                    map.put("relativeurl", relativeurl);
                    map.put("file_extension",fileBean.fileExtension);
                    map.put("file_name",fileBean.fileName);
                    map.put("file_size",fileBean.fileSize);
                    LogUtils.v("上传身份证："+picture);
                    callback.invoke(map);
                } else if ("6".equals(photoType)) {
                    HashMap map = new HashMap();
                    map.put("url", picture);
                    map.put("relativeurl", relativeurl);
                    map.put("file_extension",fileBean.fileExtension);
                    map.put("file_name",fileBean.fileName);
                    map.put("file_size",fileBean.fileSize);
                    callback.invoke(map);
                } else {
                    // Type "1" also updates the in-memory user picture before the JS callback
                    // runs.
                    if ("1".equals(photoType)) {
                        ZZApplication.getInstance().userInfo.picture = picture;
                    }
                    HashMap map = new HashMap();
                    map.put("url", picture);
                    map.put("relativeurl", relativeurl);
                    map.put("file_extension",fileBean.fileExtension);
                    map.put("file_name",fileBean.fileName);
                    map.put("file_size",fileBean.fileSize);
                    LogUtils.v("图片map："+map.toString());
                    callback.invoke(map);
                }
            }
        });
        // Called last, after the image bean, upload type and callback are in place.
        ossUtils.obtainToken();

    }
}
