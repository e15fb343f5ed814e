// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.PhoneNumberAuthHelper (SDK not
// served here). Sign-in stays refused: there is no carrier network, so the environment check fails, the login
// page never opens and no token is ever issued; token and pre-login requests end in onTokenFailed.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    /** Result code "no SIM card detected", sent as a TokenRet in JSON. */
    public static final String CODE_NO_SIM = "600007";
    private static final String FAILED_RET = "{\"code\":\"" + CODE_NO_SIM + "\",\"msg\":\"no SIM card detected\"}";

    private static PhoneNumberAuthHelper instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here, whereas the SDK keeps this secret to authenticate the app, so a wrong
     * secret goes unnoticed.
     */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    /** The custom layouts the login page would show, in the order they were added. */
    public final java.util.List<AuthRegisterXmlConfig> xmlConfigs = new java.util.ArrayList<>();

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    /**
     * Ignored, as the login page whose controls this listener reports on never opens here.
     */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /** Whether this device can take a one-key login: never here. */
    public boolean checkEnvAvailable() {
        return false;
    }

    /** The carrier of the SIM in use; null when there is none. */
    public String getCurrentCarrierName() {
        return null;
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        // The timeout is ignored: the failure is posted at once, with a null vendor.
        mainHandler.post(() -> preLoginListener.onTokenFailed(null, FAILED_RET));
    }

    public void getLoginToken(Context context, int timeout) {
        mainHandler.post(() -> {
            TokenResultListener l = listener;
            if (l != null) {
                l.onTokenFailed(FAILED_RET);
            }
        });
    }

    /** Closes the login page; it is never open here. */
    public void quitLoginPage() {
    }
}
