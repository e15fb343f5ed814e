// Small working replacement for the JsBridge library (com.github.lzyzsd.jsbridge): a handler the page can call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
