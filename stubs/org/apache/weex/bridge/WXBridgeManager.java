// Stand-in for the Weex SDK class org.apache.weex.bridge.WXBridgeManager (no JS runs here): callbacks
// the app answers are kept in delivered and handed to pageSide, whoever plays the page's side (a test).
package org.apache.weex.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXBridgeManager {
    private static final WXBridgeManager INSTANCE = new WXBridgeManager();

    public interface PageSide {
        void onCallback(String instanceId, String callbackId, Object data, boolean keepAlive);
    }

    public PageSide pageSide;
    /** Each answered callback: {instanceId, callbackId, data, keepAlive}. */
    public final List<Object[]> delivered = Collections.synchronizedList(new ArrayList<>());

    public static WXBridgeManager getInstance() {
        return INSTANCE;
    }

    public void callback(String instanceId, String callback, Object data) {
        callbackJavascript(instanceId, callback, data, false);
    }

    public void callbackJavascript(String instanceId, String callback, Object data, boolean keepAlive) {
        // Handled at once on the calling thread, empty ids included, while Weex drops calls with
        // an empty instanceId or callback and queues the rest for its JS thread.
        delivered.add(new Object[]{instanceId, callback, data, keepAlive});
        PageSide side = pageSide;
        if (side != null) {
            side.onCallback(instanceId, callback, data, keepAlive);
        }
    }
}
