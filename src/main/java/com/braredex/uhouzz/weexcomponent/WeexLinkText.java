/*
 * Weex text component backed by SpanRichTextView. Gson parses linkText as a JSON array of
 * LinkTextBean entries and originalStyle as a single LinkTextBean, and each result is handed to
 * the view. The view is also given this component when it is created.
 */
package com.braredex.uhouzz.weexcomponent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.uhouzz.model.bean.LinkTextBean;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.views.SpanRichTextView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

/**
 * 功能描述：超链接文本
 */
public class WeexLinkText extends WXComponent<SpanRichTextView> {

    public WeexLinkText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * JSON 数组，元素为 {@link LinkTextBean}
     */
    @WXComponentProp(name = "linkText")
    public void setLinkText(String linkText) {
        // Empty input is skipped; malformed JSON makes Gson throw.
        if (!StringUtils2.isEmpty(linkText)) {
            // TypeToken keeps the generic element type so Gson builds LinkTextBean objects rather
            // than maps.
            Type type = new TypeToken<List<LinkTextBean>>() {
            }.getType();
            List<LinkTextBean> list = new Gson().fromJson(linkText, type);
            getHostView().setTarget(list);
        }
    }

    /**
     * JSON 对象，解析为 {@link LinkTextBean}
     */
    @WXComponentProp(name = "originalStyle")
    public void setOriginalStyle(String originalStyle) {
        if (!StringUtils2.isEmpty(originalStyle)) {
            LinkTextBean linkTextBean = new Gson().fromJson(originalStyle, LinkTextBean.class);
            getHostView().setLinkTextBean(linkTextBean);
        } else {
            // An empty style only logs and does not touch the view.
            LogUtils.v("originalStyle为空");
        }
    }

    @Override
    protected SpanRichTextView initComponentHostView(@NonNull Context context) {
        SpanRichTextView srtv = new SpanRichTextView(context);
        // The view holds this component so it can refer back to it.
        srtv.setComponent(this);
        return srtv;
    }


}
