/*
 * Hosts a Weex page inside a support fragment. Subclasses supply a layout and an asset path, and
 * onCreateView renders that asset into a WXSDKInstance. The SDK later hands back the rendered root
 * through the render listener, and it is appended to the LinearLayout with id foundfragment. The
 * fragment forwards its start, resume, pause and stop to the instance and destroys the instance
 * with its view. Between onAttach and onDetach it is registered with the default EventBus, and it
 * offers empty event hooks and visibility helpers for subclasses.
 */
package com.braredex.uhouzz.weexbase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;

import de.greenrobot.event.EventBus;

import events.BaseEvent;
import events.EventListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.utils.WXFileUtils;

public abstract class BaseWeexFragment extends RxFragment
        implements EventListener, IWXRenderListener {

    /**
     * These shared handles are filled in onAttach, so they are null before the fragment is
     * attached.
     */
    public ZZApplication app;
    public Activity activity;
    public Context context;
    public BaseWeexFragment self;
    public LayoutInflater layoutInflater;
    public Resources resources;
    public EventBus eventBus;
    public TextView textView;
    public LinearLayout container;
    public Gson gson;

    /**
     * Set in onAttach to the concrete subclass's class name and passed as the page name to every
     * render call.
     */
    public String instanceTag;
    public WXSDKInstance weexInstance;

    /**
     * Searches the whole activity hierarchy, not this fragment's view, so it needs an attached
     * activity and can return views outside the fragment.
     */
    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        eventBus = EventBus.getDefault();
        // Paired with unregister in onDetach, so events reach the subclass only while it is
        // attached.
        eventBus.register(this);
        activity = getActivity();
        this.context = context;
        app = ZZApplication.instance;
        layoutInflater = LayoutInflater.from(getActivity().getApplicationContext());
        resources = getResources();
        gson = new Gson();
        instanceTag = getClass().getName();

        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        self = this;
        // The layout is inflated with no parent, so no container supplies layout params for its
        // root.
        View view = inflater.inflate(getLayoutId(), null);
        initViews(view);
        Map<String, Object> options = new HashMap<>();
        String jsUrl = getJsUrl();
        options.put("bundleUrl", jsUrl);
        weexInstance = new WXSDKInstance(getActivity());
        weexInstance.registerRenderListener(this);
        weexInstance.onActivityCreate();
        // getJsUrl() is used both as the asset path the bundle is read from and as the bundleUrl
        // option. With APPEND_ASYNC the rendered view arrives later through
        // onViewCreated(WXSDKInstance, View).
        weexInstance.render(instanceTag, WXFileUtils.loadAsset(jsUrl, getActivity()), options, null,
                WXRenderStrategy.APPEND_ASYNC);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout from getLayoutId() must contain a LinearLayout with this id, because the
        // field is typed LinearLayout.
        container =
                view.findViewById(R.id.foundfragment);
    }

    public void initViews(View view) {
    }

    /**
     * Path of the bundle inside the app's assets, read again by WXFileUtils.loadAsset on every
     * render.
     */
    public abstract String getJsUrl();

    public abstract int getLayoutId();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {

    }

    @Override
    public void onEventAsync(BaseEvent event) {

    }

    @Override
    public void onEventBackgroundThread(BaseEvent event) {

    }

    /**
     * A null array and null entries are skipped; visible below follows the same rule.
     */
    public void gone(View... views) {
        if (views != null && views.length > 0) {
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public void visible(View... views) {
        if (views != null && views.length > 0) {
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page goes with its view; onCreateView renders a new one.
        destoryWeexInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventBus.unregister(this);

    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Render callback that appends the Weex root view, so container must already have been
        // found in onViewCreated(View, Bundle).
        container.addView(view);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each of the four lifecycle forwards dereferences weexInstance directly, so they rely on
        // onCreateView having created it.
        weexInstance.onActivityResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        weexInstance.onActivityStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        weexInstance.onActivityStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        weexInstance.onActivityPause();
    }

    /**
     * 销毁weex
     */
    protected void destoryWeexInstance() {
        if (weexInstance != null) {
            // The listener is cleared before destroy so no render callback reaches this fragment
            // from a dead instance. Nulling the field makes repeated calls do nothing.
            weexInstance.registerRenderListener(null);
            weexInstance.destroy();
            weexInstance = null;
        }
    }

    /**
     * 创建weex
     */
    protected void createWeexInstance() {
        // Any existing instance is torn down first, and then the same steps as onCreateView run on
        // a fresh instance.
        destoryWeexInstance();
        weexInstance = new WXSDKInstance(getActivity());
        weexInstance.registerRenderListener(this);
        String jsUrl = getJsUrl();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", jsUrl);
        weexInstance.onActivityCreate();
        weexInstance.render(instanceTag, WXFileUtils.loadAsset(jsUrl, getActivity()), options, null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    public void reFreshPage() {
        destoryWeexInstance();
        createWeexInstance();
        // Clears the previous page's views; the new root is added when its onViewCreated callback
        // fires.
        container.removeAllViews();
    }
}
