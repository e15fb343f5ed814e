/*
 * Weex component whose native view is a MyImageViewGif. The src attribute is passed to the view's
 * setGif, and empty values are ignored so the view keeps what it already shows.
 */
package com.braredex.uhouzz.weexcomponent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.views.MyImageViewGif;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

/**
 * 功能描述：GIF 图片组件
 */
public class WeexImageViewGif extends WXComponent<MyImageViewGif> {

    public WeexImageViewGif(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // Values that StringUtils2 treats as empty are skipped rather than clearing the image.
        if (!StringUtils2.isEmpty(src)) {
            getHostView().setGif(src);
        }
    }

    @Override
    protected MyImageViewGif initComponentHostView(@NonNull Context context) {

        return new MyImageViewGif(context);
    }
}
