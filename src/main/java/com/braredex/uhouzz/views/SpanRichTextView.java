/*
 * Builds clickable text for a Weex link-text component. setLinkTextBean supplies the full text and
 * setTarget the phrases to link. Each setter rebuilds the spans through apply, so either order
 * works and the later call sees both values. Every occurrence of each phrase gets a ClickableSpan
 * without underline, and a tap is forwarded to the bound component as a linkClick event carrying
 * the phrase and its url. LinkMovementMethod, set in the constructor, is what lets the spans
 * receive taps.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.braredex.uhouzz.model.bean.LinkTextBean;
import com.braredex.uhouzz.weexcomponent.WeexLinkText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weex 超链接文本 WeexLinkText 的宿主：originalStyle 的 content 是全文，linkText 里每一项的
 * content 在全文中每次出现都成为链接；点击时向组件发 "linkClick" 事件（content、url）。
 */
public class SpanRichTextView extends AppCompatTextView {
    private WeexLinkText component;
    private LinkTextBean linkTextBean;
    private List<LinkTextBean> targets;

    public SpanRichTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setComponent(WeexLinkText component) {
        this.component = component;
    }

    public void setTarget(List<LinkTextBean> targets) {
        this.targets = targets;
        apply();
    }

    public void setLinkTextBean(LinkTextBean linkTextBean) {
        this.linkTextBean = linkTextBean;
        apply();
    }

    private void apply() {
        // A null bean or null content yields empty text, so no phrase can match and the view is
        // cleared.
        String text = linkTextBean != null && linkTextBean.content != null ? linkTextBean.content : "";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (targets != null) {
            for (final LinkTextBean target : targets) {
                // Empty phrases are skipped because an empty search string would match at the same
                // index forever.
                if (target == null || target.content == null || target.content.isEmpty()) {
                    continue;
                }
                // The search resumes after the end of the previous match, so matches never
                // overlap: linking "aa" in "aaa" marks only indices 0 to 2.
                for (int i = text.indexOf(target.content); i >= 0; i = text.indexOf(target.content, i + target.content.length())) {
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            onLinkClick(target);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, i, i + target.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(builder);
    }

    private void onLinkClick(LinkTextBean target) {
        // Without a bound component, taps do nothing.
        if (component == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("content", target.content);
        params.put("url", target.extra != null ? target.extra.url : "");
        component.fireEvent("linkClick", params);
    }
}
