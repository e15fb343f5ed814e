// Small working replacement for the EasyWindow floating-window library (com.hjq.window), called members
// only: a view added over the activity through its WindowManager (TYPE_APPLICATION), removed when the
// activity is destroyed.
package com.hjq.window;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressWarnings("unchecked")
public class EasyWindow<X extends EasyWindow<?>> {
    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout decorView;
    private boolean showing;
    private Application.ActivityLifecycleCallbacks lifecycle;

    private EasyWindow(Activity activity) {
        this.activity = activity;
        this.windowManager = activity.getWindowManager();
        this.decorView = new FrameLayout(activity);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.packageName = activity.getPackageName();
    }

    public static EasyWindow<?> with(Activity activity) {
        return new EasyWindow<>(activity);
    }

    public X setContentView(int layoutId) {
        decorView.removeAllViews();
        decorView.addView(LayoutInflater.from(activity).inflate(layoutId, decorView, false));
        return update();
    }

    /** A window animation style resource. */
    public X setAnimStyle(int id) {
        params.windowAnimations = id;
        return update();
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return update();
    }

    /** In pixels. */
    public X setYOffset(int px) {
        params.y = px;
        return update();
    }

    /** In sp. */
    public X setTextSize(int viewId, float size) {
        ((TextView) decorView.findViewById(viewId)).setTextSize(size);
        return (X) this;
    }

    public <V extends View> X setOnClickListener(int viewId, OnClickListener<V> listener) {
        View view = decorView.findViewById(viewId);
        view.setClickable(true);
        view.setOnClickListener(v -> listener.onClick(this, (V) v));
        return (X) this;
    }

    public X show() {
        if (showing || activity.isFinishing() || activity.isDestroyed()) {
            return (X) this;
        }
        try {
            if (decorView.getParent() != null) {
                windowManager.removeViewImmediate(decorView);
            }
            windowManager.addView(decorView, params);
            showing = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return (X) this;
        }
        if (lifecycle == null) {
            lifecycle = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        cancel();
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        lifecycle = null;
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle b) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        }
        return (X) this;
    }

    public X cancel() {
        if (showing) {
            showing = false;
            try {
                windowManager.removeViewImmediate(decorView);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return (X) this;
    }

    private X update() {
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        }
        return (X) this;
    }

    public interface OnClickListener<V extends View> {
        void onClick(EasyWindow<?> easyWindow, V view);
    }
}
