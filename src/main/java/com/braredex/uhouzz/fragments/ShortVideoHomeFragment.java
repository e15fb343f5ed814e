/*
 * Abstract base for Weex home screens that can also show a small floating live-stream window. When
 * the page becomes visible, or resumes while visible, loadFloatLive asks the server for the
 * current live in the user's city. If the reply holds a usable stream url, it calls
 * showFloatWindow. That method weighs the overlay permission and the saved PermissionPrefs state,
 * then returns, shows an explanation dialog or requests the permission. A granted request ends
 * with MiniWindowManager showing the mini window for the stored liveId. isPageVisible is set only
 * through setPageVisible and is cleared in onPause; it gates both the resume load and the server
 * reply.
 */
package com.braredex.uhouzz.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.permission.PermissionRequest;
import com.evnora.data.GetArticleFloatLiveBean;
import com.tencent.rtmp.TXLivePlayer;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.live.MiniWindowManager;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.DensityUtils;
import com.braredex.uhouzz.utils.StringUtils2;

import events.EventListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import org.apache.weex.IWXRenderListener;

import prefs.PermissionPrefs;

//包含视频的首页的父类
public abstract class ShortVideoHomeFragment extends BaseWeexFragment implements IWXRenderListener, EventListener {

    private TXLivePlayer livePlayer;

    /**
     * Each loadFloatLive call made while this is true also schedules one more call two seconds
     * later, and that call clears the flag first, so only early calls are repeated.
     */
    public boolean firstLoad = true;

    private WindowManager windowManager;

    private WindowManager.LayoutParams floatLayoutParams;

    private boolean unusedFlag = false;

    public static String defaultUrl = "";

    private int liveType = 1;

    private String savedPullUrl = "";

    private String liveId = "";

    private String unusedText = "";

    private String liveName = "";

    private boolean isPageVisible = false;

    /**
     * Blocks a second permission request while one is pending; each of the three PermissionRequest
     * callbacks clears it again.
     */
    boolean isPermissionChecking = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex_video;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Overlay window settings: TYPE_APPLICATION_OVERLAY from API 26 on and TYPE_PHONE before
        // it, not focusable so key input stays with the app window, 93 x 165 dp, anchored at the
        // top-left corner.
        floatLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatLayoutParams.format = PixelFormat.TRANSLUCENT;
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.x = 0;
        floatLayoutParams.y = 0;
        floatLayoutParams.gravity = Gravity.START | Gravity.TOP;
        floatLayoutParams.width = DensityUtils.dpToPx(ZZApplication.getInstance(), 93.0F);
        floatLayoutParams.height = DensityUtils.dpToPx(ZZApplication.getInstance(), 165.0F);
        windowManager = (WindowManager) ZZApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    private void releaseResources() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 这个是viewpager才有用 这一页是否可见
        LogUtils.v("短视频首页：" + isVisibleToUser);
        // A visible page starts the float-live load; a hidden one clears the saved pull url
        // through resetLiveState.
        if (isVisibleToUser) {
            loadFloatLive();
        } else {
            resetLiveState();
        }
    }

    private void loadFloatLive() {
        if (!AppBootstrap.isAllAgreed()) {
            return;
        }

        // The current call does not return here, so the first visible call sends its request now
        // and again two seconds later.
        if (firstLoad) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstLoad = false;
                    loadFloatLive();
                }
            }, 2000L);
        }
        // Logged-out users send no request at all; the error handler only defers to
        // ApiErrorListener's default handling.
        if (ZZApplication.getInstance().isLoggedIn()) {
            RxErrorHandler errorHandler = RxErrorHandler
                    .builder()
                    .with(ZZApplication.getInstance())
                    .responseErrorListener(new ApiErrorListener() {
                        @Override
                        public void handleResponseError(Context context, Throwable t) {
                            super.handleResponseError(context, t);
                        }
                    }).build();

            Map<String, Object> params = new HashMap<>();

            // A city_id of 0 is left out of the request rather than sent as 0.
            int cityId = AppConfig.currentAddress.city_id;
            if (cityId != 0) {
                params.put("city_id", cityId);
            }
            LogUtils.v("短视频首页 getArticleFloatLive MyConstants.myAddress.city_id " + AppConfig.currentAddress.city_id);

            new ApiClient();
            // The request runs on the IO scheduler and onNext on the main thread, where the dialog
            // and window work below has to happen.
            ApiClient.favourableApi
                    .getLiveFloat(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandleSubscriber<GetArticleFloatLiveBean>(errorHandler) {
                        @Override
                        public void onNext(GetArticleFloatLiveBean result) {
                            // isPageVisible is read when the reply arrives, not when the request
                            // was sent, so a reply reaching a paused page is dropped.
                            if (!isPageVisible) {
                                LogUtils.v("短视频首页 GetArticleFloatLiveBean：当面页面不展示 返回");
                                return;
                            }
                            LogUtils.v("短视频首页 GetArticleFloatLiveBean：" + result);
                            // The window is shown only when data, pull_url and a non-blank flv_url
                            // all exist and live_id is not "0". Type, id and name are stored
                            // first, so onFloatPermissionGranted later opens this live.
                            if (result != null && result.data != null && result.data.pull_url != null) {
                                String liveId = result.data.live_id;
                                if ("0".equals(liveId)) {
                                    // live_id=0 就是不显示直播小窗口
                                    LogUtils.v("短视频首页 live_id=0 就是不显示直播小窗口");
                                    return;
                                }
                                if (!StringUtils2.isBlank(result.data.pull_url.flv_url)) {
                                    liveType = result.data.live_type;
                                    // Qualified with the outer class because the local liveId
                                    // declared above hides the field.
                                    ShortVideoHomeFragment.this.liveId = result.data.live_id;
                                    liveName = result.data.live_name;
                                    showFloatWindow(result.data.pull_url.flv_url);
                                }
                            }
                        }
                    });
        } else {
            LogUtils.v("短视频首页 getArticleFloatLive 但是没登陆 返回 ");
            return;
        }
    }

    /**
     * 悬浮窗权限授权后调用
     *
     * @param pullUrl pullUrl
     */
    private void onFloatPermissionGranted(final String pullUrl) {
        // liveId is the field stored in onNext; it is read when the grant arrives, not when the
        // request was made.
        MiniWindowManager.getInstance().showMiniWindow(activity, liveId, pullUrl, false);
    }

    private void showFloatWindow(final String pullUrl) {
        // Both the dialog and the mini window need a live activity, so a missing or finishing one
        // stops here.
        if (activity == null || activity.isFinishing()) return;
        if (!hasFloatWindowPermission(activity, android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            LogUtils.v("111没有 弹出对话框  权限");
            // PermissionPrefs state: 0 means no choice yet, 1 is set when a request is granted, 2
            // is set by the dialog's refuse button. State 2 stops every prompt, with or without
            // the permission.
            if (PermissionPrefs.getState() == 2) {
                LogUtils.v("没有 弹出对话框  权限  并且用户现在是拒绝的 返回");
                return;
            }
            // 距上次询问不足48小时 不再弹出
            if ((System.currentTimeMillis() - PermissionPrefs.getLastAskTime()) < (2 * 24 * 3600 * 1000)) {
                LogUtils.v("当前时间  减去上次 小于48小时 不弹出");
                return;
            }
            if (PermissionPrefs.getState() == 0) {
                LogUtils.v("没有 弹出对话框  权限  并且用户现没有选择过 问一下");
                showPermissionDialog(pullUrl);
                return;
            } else if (PermissionPrefs.getState() == 1) {
                //已经给了 权限 但是 没有权限了 说明 用户手动关闭了 重新 弹出一下吧
                LogUtils.v("没有 弹出对话框  权限  但是之前 却给了允许 估计是手动关了 因此状态更新");
                // State 1 without the permission is reset to 0, then the user is asked as if for
                // the first time.
                PermissionPrefs.setState(0);
                showPermissionDialog(pullUrl);
                return;
            }
        } else {
            if (PermissionPrefs.getState() == 2) {
                LogUtils.v("有权限 但是用户关了 开关返回");
                return;
            }
        }
        LogUtils.v(" 有有有有有有有 开始直播 弹出对话框  权限");
        // Reached when the permission is held and the state is not 2, or without the permission
        // when the stored state is none of 0, 1 or 2 and the 48-hour wait has passed.
        requestFloatWindowPermission(pullUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.v("短视频首页：onResume");
        // onPause clears isPageVisible before this check, so a load here needs
        // setPageVisible(true) to have been called since the last pause.
        if (isPageVisible) {
            loadFloatLive();
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag here makes onNext drop any reply still in flight.
        isPageVisible = false;
        super.onPause();
        resetLiveState();
    }

    public void resetLiveState() {
        if (!AppBootstrap.isAllAgreed()) {
            return;
        }
        savedPullUrl = "";
    }

    protected void showPermissionDialog(final String pullUrl) {
        // The time is recorded when the dialog appears, before any choice, so even dismissing it
        // without a button starts the 48-hour wait.
        PermissionPrefs.setLastAskTime(System.currentTimeMillis());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.alert_window_comntent);
        alertDialog.setTitle(R.string.alert_window_title);
        alertDialog.setPositiveButton(R.string.alert_window_allow,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.v("用户点击了申请权限  ");
                        requestFloatWindowPermission(pullUrl);
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton(R.string.refuse,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.v("用户点击了关闭申请 取消权限  ");
                        // From now on, showFloatWindow returns early whether or not the permission
                        // is later granted.
                        PermissionPrefs.setState(2);
                        dialog.dismiss();
                    }
                });

        alertDialog.create().show();
    }

    /**
     * 读取 sharedpreferance 中保存的用户信息
     */
    public String getSavedUserInfo() {
        // Reads the "saveUserinfo" key from the private "TXGetMsgUtils" preferences, or returns ""
        // when nothing is stored.
        return ZZApplication.getInstance().getSharedPreferences("TXGetMsgUtils", Context.MODE_PRIVATE).getString("saveUserinfo", "");
    }

    private void enterRoom(String pullUrl) {
        LogUtils.v("短视频首页 enterRoom 第三不 加入直播间");
    }

    public void setPageVisible(boolean pageVisible) {
        isPageVisible = pageVisible;
    }

    // 请求权限
    private void requestFloatWindowPermission(final String pullUrl) {
        if (isPermissionChecking) {
            LogUtils.v("短视频首页：对话框展示了 已经返回吧 ");
            return;
        }
        isPermissionChecking = true;
        new PermissionRequest(activity, Manifest.permission.SYSTEM_ALERT_WINDOW) {
            @Override
            protected void onGranted(@NotNull ArrayList<String> grantedPermissions) {
                // Storing state 1 lets a later loss of the permission be read as the user
                // switching it off; the mini window opens right after.
                PermissionPrefs.setState(1);
                isPermissionChecking = false;
                LogUtils.v("短视频首页：checkFloatWindowsPermission 权限检查 ");
                onFloatPermissionGranted(pullUrl);
            }

            @Override
            protected void onCompleted(@NotNull ArrayList<String> refusedPermissions, @NotNull ArrayList<String> grantedPermissions, @NotNull ArrayList<String> deniedPermanentlyPermissions, @NotNull ArrayList<String> netTimeoutPermissions, @NotNull ArrayList<String> otherNacks) {
                // The flag is reset whatever the outcome, so a later visit can request again.
                isPermissionChecking = false;
                LogUtils.v("短视频首页：checkFloatWindowsPermission 完成回调，可能全部已授权、全部未授权、或者部分已授权 ");
            }

            @Override
            protected void onNotAllGranted(@NotNull ArrayList<String> refusedPermissions, @NotNull ArrayList<String> grantedPermissions, @NotNull ArrayList<String> deniedPermanentlyPermissions) {
                isPermissionChecking = false;
                LogUtils.v("短视频首页：checkFloatWindowsPermission 未全部授权时执行此函数 ");
            }
        };
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) through reflection and compares the
     * result with MODE_ALLOWED. Any exception, such as the method being missing or blocked, counts
     * as no permission.
     */
    public static boolean hasFloatWindowPermission(Context context, String permission) {
        AppOpsManager ops = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method checkOpMethod = AppOpsManager.class.getDeclaredMethod("checkOp",
                    Integer.TYPE, Integer.TYPE, String.class);
            // 24: OP_SYSTEM_ALERT_WINDOW
            return ((Integer) checkOpMethod.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName()))
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            LogUtils.v(Log.getStackTraceString(ex));
            return false;
        }
    }


}
