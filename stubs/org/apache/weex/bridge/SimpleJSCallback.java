// Stand-in for the Weex SDK class org.apache.weex.bridge.SimpleJSCallback: answers the page's callback
// id through WXBridgeManager, which hands it to whoever plays the page's side.
package org.apache.weex.bridge;

public class SimpleJSCallback implements JSCallback {
    private final String mInstanceId;
    private final String mCallbackId;

    public SimpleJSCallback(String instanceId, String callbackId) {
        mInstanceId = instanceId;
        mCallbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        WXBridgeManager.getInstance().callbackJavascript(mInstanceId, mCallbackId, data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        WXBridgeManager.getInstance().callbackJavascript(mInstanceId, mCallbackId, data, true);
    }
}
