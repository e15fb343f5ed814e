/*
 * Shows a non-cancellable dialog with a privacy-update notice and confirm/cancel buttons. It
 * reports the chosen button to an ActionListener and then dismisses. onCreate inflates and binds
 * the views and builds the link list, which holds a single privacy-policy entry. setContentText
 * styles every match of each link in the text and opens its URL in SimpleWebviewActivity. Because
 * views and links exist only after onCreate, which Dialog runs on the first show(), the setters
 * must be called after showing.
 */
package com.braredex.uhouzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braredex.uhouzz.AppConstants;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.SimpleWebviewActivity;
import com.braredex.uhouzz.model.bean.LinkTextBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePrivacyTipsDialog extends Dialog implements View.OnClickListener {
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_content)
    TextView tvContent;
    ActionListener listener;
    private List<LinkTextBean> links;
    private Context context;

    public UpdatePrivacyTipsDialog(Context context, ActionListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Needs the view bound in onCreate, so call it only after show().
     */
    public void setCancelText(String text) {
        tvCancel.setText(text);
    }

    public void setConfirmText(String text) {
        tvConfirm.setText(text);
    }

    /**
     * Links are drawn in the red text color, and a click opens the link's URL in the in-app web
     * view with an empty title.
     */
    public void setContentText(String text) {
        applyLinks(tvContent, text, context.getResources().getColor(R.color.uz_txt_red),
                new LinkClickListener() {
                    @Override
                    public void onLinkClick(LinkTextBean linkTextBean) {
                        Intent in = new Intent(context, SimpleWebviewActivity.class);
                        in.putExtra("url",linkTextBean.extra.url);
                        in.putExtra("title","");
                        context.startActivity(in);
                    }
                });
    }

    /**
     * Each link content is compiled as a regex, and every match in text gets a span. This differs
     * from PrivacyTipsDialog, which marks only the first match.
     */
    public void applyLinks(TextView textView, String text, int color,final LinkClickListener listener) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        for (int i = 0; i < links.size(); i++) {
            Pattern p = Pattern.compile(links.get(i).content);
            Matcher matcher = p.matcher(text);
            while (matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();
                // Copied into a final local so each span reports its own link after the loop
                // variable moves on.
                final int  index =i;
                stringBuilder.setSpan(new ClickableSpan() {
                                          @Override
                                          public void onClick(@NonNull View widget) {
                                              listener.onLinkClick(links.get(index));
                                          }

                                          @Override
                                          public void updateDrawState(@NonNull TextPaint ds) {
                                              super.updateDrawState(ds);
                                              ds.setUnderlineText(false);
                                              ds.setColor(color);
                                              // Links are bold and have no underline, with color
                                              // supplied by the caller.
                                              ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                          }
                                      }
                        , startIndex, endIndex
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(stringBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Either button notifies the listener first and then dismisses the dialog.
        if (v == tvConfirm) {
            listener.confirm();
            dismiss();
        } else if (v == tvCancel) {
            listener.cancel();
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_privacytips);
        ButterKnife.bind(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // Back presses and outside taps cannot close it, so the only ways out are the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Built here rather than in the constructor, so applyLinks must not run before onCreate.
        links = new ArrayList<>();
        LinkTextBean bean = new LinkTextBean();
        bean.content = "《隐私政策》";
        LinkTextBean.Extra extra =new LinkTextBean.Extra();
        extra.url = AppConstants.isMainApp ? AppConstants.privacyPolicyUrlMain : AppConstants.privacyPolicyUrlOther;
        bean.extra = extra;
        links.add(bean);
    }

    public interface ActionListener {
        void confirm();

        void cancel();
    }

    public interface LinkClickListener{
        void onLinkClick(LinkTextBean bean);
    }
}
