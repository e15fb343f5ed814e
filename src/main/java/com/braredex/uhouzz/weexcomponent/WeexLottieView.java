/*
 * Weex component that shows a Lottie animation by embedding a Flutter page. The constructor reads
 * the name and loop attributes. Creating the host view starts a Flutter engine on a route built
 * from them and adds a transparent FlutterFragment into a FrameLayout with a fresh id. destroy
 * removes that fragment by its tag, destroys the engine and drops it from FlutterEngineCache.
 * engineId links the two steps and is set only when the context is a FragmentActivity.
 */
package com.braredex.uhouzz.weexcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.flutter.EngineFactory;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

/**
 * 功能描述：通过 Flutter 页面播放 Lottie 动画的 Weex 组件
 */
public class WeexLottieView extends WXComponent<FrameLayout> {

    /**
     * Static counter shared by all instances; each host view takes the next value as its id, which
     * also forms the fragment tag.
     */
    private static int sContainerId = R.font.opensans_bold;
    private String lottieName = "uhomesAI-bot";
    private boolean loop = true;
    private String engineId;

    public WeexLottieView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        if (basicComponentData.getAttrs() != null) {
            Object name = basicComponentData.getAttrs().get("name");
            if (name != null) {
                lottieName = name.toString();
            }
            Object loop = basicComponentData.getAttrs().get("loop");
            if (loop != null) {
                // Any value other than the text "false" turns looping on, so "0" still loops.
                this.loop = !"false".equals(loop.toString());
            }
        }
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        FrameLayout frameLayout = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Returning false reports every touch as unhandled and keeps it from the Flutter
                // view, so the animation only displays.
                return false;
            }
        };
        int containerId = ++sContainerId;
        frameLayout.setId(containerId);
        // For name "spin" with loop off, the route is "/lottie?name=spin&loop=false".
        String url = "/lottie?name=" + lottieName + "&loop=" + (loop ? "true" : "false");
        if (context instanceof FragmentActivity) {
            // The fragment can be added only in a FragmentActivity. Elsewhere the frame stays
            // empty and engineId stays null.
            kotlin.Pair<FlutterEngine, String> engineAndId = EngineFactory.INSTANCE.createEngine(context, url, "uhomesApp", true);
            engineId = engineAndId.getSecond();
            // withCachedEngine looks the engine up in FlutterEngineCache by engineId. Texture
            // rendering with transparency lets the animation show over Weex content.
            FlutterFragment flutterFragment =
                    FlutterFragment.withCachedEngine(engineId)
                            .renderMode(RenderMode.texture)
                            .transparencyMode(TransparencyMode.transparent)
                            .build();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(containerId, flutterFragment, "lottie_" + containerId).commit();
        }

        return frameLayout;
    }

    @Override
    public void destroy() {
        FrameLayout host = getHostView();
        super.destroy();
        if (engineId != null) {
            // The Flutter fragment added for this view leaves the activity with it.
            FragmentManager manager = ((FragmentActivity) host.getContext()).getSupportFragmentManager();
            // This tag matches the one built in initComponentHostView from the same view id.
            Fragment fragment = manager.findFragmentByTag("lottie_" + host.getId());
            if (fragment != null) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            FlutterEngine engine = FlutterEngineCache.getInstance().get(engineId);
            if (engine != null) {
                // 杀死 flutter
                engine.destroy();
                FlutterEngineCache.getInstance().remove(engineId);
            }
            // Clearing engineId makes a second destroy skip this cleanup.
            engineId = null;
        }
    }

}
