/*
 * Abstract base for the app's screens that every subclass builds on. onCreate wires up shared
 * fields, the event bus, the loading dialog and the photo picker, then calls setContentView, which
 * binds views and runs the subclass hooks initData, initBar and initView in that order. A state
 * layout looked up by the id name "zzFrameLayout" shows loading, empty-data or network-error
 * states for first loads, driven by CheckFirstRequest and the subclass's firstRequest. Permission
 * requests flow through requestPermission into permissionSuccess or permissionFail, with a dialog
 * offering a retry or the system settings page. Photo results from the picker, cropping and the
 * camera are handed to a PhotoUploader set by setPhotoCallback, and onResume/onPause report page
 * entry and exit.
 */
package com.braredex.uhouzz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.braredex.uhouzz.activitys.TransparentActivity;
import com.braredex.uhouzz.dialog.LoadingDialog;
import com.braredex.uhouzz.ucrop.UCrop;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.utils.ActivityStack;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.AppUpdater;
import com.braredex.uhouzz.utils.ContextUtils;
import com.braredex.uhouzz.utils.FileUtils2;
import com.braredex.uhouzz.utils.LocationHelper;
import com.braredex.uhouzz.utils.NetworkChecker;
import com.braredex.uhouzz.utils.PhotoUploader;
import com.braredex.uhouzz.utils.ReportUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.utils.WaterMarkUtil;
import com.braredex.uhouzz.views.ZZFrameLayout;

import events.AppEvent;
import events.BaseEvent;
import events.EventListener;
import events.PermissionEvent;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.weex.bridge.SimpleJSCallback;

public abstract class BaseActivity extends RxAppCompatActivity implements EventListener {
    private long startTime;
    /**
     * Replaced in onCreate by the subclass's simple class name, which onResume and onPause pass to
     * ReportUtils as the page name.
     */
    public String TAG = "";
    public String tagName;

    /**
     * Set to this in onCreate and used as the context for the loading dialog, the permission
     * dialog and the id-name lookups of the bar and the state layout.
     */
    public BaseActivity mActivity;

    /**
     * Created during construction, which runs on the main thread, so the runnables posted here run
     * on the main thread; onDestroy removes every pending callback.
     */
    public android.os.Handler handler = new android.os.Handler();


    public ZZApplication mApp;
    public LayoutInflater mInflater;
    public Resources mResources;
    public Gson mGson;

    /**
     * Registered in onCreate; if it were registered after the activity started, the activity
     * result API would throw.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;
    /**
     * Set when the picker is launched and read-and-cleared by shouldConsumeActivityResult, so one
     * picker return is reported only once.
     */
    private boolean isUsingPhotoPicker = false;

    /**
     * Receives picked, cropped and captured photos; while it is null, all such results are
     * dropped.
     */
    protected PhotoUploader photoUtils;

    // 流程桥接的三个回调
    private SimpleJSCallback photoJsCallback;
    private String photoCallbackId;
    private String photoInstanceId;

    /**
     * Only FIRST switches the state layout to loading or network error; REFRESH and MORE just lead
     * to showContent in showData.
     */
    public static final int FIRST = 0; // 首次请求
    public static final int REFRESH = 1; // 下拉刷新
    public static final int MORE = 2; // 加载更多
    public LoadingDialog progressDialog;


    /**
     * These codes go into requestPermission and are matched again in permissionSuccess and
     * permissionFail.
     */
    public static int REQUEST_CODE_PERMISSION = 0; // 权限
    public static int REQUEST_CODE_CONTACT_PERMISSION = 1; // 通讯录权限
    public static int REQUEST_CODE_CAMERA_PERMISSION = 2; // 拍照权限
    public static int REQUEST_CODE_CALENDAR_PERMISSION = 3; // 日历权限
    public static int REQUEST_CODE_LIVE_PERMISSION = 4; // 直播权限
    public static int REQUEST_CODE_LIVE_FLOAT_PERMISSION = 5; // 直播悬浮窗权限

    public static int REQUEST_CODE_LOCATION_PERMISSION = 6; // 定位权限

    public static int REQUEST_CODE_EXTERNAL_STORAGE = 7; //  存储权限

    public static int REQUEST_CODE_MEDIA_IMAGE = 8; //  媒体图片权限


    /**
     * Request code used when the permission dialog opens the app's system settings page.
     */
    public static int REQUEST_PERMISSION_SETTING = 101; // 跳转设置页

    /**
     * Default for requestedPermissions, so the retry button has a list even before any
     * requestPermission call.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };


    public static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    /**
     * 有网络时发起请求，否则显示网络错误
     *
     * 首次请求 CheckFirstRequest(FIRST);
     * @param type
     */
    public void CheckFirstRequest(int type) {
        // Loading is shown before the network test, so with no network the 200 ms delay in
        // showNetError briefly leaves the loading state visible before the error replaces it.
        showLoading(type);
        if(NetworkChecker.isNetworkAvailable(this)) {
            firstRequest(type);
        } else {
            showNetError(type);
        }
    }

    /**
     * Kept from onCreate so subclasses and their hooks can read the restored state through
     * getSavedInstanceState.
     */
    public Bundle savedInstanceState;

    /**
     * Layout resource that onCreate passes to setContentView, which in turn triggers the init
     * hooks.
     */
    protected abstract int getLayoudId();

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    /**
     * 注入Butter
     */
    public Unbinder unbinder;
    // 标题
    public ImageButton backBtn;
    public TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // A non-null bundle means the system recreated this activity; SplashActivity is then
        // started in a new task, and FLAG_ACTIVITY_CLEAR_TASK drops the existing task's
        // activities.
        if (savedInstanceState != null) {
            Log.v("exampleapp", "需要重新打开");
            Intent intent = new Intent(this, SplashActivity.class);
            // 注意本行的FLAG设置
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Setup below still runs even when the splash screen was launched above, so the recreated
        // activity finishes its own onCreate.
        super.onCreate(savedInstanceState);



        startTime = System.currentTimeMillis();
        mActivity = this;
        // Runs in onCreate because the launcher must be registered before the activity is started.
        registerPhotoPicker();
        mApp = (ZZApplication)getApplication();
        mInflater = LayoutInflater.from(mActivity);
        mResources = getResources();
        mGson = new Gson();

        // 注册事件分发
        mEventBus = EventBus.getDefault();
        // Registration pairs with unregister in onDestroy; onEventMainThread and the other
        // handlers receive BaseEvent posts from here on.
        mEventBus.register(this);

        // TAG and tagName are taken from the runtime class, so each subclass reports under its own
        // name.
        TAG = this.getClass().getSimpleName();
        tagName = this.getClass().getName();


        // Back can cancel the dialog, but a touch outside it does not.
        progressDialog = new LoadingDialog(mActivity);
        // 可以用返回键关闭，点击外部不消失
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);


        // Called last so that initData, initBar and initView, run from setContentView, already see
        // mApp, mGson, mEventBus and progressDialog.
        setContentView(getLayoudId());

        // Removed again in onDestroy, so the stack holds each live screen once.
        ActivityStack.getInstance().addActivity(this);
    }

    public void initBar() {
        // Views are found by id name at runtime, so a layout without "backBtn" or "title" leaves
        // the field null and its setup is skipped.
        backBtn = findViewById(mActivity.getResources().getIdentifier("backBtn", "id", mActivity.getPackageName()));
        title = findViewById(mActivity.getResources().getIdentifier("title", "id", mActivity.getPackageName()));


        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (title != null) {
            // The title text from the layout stays as it is when getTitleString returns an empty
            // value.
            if (!StringUtils2.isEmpty(getTitleString())) {
                title.setText(getTitleString());
            }
        }
    }

    public abstract String getTitleString();

    /**
     * 显示数据
     */
    public void showData(int loadType) {
        showData(loadType, "");
    }

    /**
     * With FIRST the layout shows data and receives isNull; any other load type only shows the
     * content, e.g. showData(MORE) calls showContent.
     */
    public void showData(int loadType, String isNull) {
        // Looked up lazily by id name and cached; a layout without "zzFrameLayout" makes this
        // method a no-op.
        if (mZZFrameLayout == null) {
            mZZFrameLayout = findViewById(mActivity.getResources().getIdentifier("zzFrameLayout", "id", mActivity.getPackageName()));
        }
        if (mZZFrameLayout != null) {
            if (loadType == FIRST) {
                mZZFrameLayout.showData(isNull);
            } else {
                mZZFrameLayout.showContent();
            }
        }
    }

    /**
     * The matrix changes the whole window: saturation 0 renders it in gray, 1 keeps the original
     * colors; it is applied as the paint of a hardware layer on the decor view.
     */
    public void setGray(int saturation) {
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);//参数1为0表示灰色
        p.setColorFilter(new ColorMatrixColorFilter(cm));
        getWindow().getDecorView().setLayerType(
                View.LAYER_TYPE_HARDWARE,
                p);
    }


    /**
     * 显示加载中的动画
     */
    public void showLoading(int loadType) {
        if (mZZFrameLayout == null) {
            mZZFrameLayout = findViewById(mActivity.getResources().getIdentifier("zzFrameLayout", "id", mActivity.getPackageName()));
        }
        // Refresh and load-more requests show no loading state here.
        if (mZZFrameLayout != null && loadType == FIRST) {
            mZZFrameLayout.showLoading();
        }
    }

    /**
     * 显示网络错误
     */
    public void showNetError(int loadType) {
        showNetError(loadType, null);
    }

    /**
     * 显示网络错误
     */
    public void showNetError(final int loadType, final View.OnClickListener mRetryListener) {
        if (mZZFrameLayout == null) {
            mZZFrameLayout = findViewById(mActivity.getResources().getIdentifier("zzFrameLayout", "id", mActivity.getPackageName()));
        }

        if (mZZFrameLayout != null && loadType == FIRST) {
            // The error view is shown 200 ms later on the main handler; onDestroy cancels it if
            // the activity goes away first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mZZFrameLayout.showNetError();
                    // 重新加载
                    Button mReloadButton = mZZFrameLayout.findViewById(R.id.reload_btn);
                    if (mReloadButton != null) {
                        // Without a custom listener the reload button reruns the first-load flow,
                        // CheckFirstRequest(FIRST), showing loading again and checking the
                        // network.
                        mReloadButton.setOnClickListener(mRetryListener == null ? new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CheckFirstRequest(FIRST);
                            }
                        } : mRetryListener);
                    }
                }
            }, 200);
        }
    }

    public abstract void initData();

    public abstract void initView();

    /**
     * Called by CheckFirstRequest only when NetworkChecker reports a network, with the same load
     * type.
     */
    public abstract void firstRequest(int loadType);

    // 加载、空数据和网络错误的状态布局
    public ZZFrameLayout mZZFrameLayout;

    /**
     * 手动触发 onResume
     */
    public void handOnResume() {
        // Calls onResume directly, so page-start reporting and the "in" event fire again without a
        // real lifecycle change.
        LogUtils.v("手动onResume");
        onResume();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is passed through ContextUtils.updateLanguage with LANGUAGE_ZHCN before
        // anything reads resources, so mResources in onCreate comes from it.
        super.attachBaseContext(ContextUtils.updateLanguage(newBase, AppConstants.LANGUAGE_ZHCN));
    }

    public void showDialog() {
        try {
            if (!this.isFinishing()) {
                // A dialog already showing is dismissed first, then shown again; exceptions from a
                // window that cannot show it are printed and ignored.
                cancelDialog();
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelDialog() {
        // Dismisses only a showing dialog on an activity that is not finishing; errors from
        // dismiss are printed and ignored.
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void gone(View... views) {
        // Null or empty arguments do nothing, and null entries in the array are skipped.
        if (views == null || views.length <= 0) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void visible(View... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isEquals(String one, String two) {
        try {
            // Any exception from StringUtils2.isEqual yields false.
            return StringUtils2.isEqual(one, two);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 把参数拼接成 URL 查询串，如 ?a=1&b=2
     */
    public String getUrlPath(Map<String, String> map) {
        // Entries are appended in the map's iteration order with keys and values as given; for
        // {a=1, b=2} the buffer holds "a=1&b=2&", then the trailing "&" is removed and "?" put in
        // front.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            Map.Entry<String, String> itNext = iterator.next();
            stringBuffer.append(itNext.getKey() + "=" + itNext.getValue() + "&");
        }

        // An empty map skips both steps and returns an empty string, with no "?".
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer.insert(0, "?");
        }

        return stringBuffer.toString();
    }

    private static <T> ObservableSource<T> applyRxSchedulers(final LifecycleTransformer<T> lifecycle, final Observable<T> upstream) {
        // Work subscribes on the io scheduler and results are delivered on the main thread; the
        // lifecycle transformer is applied last so it governs what reaches the subscriber.
        return upstream
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle);
    }

    /**
     * Usage: observable.compose(compose(bindToLifecycle())) to get both the thread switching and
     * the lifecycle binding.
     */
    public <T> ObservableTransformer<T, T> compose(final LifecycleTransformer<T> lifecycle) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return applyRxSchedulers(lifecycle, upstream);
            }
        };
    }


    /**
     * 通过EventBus来发送和订阅事件，实现App内部通信
     */
    public EventBus mEventBus;


    @Override
    public void onEventMainThread(BaseEvent event) {
        // Any AppEvent received on the main thread triggers a version check; other events are
        // ignored here.
        if (event instanceof AppEvent) {
            AppUpdater.checkVersion(true, this, null);
        }
    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventBackgroundThread(BaseEvent event) {

    }

    @Override
    public void onEventAsync(BaseEvent event) {

    }

    /**
     * The picker delivers a null uri when nothing was chosen, and it is passed on as is.
     */
    private void handlePickedPhoto(Uri uri) {
        if (photoUtils != null) {
            photoUtils.onPhotoPicked(uri);
        }
    }

    private void registerPhotoPicker() {
        pickMediaLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> handlePickedPhoto(uri)
        );
    }

    public void launchPhotoSelector() {
        if (pickMediaLauncher != null) {
            // Set before launch so that shouldConsumeActivityResult can report this one picker
            // return; only images are offered.
            isUsingPhotoPicker = true;
            pickMediaLauncher.launch(
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build()
            );
        }
    }

    public void setPhotoCallback(SimpleJSCallback photoJsCallback, String photoCallbackId, String photoInstanceId) {
        this.photoJsCallback = photoJsCallback;
        this.photoCallbackId = photoCallbackId;
        this.photoInstanceId = photoInstanceId;
        // Each call replaces the uploader, so a later callback set wins and the earlier uploader
        // gets no more results.
        photoUtils = new PhotoUploader(this, photoJsCallback, photoCallbackId, photoInstanceId);
    }

    /**
     * After this, picker, crop and camera results are dropped until setPhotoCallback is called
     * again.
     */
    protected void clearPhotoCallback() {
        photoJsCallback = null;
        photoCallbackId = null;
        photoInstanceId = null;
        photoUtils = null;
    }

    public void setPhotoJson(String json) {
        if (photoUtils != null) {
            // Ignored when no uploader has been set yet, so setPhotoCallback must come first.
            photoUtils.setConfig(json);
        }
    }

    // 上传器发起的裁剪（canEdit）和拍照结果交回给它上传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results and results arriving with no uploader are skipped.
        if (photoUtils != null && resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                // The crop output uri is turned into a file path before upload.
                photoUtils.uploadPath(FileUtils2.getPathFromUri(this, UCrop.getOutput(data)));
            } else if (requestCode == PhotoUploader.requestCode) {
                // For the camera request the uploader uploads the image it captured itself; no
                // data from the intent is used.
                photoUtils.uploadCapturedImage();
            }
        }
    }

    // 图片选择器返回时只消费一次结果
    protected boolean shouldConsumeActivityResult() {
        // Returns true once after a picker launch and false afterwards, until the picker is
        // launched again.
        if (isUsingPhotoPicker) {
            isUsingPhotoPicker = false;
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is reported until AppBootstrap is initialized; super.onResume has already run.
        if (!AppBootstrap.isInitialized()) return;
        ReportUtils.onPageStart(this, TAG);


        // Screens whose simple class name is "WXPageActivity" send no UH_00000 event here, only
        // the page start above.
        if (!"WXPageActivity".equals(getClass().getSimpleName())) {
            Map map = new HashMap<>();
            map.put("path", getClass().getSimpleName());
            map.put("event_type", "in");

            LogUtils.v("数据上报 onResume 两个参数  name UH_00000 map "+map);
            // Pairs with the "out" event from onPause; both carry the screen's simple class name
            // as "path".
            ReportUtils.reportEvent(
                    mApp,
                    "UH_00000",
                    map
            );
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same guard as onResume, so start and end reports stay paired.
        if (!AppBootstrap.isInitialized()) return;
        ReportUtils.onPageEnd(this, TAG);

        if (!"WXPageActivity".equals(getClass().getSimpleName())) {
            Map map = new HashMap<>();
            map.put("path", getClass().getSimpleName());
            map.put("event_type", "out");

            LogUtils.v("数据上报 onPause 两个参数  name UH_00000 map "+map);
            ReportUtils.reportEvent(
                    mApp,
                    "UH_00000",
                    map
            );
        }



    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 横竖屏切换方法
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.v("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow super.setContentView so the annotated views already exist in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);

        // 检测网络
        if (!checkNet(this)) {
            // Only a short toast is shown when offline; setup continues.
            ToastUtils.showShort(getString(R.string.net_is_not));
        }

        // Order matters: initData runs before initBar, whose title comes from getTitleString, and
        // initView runs last.
        initData();

        initBar();

        initView();

        // Applied after the subclass views are set up, controlled by the constant
        // AppConstants.SHOW_WATER_MARK.
        if (AppConstants.SHOW_WATER_MARK) {
            WaterMarkUtil.addWaterMark(this);
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        mEventBus.unregister(this);
        // Passing null removes every pending runnable, including the delayed network-error view.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Views are unbound and the screen removed from the stack only after super.onDestroy.
        super.onDestroy();
        unbinder.unbind();
        ActivityStack.getInstance().removeActivity(this);
    }


    /**
     * 检查是否有网络
     */
    public boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when a connectivity service exists, an active network exists, it
        // reports connected and its state is CONNECTED; every other case is false.
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is listed when it is not granted or when the system says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 被拒绝且不再询问时需要引导到设置页开启权限
     */
    public boolean goSettingPermission = false;

    /**
     * 最近一次申请的权限，被拒绝后弹窗的申请按钮再次申请其中未授予的
     */
    private String[] requestedPermissions = PERMISSIONS;

    public void requestPermission(String[] permissions, int requestCode) {
        // Stored so the retry button in the failure dialog can ask again for the ones still
        // missing.
        requestedPermissions = permissions;
        if (checkPermissions(permissions)) {
            // When all are granted, success is reported at once and no system dialog appears.
            permissionSuccess(requestCode);
        } else {
            List<String> deniedPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array (an interrupted request) counts as not granted.
        if (verifyPermissions(grantResults, permissions)) {
            // Success needs every result granted; any denial goes to permissionFail with the same
            // request code.
            permissionSuccess(requestCode);
        } else {
            permissionFail(requestCode);
        }
    }

    /**
     * 检测所有的权限是否都已授权
     *
     * @param grantResults
     * @param permissions
     * @return
     */
    public boolean verifyPermissions(int[] grantResults, String[] permissions) {
        // Stops at the first denial; e.g. results [granted, denied] check the rationale for
        // permissions[1] only and return false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // No rationale after a denial is taken as "do not ask again", so the failure
                // dialog sends the user to settings instead of asking again.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    goSettingPermission = true;
                } else {
                    goSettingPermission = false;
                }
                return false;
            }
        }
        // An empty result array gives false.
        return grantResults.length > 0;
    }

    /**
     * 权限获取失败
     */
    public void permissionFail(final int requestCode) {
        // The Flutter location request only gets a false result; no dialog and no report follow.
        if (requestCode == FlutterBridge.REQUEST_LOCATION_PERMISSION) {
            // flutter 权限授权回调
            FlutterBridge.getInstance().onLocationPermissionResult(requestCode, false);
            return;
        }
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            Log.v("exampleapp", "拒绝了定位权限");
            // A registered logout callback receives cancel=true before the refusal is reported.
            if (ZZApplication.getInstance().logoutCallback != null) {
                Map map = new HashMap<>();
                map.put("cancel", Boolean.TRUE);
                ZZApplication.getInstance().logoutCallback.invoke(map);
            }
            // Reports the refusal as UH_01823 with is_authorise 0 and the stored location path, or
            // an empty path when there is no location.
            Map map = new HashMap<>();
            map.put("is_authorise", 0);
            map.put("path", ZZApplication.getInstance().location != null ? ZZApplication.getInstance().location.path : "");
            ReportUtils.reportEvent(
                    this,
                    "UH_01823",
                    map
            );
            // The refusal time is written only when no earlier one is stored (default 0), so the
            // first refusal's time is kept.
            if (SPUtils.getInstance().getLong("refuceLocation", 0) <= 0) {
                SPUtils.getInstance().put("refuceLocation", System.currentTimeMillis());
            }
            HashMap mapIntent = new HashMap<String, String>();
            mapIntent.put("path", ZZApplication.getInstance().location != null ? ZZApplication.getInstance().location.path : "");
            // Location refusals end here by opening TransparentActivity with the path in the
            // "message" extra; the dialog below is not shown for them.
            Intent intent = new Intent(this, TransparentActivity.class);
            intent.setData(Uri.parse("http:/dist/js/locationSetting.js"));
            intent.putExtra("message", mapIntent);
            startActivity(intent);
            return;
        }

        String messgae = "";
        String negativeText = "";
        // When settings is the only way left, the message is chosen by request code and the button
        // reads "去设置"; otherwise generic string resources are used.
        if (goSettingPermission) {
            if (requestCode == REQUEST_CODE_PERMISSION) {
                messgae = "电话权限、存储权限为必选项，全部开通才可以正常使用APP,请到设置中去开启";
                negativeText = "去设置";
            } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                messgae = "拍照前需要您授予相机权限，否则拍照功能不可用，请开启权限后再使用\n" + "设置路径：系统设置-->示例应用-->权限";
                negativeText = "去设置";
            } else if (requestCode == REQUEST_CODE_CALENDAR_PERMISSION) {
                messgae = "使用日历前需要您授予日历权限，请开启权限后再使用\n" + "设置路径：系统设置-->示例应用-->权限";
                negativeText = "去设置";
            } else if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
                messgae = "定位服务尚未开启";
                negativeText = "去设置";
            } else {
                messgae = "使用的必须权限";
                negativeText = "去设置";
            }
        } else {
            messgae = getString(R.string.str_permission_all);
            negativeText = getString(R.string.str_permission_apply);
        }
        // Only the listed request codes get a dialog; other codes, including 1001, fail silently.
        if (requestCode == REQUEST_CODE_PERMISSION || requestCode == REQUEST_CODE_CAMERA_PERMISSION || requestCode == REQUEST_CODE_CALENDAR_PERMISSION
                || requestCode == REQUEST_CODE_LIVE_PERMISSION || requestCode == REQUEST_CODE_LIVE_FLOAT_PERMISSION
                || requestCode == REQUEST_CODE_LOCATION_PERMISSION
        ) {
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.str_permission_apply_title)
                    .content(messgae)
                    .positiveText(negativeText)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // goSettingPermission is read on click, so it reflects the last
                            // verifyPermissions call at that moment.
                            if (goSettingPermission) {
                                // 去设置
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Opens this app's details page in system settings, then finishes
                                // the current screen.
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                finish();
                            } else {
                                // Re-requests only those from the last request that are still
                                // denied, under the same request code.
                                List<String> deniedPermissions = getDeniedPermissions(requestedPermissions);
                                requestPermission(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                            }
                        }
                    })
                    .show();
        }

    }

    /**
     * 权限获取成功回调
     */
    public void permissionSuccess(int requestCode) {
        LogUtils.e("获取权限成功=" + requestCode);
        // Code 1001 posts a granted PermissionEvent on the event bus before the checks below.
        if (requestCode == 1001) {
            PermissionEvent event = new PermissionEvent();
            event.granted = true;
            event.requestCode = requestCode;
            mEventBus.post(event);
        }
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Granting the default phone and storage set marks the application as initialized.
            mApp.initialized = true;
        } else if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // A granted location request starts location updates at once.
            LocationHelper.startLocation(this);
        } else if (requestCode == FlutterBridge.REQUEST_LOCATION_PERMISSION) {
            FlutterBridge.getInstance().onLocationPermissionResult(requestCode, true);
        }
    }
}
