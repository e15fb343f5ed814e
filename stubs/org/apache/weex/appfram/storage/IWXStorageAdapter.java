// Stand-in for the Weex SDK interface org.apache.weex.appfram.storage.IWXStorageAdapter. setItem is
// how the page's side stores; getItem is what the app reads.
package org.apache.weex.appfram.storage;

import java.util.Map;

public interface IWXStorageAdapter {
    void setItem(String key, String value, OnResultReceivedListener listener);

    void getItem(String key, OnResultReceivedListener listener);

    interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }
}
