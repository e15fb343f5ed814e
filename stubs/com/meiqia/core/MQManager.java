// Plain stand-in for the Meiqia chat SDK's client com.meiqia.core.MQManager (SDK not served here). It holds no
// chat server: the device token is kept locally, so registering succeeds, and no agent ever writes, so the
// unread list is always empty.
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.core.callback.OnRegisterDeviceTokenCallback;

import java.util.ArrayList;

public class MQManager {
    private static MQManager instance;
    private String deviceToken;
    private boolean serviceOpen;

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    /** The token the chat service would push offline messages to. */
    public void registerDeviceToken(String token, OnRegisterDeviceTokenCallback callback) {
        deviceToken = token;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void getUnreadMessages(OnGetMessageListCallback callback) {
        if (callback != null) {
            callback.onSuccess(new ArrayList<MQMessage>());
        }
    }

    /** Reconnects the current client to the chat service. */
    public void openMeiqiaService() {
        // Only sets a flag that nothing here reads, whereas the SDK's client reconnects to the
        // chat service.
        serviceOpen = true;
    }
}
