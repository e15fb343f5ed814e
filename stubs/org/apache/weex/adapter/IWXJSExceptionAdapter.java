// Stand-in for the Weex SDK interface org.apache.weex.adapter.IWXJSExceptionAdapter.
package org.apache.weex.adapter;

import org.apache.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {
    void onJSException(WXJSExceptionInfo exception);
}
