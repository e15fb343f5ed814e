// Stand-in for the Weex SDK class org.apache.weex.common.WXException.
package org.apache.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
