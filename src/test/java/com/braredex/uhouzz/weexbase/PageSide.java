/*
 * Static helpers that every Weex test uses to act as a page. startApp resets stored preferences
 * and the bridge's record of delivered callbacks, runs bootstrap with consent, and opens
 * MainActivity from the intent the splash screen started. follow turns the latest started intent
 * into a running Activity. module, callback and answers let a test call a module method as a page
 * would and then read what was sent back through WXBridgeManager.delivered. component and setProp
 * build a registered component and apply its attributes through its annotated setters.
 */
package com.braredex.uhouzz.weexbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.utils.AppBootstrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.SimpleJSCallback;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the page's side of Weex for tests: the app started as after consent, pages opened as the app
 * opens them, and the registered modules and components used as a page uses them.
 */
public final class PageSide {
    private PageSide() {
    }

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Consent stored (initApp as the start then runs it), then the launcher opens the main screen. */
    public static MainActivity startApp() {
        SPUtils.getInstance().clear();
        // Clears the callback deliveries so that answers() never matches an id from an earlier
        // test.
        WXBridgeManager.getInstance().delivered.clear();
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash screen started, so it gets whatever
        // extras the launch adds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    /** Starts the Activity an app call asked for from `from`, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Each call takes one started intent off the shadow's record, so calls in a row walk back
        // through the starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** The root view Weex rendered into a page Activity. */
    public static ViewGroup weexRoot(Activity page) {
        ViewGroup all = page.findViewById(R.id.allView);
        // The Weex view is taken to be the last child of allView, after the views the page's
        // layout already holds.
        return (ViewGroup) all.getChildAt(all.getChildCount() - 1);
    }

    /** A module as Weex makes it for a page's call: a new instance of the registered class. */
    @SuppressWarnings("unchecked")
    public static <T extends WXModule> T module(String name, WXSDKInstance page) throws Exception {
        // Each call builds a new instance through the no-argument constructor, so modules share no
        // state between calls.
        T module = (T) WXSDKEngine.getModuleClass(name).getDeclaredConstructor().newInstance();
        // Binding the instance makes the module's calls act on this page.
        module.mWXSDKInstance = page;
        return module;
    }

    /** A callback id of the page; its answers are read with answers(). */
    public static JSCallback callback(WXSDKInstance page, String id) {
        // The id is matched against the second element of each delivered entry in answers().
        return new SimpleJSCallback(page.getInstanceId(), id);
    }

    public static List<Object> answers(String id) {
        List<Object> out = new ArrayList<>();
        // The list is locked while it is read, and each entry keeps the callback id at index 1 and
        // the data at index 2.
        synchronized (WXBridgeManager.getInstance().delivered) {
            for (Object[] d : WXBridgeManager.getInstance().delivered) {
                if (id.equals(d[1])) {
                    out.add(d[2]);
                }
            }
        }
        return out;
    }

    /** A page's tag: the registered component built with the attrs, its view added, the attrs set as props. */
    @SuppressWarnings("unchecked")
    public static <T extends WXComponent<?>> T component(String tag, WXSDKInstance page, ViewGroup parent, Map<String, Object> attrs) throws Exception {
        // nanoTime makes each component's ref unique, and "_root" is given as its parent ref.
        BasicComponentData data = new BasicComponentData(tag + System.nanoTime(), tag, "_root");
        data.addAttr(attrs);
        T component = (T) WXSDKEngine.getComponentClass(tag)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(page, null, data);
        // The view must exist before it is added and before any prop setter touches it.
        component.createView();
        parent.addView(component.getHostView());
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            setProp(component, attr.getKey(), attr.getValue());
        }
        return component;
    }

    public static void setProp(WXComponent<?> component, String name, Object value) throws Exception {
        // Every public method annotated with the matching prop name is called with the value as
        // given. If no method matches, nothing happens, and the value must fit the parameter type
        // or invoke throws.
        for (Method method : component.getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(component, value);
            }
        }
    }
}
