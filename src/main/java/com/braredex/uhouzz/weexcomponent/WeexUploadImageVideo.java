/*
 * Weex component wrapping an UploadImageVideo grid. Page properties are forwarded to the grid or
 * its adapter, and the adapter's upload callback becomes a page event.
 */
package com.braredex.uhouzz.weexcomponent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.uhouzz.model.bean.UploadImageVideoBean;
import com.braredex.uhouzz.views.UploadImageVideo;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

/**
 * 功能描述：图片/视频上传网格，点“添加”时向页面发 uploadClicked，每传完一个发 uploaded（EvaluateFileBean 的字段）
 */
public class WeexUploadImageVideo extends WXComponent<UploadImageVideo> {

    public WeexUploadImageVideo(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * JSON 对象，解析为 {@link UploadImageVideoBean}
     */
    @WXComponentProp(name = "uploadConfig")
    public void setUploadConfig(String uploadConfig) {
        // Passes the raw JSON string to the adapter, which does the parsing; relies on the host
        // view built in initComponentHostView.
        getHostView().adapter.setUploadConfig(uploadConfig);
    }

    /**
     * 选图、拍照页回传时用的 tagIndex
     */
    @WXComponentProp(name = "tagIndex")
    public void setTagIndex(String tagIndex) {
        // Stored as the view's tag, replacing any earlier tag object.
        getHostView().setTag(tagIndex);
    }

    @Override
    protected UploadImageVideo initComponentHostView(@NonNull Context context) {
        UploadImageVideo grid = new UploadImageVideo(context);
        grid.adapter.setWxComponent(this);
        // JSON.toJSON turns the result bean into a JSONObject keyed by its fields; the cast
        // assumes a bean, not a collection.
        grid.adapter.setUploadListener(result -> fireEvent("uploaded", (JSONObject) JSON.toJSON(result)));
        return grid;
    }
}
