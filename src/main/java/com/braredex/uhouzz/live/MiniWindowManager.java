/*
 * A single process-wide instance owns at most one live-preview window at a time and records which
 * live room it shows. showMiniWindow creates a LiveMiniWindowView, sizes it for the stream's
 * orientation, and attaches it as a system overlay when overlay permission is granted, or
 * otherwise inside the activity's DecorView, then starts playback. Callbacks from the view route
 * back here: a tap dismisses the window and opens the full-screen live page through FlutterBridge,
 * the close button dismisses it and blocks later shows, and a playback error dismisses it. A
 * full-screen flag set from outside also suppresses new windows, and dismissMiniWindow resets
 * every per-window field so a later show starts fresh.
 */
package com.braredex.uhouzz.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.flutter.FlutterBridge;

/**
 * 直播小窗口管理器（单例模式）。
 * 有悬浮窗权限时使用 WindowManager 悬浮小窗，否则嵌入 DecorView。
 */
public class MiniWindowManager {
    private static final String TAG = "LiveMiniWindowManager";

    /**
     * The short and long sides of the window in dp; showMiniWindow swaps them depending on
     * orientation.
     */
    private static final int miniWidthDp = 160;
    private static final int miniHeightDp = 90;
    private static final int marginDp = 16;
    private static final int fallbackOffsetDp = 120;

    /**
     * Created eagerly, so getInstance never returns null and every caller shares the flags below.
     */
    private static final MiniWindowManager INSTANCE = new MiniWindowManager();

    private LiveMiniWindowView miniWindow;
    private String liveId;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup decorView;

    // 标记用户是否手动关闭了小窗口
    private boolean userDismissed = false;

    // 标记当前是否正在全屏直播页面中，为 true 时阻止小窗口显示
    private boolean inFullscreenLive = false;

    private MiniWindowManager() {
    }

    public static MiniWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * 用户点击小窗口后跳转到直播全屏。
     */
    private void onMiniWindowTapped() {
        // The id is copied first because dismissMiniWindow clears liveId.
        String id = liveId;
        dismissMiniWindow();

        // Without a login, the window is still dismissed but no live page opens.
        if (!ZZApplication.getInstance().isLoggedIn()) {
            ZZApplication.getInstance().requestLogin(ZZApplication.getInstance());
            return;
        }

        if (id != null && !id.isEmpty()) {
            try {
                FlutterBridge.getInstance().openLive(id, 0, "play");
                Log.d(TAG, "onMiniWindowTapped: 跳转直播全屏, liveId=" + id);
            } catch (Exception e) {
                Log.e(TAG, "onMiniWindowTapped: 跳转失败: " + e.getMessage());
            }
        }
    }

    /**
     * 隐藏并释放小窗口。
     */
    public void dismissMiniWindow() {
        // Calling this when nothing is showing does nothing.
        if (miniWindow != null) {
            try {
                miniWindow.stopAndRelease();
                // usingOverlay is read from the last show to pick the parent the view was added
                // to.
                if (usingOverlay && windowManager != null) {
                    windowManager.removeView(miniWindow);
                } else if (decorView != null) {
                    decorView.removeView(miniWindow);
                }
            } catch (Exception e) {
                Log.e(TAG, "dismissMiniWindow 异常: " + e.getMessage());
            }
            // These fields are cleared even if stopping or removal throws, so isShowing() becomes
            // false afterwards.
            miniWindow = null;
            liveId = null;
            windowManager = null;
            layoutParams = null;
            decorView = null;
            Log.d(TAG, "dismissMiniWindow 完成");
        }
    }

    /**
     * 获取当前的直播间 ID，无小窗口时返回 null。
     */
    public String getLiveId() {
        return liveId;
    }

    /**
     * 检查小窗口是否正在显示。
     */
    public boolean isShowing() {
        return miniWindow != null;
    }

    private boolean usingOverlay = false;  // true = WindowManager 悬浮窗, false = DecorView 内嵌

    /**
     * 设置全屏直播状态。
     *
     * @param inFullscreen true 表示正在全屏直播
     */
    public void setInFullscreen(boolean inFullscreen) {
        this.inFullscreenLive = inFullscreen;
        Log.d(TAG, "setInFullscreenLive: " + inFullscreen);
    }

    /**
     * 显示小窗口。
     */
    public void showMiniWindow(Activity activity, String id, String playUrl, boolean isLandscape) {
        // The guards run in order: no activity, a prior user close, full-screen mode, an existing
        // window, then a missing id or URL; any of them returns without creating a view.
        if (activity == null) {
            Log.w(TAG, "showMiniWindow: activity 为空");
            return;
        }

        if (userDismissed) {
            Log.d(TAG, "showMiniWindow: 用户已手动关闭，忽略");
            return;
        }

        if (inFullscreenLive) {
            Log.d(TAG, "showMiniWindow: 正在全屏直播，忽略");
            return;
        }

        if (miniWindow != null) {
            Log.d(TAG, "showMiniWindow: 小窗已存在，忽略");
            return;
        }

        if (id == null || id.isEmpty() || playUrl == null || playUrl.isEmpty()) {
            Log.e(TAG, "showMiniWindow: liveId 或 playUrl 为空");
            return;
        }

        try {
            float density = activity.getResources().getDisplayMetrics().density;
            // Landscape streams get a 160×90 dp window and portrait ones 90×160 dp; at density 2,
            // portrait is 180×320 px.
            int miniW = (int) ((isLandscape ? miniWidthDp * density : miniHeightDp * density));
            int miniH = (int) ((isLandscape ? miniHeightDp * density : miniWidthDp * density));
            int margin = (int) (marginDp * density);
            int fallbackBottom = (int) (fallbackOffsetDp * density);

            // 创建小窗口 View
            miniWindow = new LiveMiniWindowView(activity);
            liveId = id;

            // Binds the view's callbacks to this manager: tap opens full screen, close sets the
            // user-dismissed flag, and a playback error only dismisses.
            miniWindow.setActionListener(new LiveMiniWindowView.ActionListener() {
                @Override
                public void onTapped() {
                    onMiniWindowTapped();
                }

                @Override
                public void onClose() {
                    dismissByUser();
                }

                @Override
                public void onPlayError() {
                    Log.e(TAG, "播放错误，自动关闭小窗");
                    dismissMiniWindow();
                }
            });

            // With overlay permission, the window floats above other apps; without it, the window
            // is confined to this activity.
            if (Settings.canDrawOverlays(activity)) {
                // 优先使用 WindowManager 悬浮窗（需要悬浮窗权限）
                usingOverlay = true;
                windowManager = (WindowManager) activity
                        .getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);

                layoutParams = new WindowManager.LayoutParams();
                layoutParams.width = miniW;
                layoutParams.height = miniH;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                layoutParams.format = PixelFormat.TRANSLUCENT;
                // FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // With BOTTOM|END gravity, x = 16 dp and y = 120 dp place the window inset from
                // the bottom-right corner; the view's drag code relies on this gravity.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                layoutParams.x = margin;
                layoutParams.y = fallbackBottom;

                windowManager.addView(miniWindow, layoutParams);
                Log.d(TAG, "showMiniWindow: 使用 WindowManager 悬浮窗");
            } else {
                // 没有悬浮窗权限，使用 DecorView fallback
                usingOverlay = false;
                // The position is computed from the DecorView's current size; for example, a
                // 1080×2340 screen at density 3 with a 270×480 px window gives x = 1080 − 270 − 48
                // = 762 and y = 2340 − 480 − 360 = 1500.
                decorView = (ViewGroup) activity.getWindow().getDecorView();
                int screenW = decorView.getWidth();
                int screenH = decorView.getHeight();

                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(miniW, miniH);
                decorView.addView(miniWindow, fp);
                miniWindow.setX(screenW - miniW - margin);
                miniWindow.setY(screenH - miniH - fallbackBottom);
                Log.d(TAG, "showMiniWindow: 无悬浮窗权限，使用 DecorView fallback");
            }

            // Playback starts only after the view is attached; a synchronous playback failure
            // dismisses the window before this method returns.
            miniWindow.startPlay(playUrl);

            Log.d(TAG, "showMiniWindow 成功: liveId=" + id);
        } catch (Exception e) {
            Log.e(TAG, "showMiniWindow 失败: " + e.getMessage());
            // Resets state so isShowing() reports false after a failed show.
            miniWindow = null;
            liveId = null;
        }
    }

    /**
     * 用户手动关闭小窗口。
     */
    public void dismissByUser() {
        dismissMiniWindow();
        // Nothing in this class clears the flag, so every later showMiniWindow call returns early.
        userDismissed = true;
        Log.d(TAG, "userDismissMiniWindow: 标记已手动关闭");
    }
}
