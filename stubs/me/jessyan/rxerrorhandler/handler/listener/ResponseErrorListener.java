// Small working replacement for RxErrorHandler (me.jessyan.rxerrorhandler): where errors of a request go.
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

public interface ResponseErrorListener {
    void handleResponseError(Context context, Throwable t);
}
