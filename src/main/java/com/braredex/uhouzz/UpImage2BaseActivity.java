/*
 * Lets a screen pick images from the system photo picker, a multi-image selector or the camera,
 * then uploads the chosen files to OSS and hands the resulting URLs to a subclass. Each selection
 * path ends in onSelectionUpdated followed by uploadSelectedImages. That method clears the upload
 * state and reuses an OSS token cached in SPUtils under alias plus "v1" while it is still fresh;
 * otherwise uploadImages fetches, decrypts and caches a new one. Each per-image upload callback
 * posts an UploadedResultBean message to uploadHandler, which appends to imageUrls, relativeUrls
 * and imageSizes and calls onAllUploaded once its count reaches selectedPaths.size().
 * registerImagePicker must run in onCreate before pickImages can open the picker.
 */
package com.braredex.uhouzz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.braredex.uhouzz.album.MultiImageSelectorActivity;
import com.braredex.uhouzz.model.OSSDataEntity;
import com.braredex.uhouzz.model.OssResult;
import com.braredex.uhouzz.model.UploadedResultBean;
import com.braredex.uhouzz.model.bean.FileBean;
import com.braredex.uhouzz.model.bean.OssImageBean;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.utils.AesCipher;
import com.braredex.uhouzz.utils.FileUtils2;
import com.braredex.uhouzz.utils.OssUtils;
import com.braredex.uhouzz.utils.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Base Activity for image selection + OSS upload.
 * Subclasses implement onUploadProgress() and onAllUploaded() to update their UI.
 */
public abstract class UpImage2BaseActivity extends BaseActivity {

    /**
     * Passed as select_count_mode to MultiImageSelectorActivity; only SELECT_MODE_MULTI is used in
     * this class.
     */
    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;
    /**
     * Told apart in onActivityResult: the album code comes back from startMultiSelect and the
     * camera code from the capture intent started in permissionSuccess.
     */
    public static final int REQUEST_CODE_ALBUM = 0;
    public static final int REQUEST_CODE_CAMERA = 1;

    /** Max number of images selectable */
    public static int maxImageCount = 9;

    /** Activity alias used for OSS context */
    public String alias;

    /** Currently selected image paths */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Number of images already held when pickImages was called; onImagesPicked subtracts it from
     * maxImageCount to cap how many picked URIs are kept.
     */
    private int selectedCount = 0;

    /** Upload state */
    public AtomicInteger uploadedCount = new AtomicInteger();
    /**
     * Filled by uploadHandler in the order upload results arrive, not by position, and cleared at
     * the start of every uploadSelectedImages call.
     */
    public ArrayList<String> relativeUrls = new ArrayList<>(10);
    public ArrayList<String> imageUrls = new ArrayList<>(10);
    /** Image dimensions for each uploaded image, in the same order as imageUrls ("width,height") */
    public ArrayList<String> imageSizes = new ArrayList<>(10);
    /**
     * When false, uploadSelectedImages starts without showDialog, though the error and completion
     * paths still call cancelDialog.
     */
    public boolean needDialog = true;

    /** System camera file URI and path for the captured photo */
    public Uri cameraImageUri;
    /**
     * Absolute path of the cache file handed to the camera in permissionSuccess; onActivityResult
     * checks that this file exists before uploading it.
     */
    public String cameraImagePath;

    /** Photo picker launcher, registered in registerImagePicker(). */
    protected ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher;

    public Bitmap bitmap;

    /** Result handler for async upload completion */
    @SuppressLint("HandlerLeak")
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message without a result bundle throws at result.what and lands in the catch,
            // which only closes the dialog.
            try {
                Bundle b = msg.getData();
                UploadedResultBean result = b.getParcelable("result");
                // what == 1 marks a successful upload; any other value closes the dialog without
                // counting, so onAllUploaded is not reached for that batch.
                if (result.what == 1) {
                    LogUtils.v("上传imageUrl=" + result.imageUrl);
                    LogUtils.v("imageRelativeUrl=" + result.imageRelativeUrl);
                    imageUrls.add(result.imageUrl);
                    relativeUrls.add(result.imageRelativeUrl);
                    imageSizes.add(result.imageSize);
                    // incrementAndGet returns the new total: with three selected paths the third
                    // success gives 3, equal to selectedPaths.size(), so onAllUploaded runs once
                    // and the dialog closes.
                    int count = uploadedCount.incrementAndGet();

                    if (count == selectedPaths.size()) {
                        onAllUploaded();
                        cancelDialog();
                    }
                } else {
                    cancelDialog();
                }
            } catch (Exception e) {
                cancelDialog();
            }
        }
    };

    // ========== Callbacks for subclasses ==========

    /**
     * Called when selectedPaths changes.
     */
    public abstract void onSelectionUpdated();

    /**
     * Called on upload progress.
     */
    public abstract void onUploadProgress(int position, long currentSize, long totalSize);

    /**
     * Called when all images have been uploaded successfully.
     * selectedPaths and imageUrls/relativeUrls are already populated.
     */
    public abstract void onAllUploaded();

    // ========== Common logic ==========

    private String getImageSize(String path) {
        // inJustDecodeBounds reads only the image header, so no pixel memory is allocated; when
        // the file cannot be decoded the outputs are -1, giving "-1,-1".
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "," + options.outHeight;
    }

    /**
     * Photo picker result callback; keeps at most the remaining number of images.
     */
    private void onImagesPicked(List<Uri> uris) {
        // A cancelled picker delivers an empty list, which leaves the current selection and upload
        // state untouched.
        if (uris == null || uris.isEmpty()) return;

        selectedPaths.clear();
        // Example: maxImageCount 9 and selectedCount 6 leave 3, so of five picked URIs only the
        // first three are resolved; URIs that FileUtils2 cannot turn into a path are skipped, so
        // fewer may remain.
        int remaining = maxImageCount - selectedCount;
        int count = Math.min(uris.size(), remaining);
        for (int i = 0; i < count; i++) {
            String path = FileUtils2.getPathFromUri(this, uris.get(i));
            if (path != null) {
                selectedPaths.add(path);
            }
        }
        // The subclass is notified even when no URI resolved, but the upload only starts when at
        // least one path was added.
        onSelectionUpdated();
        if (!selectedPaths.isEmpty()) {
            uploadSelectedImages(selectedPaths);
        }
    }

    /**
     * Copies the whole file into memory in 1 KB chunks and returns null if it cannot be opened or
     * read.
     */
    public byte[] readFileBytes(File file) {
        int byteSize = 1024;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[byteSize];
            int read;
            while ((read = fis.read(b)) != -1) {
                bos.write(b, 0, read);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Nulling the field after recycle makes repeated calls no-ops.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Get OSS token and upload images.
     */
    public void uploadImages(List<String> tmpImageUrls) {
        // The token request carries only the alias; response errors get ApiErrorListener's default
        // handling and then close the dialog.
        Map<String, String> params = new HashMap<>(10);
        params.put("alias", alias);
        RxErrorHandler mErrorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener(new ApiErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        super.handleResponseError(context, t);
                        cancelDialog();
                    }
                })
                .build();
        new ApiClient();
        // The request runs on the io scheduler and onNext is delivered on the main thread, so the
        // dialog and upload setup below happen there.
        ApiClient.apiService.getOssToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<OssResult>(mErrorHandler) {
                    @Override
                    public void onNext(OssResult baseDTO) {
                        // error_code 0 with data present is the only success case; anything else
                        // closes the dialog without uploading.
                        if (baseDTO != null && baseDTO.error_code == 0 && baseDTO.data != null) {
                            try {
                                AesCipher aes = new AesCipher();
                                // The token payload arrives AES-encrypted; it is decrypted and
                                // parsed into dataEntity, whose expired field uploadSelectedImages
                                // later checks.
                                String text = aes.decrypt(baseDTO.data.content);
                                baseDTO.dataEntity = new Gson().fromJson(text, OSSDataEntity.class);

                                // The whole result, decoded dataEntity included, is cached under
                                // the key uploadSelectedImages reads, so later batches skip this
                                // request until the token nears expiry.
                                SPUtils.getInstance().put(alias + "v1", new Gson().toJson(baseDTO));

                                OssUtils ossUtils = OssUtils.getInstance();
                                // OssUtils is a shared instance: for each path the image bean,
                                // upload type and callback are set on it right before
                                // initClientAndUpload starts that image.
                                for (int i = 0; i < tmpImageUrls.size(); i++) {
                                    String path = tmpImageUrls.get(i);
                                    OssImageBean ossImage = new OssImageBean();
                                    ossImage.activity = UpImage2BaseActivity.this;
                                    ossImage.alias = alias;
                                    ossImage.path = path;
                                    ossImage.positon = i;

                                    ossUtils.setImageBean(ossImage);
                                    ossUtils.setUploadType(1);
                                    ossUtils.setPicDataCallback(new OssUtils.PicDataCallback() {
                                        @Override
                                        public void getPicData(String currentFile, int position, String relativeUri, FileBean fileBean) {
                                            Message msg = Message.obtain();
                                            Bundle b = new Bundle();
                                            UploadedResultBean result = new UploadedResultBean();
                                            result.imageUrl = currentFile;
                                            result.what = 1;
                                            result.imageRelativeUrl = relativeUri;
                                            // Dimensions are read from the local file path
                                            // captured for this iteration.
                                            result.imageSize = getImageSize(path);
                                            b.putParcelable("result", result);
                                            msg.setData(b);
                                            // Results go through uploadHandler as messages, so the
                                            // lists are updated on its looper rather than inside
                                            // the callback.
                                            uploadHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void getPicDataMore(FileBean fileBean) {
                                        }
                                    });
                                    ossUtils.initClientAndUpload(baseDTO);
                                }
                            } catch (Exception e) {
                                // A decrypt, JSON or upload setup failure ends the batch with the
                                // dialog closed.
                                LogUtils.e("handleHouseTemp parse error " + e);
                                cancelDialog();
                            }
                        } else {
                            cancelDialog();
                        }
                    }
                });
    }

    /**
     * Register the image picker launcher. Call from subclass onCreate.
     */
    protected void registerImagePicker() {
        // registerForActivityResult must be called before the activity is started, hence the
        // onCreate requirement; the picker limit is maxImageCount as it stands at registration.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(maxImageCount),
                (List<Uri> uris) -> {
                    onImagesPicked(uris);
                });
    }

    /**
     * Pick one or more images from the gallery.
     *
     * @param currPositon 当前选择的位置
     */
    public void pickImages(int currPositon) {
        // currPositon is the number of images already chosen; with 9 of 9 chosen the remainder is
        // 0, so the max-count toast shows and the picker does not open.
        int remainCount = maxImageCount - currPositon;
        if (remainCount <= 0) {
            Toast.makeText(this, getString(R.string.str_select_max_image_num, maxImageCount + ""), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored for onImagesPicked, which runs later and trims the picked list to the remaining
        // slots.
        selectedCount = currPositon;

        // Without a prior registerImagePicker call this does nothing.
        if (pickImageLauncher != null) {
            pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    /**
     * Open the multi-image selector.
     */
    public void startMultiSelect(int maxCount, int currCount) {
        // The selector opens without its camera entry and is limited to maxCount minus currCount;
        // its result returns under REQUEST_CODE_ALBUM.
        Intent intent = new Intent(mActivity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", maxCount - currCount);
        intent.putExtra("select_count_mode", SELECT_MODE_MULTI);
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the previous selection and uploaded
        // lists unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                selectedPaths.clear();
                // The selector's "select_result" list replaces selectedPaths outright, so it
                // becomes the list whose size uploadHandler compares its count against.
                selectedPaths = data.getStringArrayListExtra("select_result");
                onSelectionUpdated();
                uploadSelectedImages(selectedPaths);
                break;

            case REQUEST_CODE_CAMERA:
                // Covers a result where no photo was written to cameraImagePath: the user gets a
                // toast and nothing is uploaded.
                if (cameraImagePath == null || !new File(cameraImagePath).exists()) {
                    Toast.makeText(mActivity, "拍照失败", Toast.LENGTH_LONG).show();
                    return;
                }
                selectedPaths.clear();
                // A capture replaces the selection with the single new photo.
                selectedPaths.add(cameraImagePath);
                onSelectionUpdated();
                uploadSelectedImages(selectedPaths);
                break;
        }
    }

    /**
     * Upload selected images to OSS.
     */
    public void uploadSelectedImages(List<String> tmpImageUrls) {
        LogUtils.v("上传图片张数=" + tmpImageUrls.size());
        if (needDialog) {
            showDialog();
        }
        // Resetting the counter and the three result lists first keeps a new batch from counting
        // or appending onto a previous one.
        uploadedCount.set(0);
        imageUrls.clear();
        relativeUrls.clear();
        imageSizes.clear();
        // Progress events from OssUtils go straight to the subclass's onUploadProgress.
        OssUtils.getInstance().setProgressListener(this::onUploadProgress);

        // Empty when no token has been cached for this alias, which forces a fresh request.
        String value = SPUtils.getInstance().getString(alias + "v1", "");
        boolean validToken = false;
        OssResult dataDTO = null;
        if (StringUtils2.isEmpty(value)) {
            validToken = false;
        } else {
            dataDTO = new Gson().fromJson(value, OssResult.class);
            if (dataDTO != null && dataDTO.error_code == 0) {
                // Both times are in seconds with a 360-second margin: with expired 10000 the
                // cached token is reused only while the current time is below 9640.
                long endtime = dataDTO.dataEntity.expired;
                long currTime = System.currentTimeMillis() / 1000;
                if (currTime < (endtime - 360L)) {
                    validToken = true;
                }
            }
        }
        if (validToken) {
            OssUtils ossUtils = OssUtils.getInstance();
            for (int i = 0; i < tmpImageUrls.size(); i++) {
                String path = tmpImageUrls.get(i);
                OssImageBean ossImage = new OssImageBean();
                ossImage.activity = this;
                ossImage.alias = alias;
                ossImage.path = path;
                ossImage.positon = i;

                ossUtils.setImageBean(ossImage);
                ossUtils.setUploadType(1);
                ossUtils.setPicDataCallback(new OssUtils.PicDataCallback() {
                    @Override
                    public void getPicData(String currentFile, int position, String relativeUri, FileBean fileBean) {
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        final UploadedResultBean result = new UploadedResultBean();
                        result.imageUrl = currentFile;
                        result.what = 1;
                        result.imageRelativeUrl = relativeUri;
                        result.imageSize = getImageSize(path);
                        b.putParcelable("result", result);
                        msg.setData(b);
                        uploadHandler.sendMessage(msg);
                    }

                    @Override
                    public void getPicDataMore(FileBean fileBean) {
                    }
                });
                // Uses the cached token result directly, with the same per-image setup as
                // uploadImages.
                ossUtils.initClientAndUpload(dataDTO);
            }
        } else {
            // A missing, failed or near-expiry cached token falls back to fetching a new one.
            uploadImages(tmpImageUrls);
        }
    }

    public void requestCameraPermission() {
        // The camera is opened only from permissionSuccess once this request code is granted.
        requestPermission(CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA_PERMISSION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // Releases any held bitmap before the activity is torn down.
        recycleBitmap();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // Any previous bitmap is released before a new capture starts.
            recycleBitmap();
            try {
                long timeStamp = System.currentTimeMillis();
                // A timestamped name gives each capture its own file in the app cache directory.
                File outputFile = new File(getCacheDir(), "photo_" + timeStamp + ".jpg");
                cameraImagePath = outputFile.getAbsolutePath();
                // The FileProvider URI and the read and write grant flags let the camera app write
                // into this private file; the path saved above is what onActivityResult checks.
                cameraImageUri = FileProvider.getUriForFile(this,
                        "com.braredex.uhouzzdis.fileProvider", outputFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (Exception e) {
                LogUtils.e("打开相机失败: " + e.getMessage());
                // If the URI cannot be built or the capture intent cannot be started, the user
                // gets a toast instead of a crash.
                ToastUtils.showShort("打开相机失败");
            }
        }
        // The base handler still runs for every request code, after the camera has been launched.
        super.permissionSuccess(requestCode);
    }

    @Override
    public void firstRequest(int loadType) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    protected int getLayoudId() {
        return 0;
    }
}
