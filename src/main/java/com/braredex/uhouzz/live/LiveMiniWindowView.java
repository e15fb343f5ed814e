/*
 * Builds the floating live-stream preview: a black rounded card with a full-size video surface, a
 * close button in the top-right corner, and touch handling for dragging and tapping. It reports
 * user actions and playback failures through ActionListener and decides nothing itself. The
 * constructor only registers the licence and builds the layout, so the owner must call
 * startPlay(playUrl) to begin streaming and stopAndRelease() before dropping the view. Dragging
 * only moves the view when it is attached as a WindowManager window; in any other parent, taps
 * still register but the view stays where the parent put it.
 */
package com.braredex.uhouzz.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 直播小窗口 View。
 * 使用腾讯云 V2TXLivePlayer 播放拉流地址。
 */
public class LiveMiniWindowView extends FrameLayout {
    private static final String TAG = "LiveMiniWindowView";

    /**
     * Passed to TXLiveBase.setLicence each time a view is constructed.
     */
    static String licenseUrl = "YOUR_LICENCE_URL";
    static String licenseKey = "YOUR_LICENCE_KEY";

    private static final int miniWidth = 160;
    private static final int miniHeight = 90;
    private static final int cornerRadiusDp = 8;
    private static final int closeButtonSizeDp = 24;
    private static final int closeButtonMarginDp = 4;

    /**
     * A gesture is a tap only if it ends in under 200 ms and moves less than 20 px on each axis;
     * for example, down at (100,100) and up at (110,105) after 150 ms counts as a tap.
     */
    private static final long tapTimeoutMs = 200;
    private static final float tapSlopPx = 20;

    private TXCloudVideoView videoView;
    private V2TXLivePlayer player;
    private ImageView coverView;

    private ActionListener actionListener;

    /**
     * Set on ACTION_DOWN and read by the later MOVE and UP events of the same gesture, so one
     * gesture at a time is assumed.
     */
    private float touchDownX;
    private float touchDownY;
    private float startWindowX;
    private float startWindowY;
    private long touchDownTime;

    public LiveMiniWindowView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The licence and the static base listener are registered again for every new view; the
        // listener only logs the load result.
        TXLiveBase.getInstance().setLicence(context, licenseUrl, licenseKey);
        TXLiveBase.setListener(new TXLiveBaseListener() {
            @Override
            public void onLicenceLoaded(int result, String reason) {
                Log.i(TAG, "onLicenceLoaded: result:" + result + ", reason:" + reason);
            }
        });

        // Converts the dp constants to pixels; at density 3, the 8 dp radius becomes 24 px, the 24
        // dp button 72 px, and the 4 dp margin 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        final int cornerRadius = (int) (cornerRadiusDp * density);
        int closeButtonSize = (int) (closeButtonSizeDp * density);
        int closeButtonMargin = (int) (closeButtonMarginDp * density);

        // 1. 设置背景色
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.BLACK);
        bg.setCornerRadius(cornerRadius);
        setBackground(bg);

        // 2. 圆角裁剪
        setClipToOutline(true);
        // The outline uses the view's current size, so the clip follows whatever width and height
        // the parent assigns and matches the background's corner radius.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });

        // 3. 视频渲染 View
        videoView = new TXCloudVideoView(context);
        // The video surface fills the card and is added first, so the close button drawn after it
        // sits on top.
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(videoView, videoParams);

        // 4. 封面图（不加入布局）
        coverView = new ImageView(context);
        GradientDrawable coverBg = new GradientDrawable();
        coverBg.setShape(GradientDrawable.OVAL);
        coverBg.setColor(Color.argb(150, 0, 0, 0));
        coverView.setBackground(coverBg);
        coverView.setScaleType(ImageView.ScaleType.CENTER);
        coverView.setImageDrawable(null);
        removeView(coverView);

        // 5. 关闭按钮
        TextView closeButton = new TextView(context);
        closeButton.setText("✕");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(12);
        closeButton.setGravity(android.view.Gravity.CENTER);
        // The close button reuses coverBg, the translucent black oval drawable.
        closeButton.setBackground(coverBg);
        LayoutParams closeParams = new LayoutParams(closeButtonSize, closeButtonSize);
        // END gravity with rightMargin pins the button to the top-right corner, inset by the
        // converted margin.
        closeParams.gravity = android.view.Gravity.TOP | android.view.Gravity.END;
        closeParams.topMargin = closeButtonMargin;
        closeParams.rightMargin = closeButtonMargin;
        addView(closeButton, closeParams);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Touches on the close button go to its click listener first; the rest of the card goes to
        // TouchHandler.
        setOnTouchListener(new TouchHandler());
        setElevation(10 * density);
    }

    private void onCloseClicked(View v) {
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    /**
     * Every failure path, whether an empty URL, a non-zero start result or an exception, calls
     * onPlayError synchronously, so a listener that dismisses the window may remove this view
     * before startPlay returns.
     */
    public void startPlay(String playUrl) {
        if (playUrl == null || playUrl.isEmpty()) {
            Log.e(TAG, "startPlay: playUrl 为空");
            if (actionListener != null) {
                actionListener.onPlayError();
            }
            return;
        }
        try {
            // Creates a fresh player on each call and renders into the existing videoView.
            player = new V2TXLivePlayerImpl(getContext());
            player.setRenderView(videoView);
            player.setObserver(new V2TXLivePlayerObserver() {
                @Override
                public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                    Log.e(TAG, "播放错误: code=" + code + ", msg=" + msg);
                    // SDK errors are re-posted to this view's message queue so onPlayError reaches
                    // the listener on the UI thread.
                    post(this::notifyPlayError);
                }


                private void notifyPlayError() {
                    if (actionListener != null) {
                        actionListener.onPlayError();
                    }
                }
            });
            // The SDK returns 0 when the pull starts; any other code is treated as failure.
            int result = player.startLivePlay(playUrl);
            if (result != 0) {
                Log.e(TAG, "startLivePlay 失败: " + result);
                if (actionListener != null) {
                    actionListener.onPlayError();
                }
            } else {
                Log.d(TAG, "startPlay 成功: " + playUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "startPlay 异常: " + e.getMessage());
            if (actionListener != null) {
                actionListener.onPlayError();
            }
        }
    }

    /**
     * Stops the stream and tears down the render view; exceptions are logged, never rethrown.
     */
    public void stopAndRelease() {
        try {
            if (player != null) {
                player.stopPlay();
                // Clearing player makes a repeated call skip stopPlay, but videoView.onDestroy
                // runs on every call.
                player = null;
            }
            if (videoView != null) {
                videoView.onDestroy();
            }
            Log.d(TAG, "stopAndRelease 完成");
        } catch (Exception e) {
            Log.e(TAG, "stopAndRelease 异常: " + e.getMessage());
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * onTapped comes from the touch handler, onClose from the close button, and onPlayError from
     * startPlay or the player observer.
     */
    public interface ActionListener {
        void onTapped();

        void onClose();

        void onPlayError();
    }

    private class TouchHandler implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on DOWN claims the gesture so MOVE and UP are delivered here; other
            // actions, such as CANCEL, fall through to default and return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    // Only a view added through WindowManager has WindowManager.LayoutParams, so
                    // the start offsets are captured only for the floating-window case.
                    if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                        startWindowX = lp.x;
                        startWindowY = lp.y;
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - touchDownX;
                    float dy = event.getRawY() - touchDownY;
                    if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                        // The deltas are subtracted because, with the BOTTOM|END gravity the
                        // manager sets, x and y are offsets from the right and bottom edges;
                        // dragging 30 px right from x = 48 gives x = 18.
                        lp.x = (int) (startWindowX - dx);
                        lp.y = (int) (startWindowY - dy);
                        // Clamping at 0 stops the window going past the right or bottom edge;
                        // dragging 100 px right from x = 48 gives -52, which becomes 0.
                        lp.x = Math.max(0, lp.x);
                        lp.y = Math.max(0, lp.y);
                        try {
                            // Uses the application context's WindowManager, the same service the
                            // manager used to add the window; update failures are swallowed, so
                            // the window simply stays put.
                            WindowManager wm = (WindowManager) v.getContext().getApplicationContext()
                                    .getSystemService(Context.WINDOW_SERVICE);
                            if (wm != null) {
                                wm.updateViewLayout(v, lp);
                            }
                        } catch (Exception e) {
                            /* 忽略 */
                        }
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    long elapsed = System.currentTimeMillis() - touchDownTime;
                    float totalDx = Math.abs(event.getRawX() - touchDownX);
                    float totalDy = Math.abs(event.getRawY() - touchDownY);
                    // A gesture that fails any of the three checks is treated as a drag and
                    // produces no tap callback.
                    if (elapsed < tapTimeoutMs && totalDx < tapSlopPx && totalDy < tapSlopPx) {
                        if (actionListener != null) {
                            actionListener.onTapped();
                        }
                    }
                    return true;

                default:
                    return false;
            }
        }
    }
}
