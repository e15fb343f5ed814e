// Stand-in for the Weex SDK enum org.apache.weex.common.WXRenderStrategy.
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
