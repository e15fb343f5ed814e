// Stand-in for the Weex SDK class org.apache.weex.ui.component.WXComponent (a native view a page uses).
// Built as Weex builds it (instance, parent, data); createView() makes the host view before props are
// set, as Weex does; events fired at the page are kept in firedEvents.
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private T mHost;
    /** Events fired at the page, in order: type and params. */
    public final List<Map.Entry<String, Map<String, Object>>> firedEvents = new ArrayList<>();

    /**
     * parent and basicComponentData are dropped here, while Weex keeps them for the component's
     * ref, parent and attributes.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public final void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        // The event is only recorded here, while Weex passes it on to the page's JS.
        firedEvents.add(new AbstractMap.SimpleEntry<>(type, params));
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public boolean onActivityBack() {
        return false;
    }

    public void destroy() {
        mHost = null;
    }
}
