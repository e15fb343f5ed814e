// Stand-in for the Weex SDK class org.apache.weex.WXSDKManager: the live instances (added when they
// render, removed when destroyed), the adapters given at initialize, and the storage Weex pages use
// (here kept in memory; the real default is a database), available once WXSDKEngine.initialize ran.
package org.apache.weex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.IWXJSExceptionAdapter;
import org.apache.weex.appfram.storage.IWXStorageAdapter;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    InitConfig config = new InitConfig();
    private IWXStorageAdapter storage;

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public Map<String, WXSDKInstance> getAllInstanceMap() {
        return instances;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return config.getImgAdapter();
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return config.getJSExceptionAdapter();
    }

    public synchronized IWXStorageAdapter getIWXStorageAdapter() {
        if (storage == null && WXEnvironment.sApplication != null) {
            storage = new MemoryStorage();
        }
        return storage;
    }

    private static class MemoryStorage implements IWXStorageAdapter {
        private final Map<String, String> items = new ConcurrentHashMap<>();

        @Override
        public void setItem(String key, String value, OnResultReceivedListener listener) {
            items.put(key, value);
            reply(listener, "success", "undefined");
        }

        @Override
        public void getItem(String key, OnResultReceivedListener listener) {
            String value = items.get(key);
            reply(listener, value != null ? "success" : "failed", value != null ? value : "undefined");
        }

        /**
         * Replies at once on the caller's thread; Weex's default storage runs each call on a
         * background executor and replies from there.
         */
        private static void reply(OnResultReceivedListener listener, String result, String data) {
            if (listener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", result);
                map.put("data", data);
                listener.onReceived(map);
            }
        }
    }
}
