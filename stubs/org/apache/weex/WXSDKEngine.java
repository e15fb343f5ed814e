// Stand-in for the Weex SDK class org.apache.weex.WXSDKEngine (the JS renderer can't run here).
// initialize keeps the Application and adapters; registerModule/registerComponent keep a registry
// (name -> class) that getModuleClass/getComponentClass (stand-in only) read back.
package org.apache.weex;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.appfram.navigator.INavigator;
import org.apache.weex.appfram.storage.IWXStorageAdapter;
import org.apache.weex.common.WXException;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    /**
     * Overwrites the Application and config on every call; Weex ignores initialize once it has run
     * and also starts its JS framework.
     */
    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().config = config;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleClass == null) {
            return false;
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || clazz == null) {
            return false;
        }
        components.put(type, clazz);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return components.get(type);
    }

    public static IWXStorageAdapter getIWXStorageAdapter() {
        return WXSDKManager.getInstance().getIWXStorageAdapter();
    }

    /** The app sets no nav-bar setter, so Weex has none. */
    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return null;
    }

    /** The app sets no navigator, so Weex has none. */
    public static INavigator getNavigator() {
        return null;
    }
}
