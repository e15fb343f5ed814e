// Stand-in for the Weex SDK class org.apache.weex.WXSDKInstance (the JS renderer can't run here).
// It renders no JS: render/renderByUrl keep what the app asked for and, on the main looper as Weex
// renders asynchronously, hand the listener an empty FrameLayout (onViewCreated) and onRenderSuccess.
// Global events the app fires at the page are kept in globalEvents for whoever plays the page's side.
package org.apache.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.weex.common.WXRenderStrategy;

public class WXSDKInstance {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Context mContext;
    private final String mInstanceId = String.valueOf(ids.incrementAndGet());
    private IWXRenderListener mRenderListener;
    private int mWidth;
    private int mHeight;
    private boolean mDestroyed;

    /** What the app last asked to render. */
    public String pageName;
    public String template;
    public String bundleUrl;
    public String jsonInitData;
    public Map<String, Object> options;
    /** Global events fired at the page, in order: event name and params. */
    public final List<Map.Entry<String, Map<String, Object>>> globalEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        Object url = options != null ? options.get("bundleUrl") : null;
        start(pageName, template, url != null ? url.toString() : pageName, options, jsonInitData);
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        start(pageName, null, url, options, jsonInitData);
    }

    private void start(String pageName, String template, String url, Map<String, Object> options, String jsonInitData) {
        this.pageName = pageName;
        this.template = template;
        this.bundleUrl = url;
        this.options = options;
        this.jsonInitData = jsonInitData;
        WXSDKManager.getInstance().instances.put(mInstanceId, this);
        new Handler(Looper.getMainLooper()).post(() -> {
            IWXRenderListener listener = mRenderListener;
            if (mDestroyed || listener == null) {
                return;
            }
            listener.onViewCreated(this, new FrameLayout(mContext));
            listener.onRenderSuccess(this, mWidth, mHeight);
        });
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    /**
     * These lifecycle calls do nothing here; Weex forwards them to the instance's modules and
     * components.
     */
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    /** No page is running to take the back press. */
    public boolean onActivityBack() {
        return false;
    }

    public void destroy() {
        mDestroyed = true;
        mRenderListener = null;
        WXSDKManager.getInstance().instances.remove(mInstanceId);
    }
}
