// Stand-in for the Weex SDK enum org.apache.weex.dom.WXImageQuality.
package org.apache.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
