// Stand-in for the Weex SDK interface org.apache.weex.bridge.JSCallback (a reply to a JS call).
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
