// Small working replacement for the JsBridge library (com.github.lzyzsd.jsbridge), called members only.
// Messages are JSON both ways: {handlerName, data, callbackId} for a call, {responseId, responseData}
// for its answer. The page reaches the app through a JavaScript interface; the app reaches the page with
// WebViewJavascriptBridge._handleMessageFromNative(json). The bridge script is put into the page when it
// has loaded (BridgeWebViewClient); calls made before that wait in a queue.
// Without a JS engine (Robolectric), a test plays the page: dispatchFromPage(name, data, cb) calls a
// registered handler, setPageHandler(name, handler) answers the app's callHandler(name, ...).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String PORT = "_jsBridgeNative";
    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var hs={},cbs={},uid=0,port=window." + PORT + ";"
            + "function post(m){port.postMessage(JSON.stringify(m));}"
            + "var b=window.WebViewJavascriptBridge={init:function(h){},"
            + "registerHandler:function(n,h){hs[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='cb_'+(++uid)+'_'+Date.now();cbs[m.callbackId]=cb;}post(m);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=cbs[m.responseId];delete cbs[m.responseId];if(f)f(m.responseData);return;}"
            + "var h=hs[m.handlerName],id=m.callbackId;"
            + "if(h)h(m.data,function(r){if(id)post({responseId:id,responseData:r});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=b;document.dispatchEvent(e);})();";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, BridgeHandler> pageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Port(this), PORT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** The app calls a handler the page registered; the page's answer reaches callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        // A responder set with setPageHandler answers at once, so the call never reaches the queue
        // or the page; the library has no such hook and always sends the call to the page.
        BridgeHandler page = pageHandlers.get(handlerName);
        if (page != null) {
            page.handler(data, callBack);
            return;
        }
        JSONObject m = new JSONObject();
        try {
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callBack != null) {
                String id = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callBack);
                m.put("callbackId", id);
            }
        } catch (JSONException ignored) {
        }
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {
            dispatchToPage(m);
        }
    }

    /** The page's side: a responder for the app's callHandler(name, ...). */
    public void setPageHandler(String handlerName, BridgeHandler handler) {
        pageHandlers.put(handlerName, handler);
    }

    /** The page's side: calls the app's handler by name; its answer reaches fromJs. */
    public void dispatchFromPage(String handlerName, String data, CallBackFunction fromJs) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler != null) {
            handler.handler(data, fromJs != null ? fromJs : ignored -> { });
        }
    }

    void onPageLoaded() {
        // The bridge script is built into this class, whereas the library reads
        // WebViewJavascriptBridge.js from its assets.
        evaluateJavascript(SCRIPT, null);
        List<JSONObject> queued = startupMessages;
        startupMessages = null;
        if (queued != null) {
            for (JSONObject m : queued) {
                dispatchToPage(m);
            }
        }
    }

    private void handleMessageFromPage(String json) {
        try {
            JSONObject m = new JSONObject(json);
            String responseId = m.optString("responseId", "");
            if (!responseId.isEmpty()) {
                CallBackFunction cb = responseCallbacks.remove(responseId);
                if (cb != null) {
                    cb.onCallBack(asString(m.opt("responseData")));
                }
                return;
            }
            String callbackId = m.optString("callbackId", "");
            dispatchFromPage(m.optString("handlerName"), asString(m.opt("data")), data -> {
                if (!callbackId.isEmpty()) {
                    JSONObject r = new JSONObject();
                    try {
                        r.put("responseId", callbackId);
                        r.put("responseData", data);
                    } catch (JSONException ignored) {
                    }
                    main.post(() -> dispatchToPage(r));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** What the page's script posts its messages to (called on the JavaBridge thread). */
    public static class Port {
        private final BridgeWebView view;

        Port(BridgeWebView view) {
            this.view = view;
        }

        @JavascriptInterface
        public void postMessage(String json) {
            view.main.post(() -> view.handleMessageFromPage(json));
        }
    }

    private static String asString(Object o) {
        return o == null || o == JSONObject.NULL ? null : o.toString();
    }

    private void dispatchToPage(JSONObject m) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toString()) + ");", null);
    }
}
