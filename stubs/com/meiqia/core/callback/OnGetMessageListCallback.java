// Plain stand-in for the Meiqia chat SDK's com.meiqia.core.callback.OnGetMessageListCallback (SDK not served
// here).
package com.meiqia.core.callback;

import com.meiqia.core.bean.MQMessage;

import java.util.List;

public interface OnGetMessageListCallback extends OnFailureCallBack {
    void onSuccess(List<MQMessage> messages);
}
