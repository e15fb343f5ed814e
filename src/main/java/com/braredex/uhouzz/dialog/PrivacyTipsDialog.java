/*
 * Shows a privacy dialog as a full activity with two layouts. One asks for consent, either on
 * first run or as a policy-update notice. The other is a browse-mode notice shown after the user
 * declines. initData reads the intent extras, and initView picks the layout from
 * showDisagreeState. onClick flips that flag and calls initView again to redraw in place. The
 * outcome goes to a static callback, which must be set before launch and is cleared in onDestroy.
 * Accepting also posts an agreement record through submitAgreement, and buildLinkText turns
 * template strings into clickable or bold spans from PrivacyRichBean content/url pairs.
 */
package com.braredex.uhouzz.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.braredex.uhouzz.AppConstants;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.CheckPhoneBindingResult;
import com.braredex.uhouzz.model.bean.PrivacyRichBean;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.utils.ActivityUtils;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 用户隐私弹框
 */
public class PrivacyTipsDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Receives true when the user accepts and false when they choose browse mode. When it is null,
     * confirm clicks do nothing beyond the early return.
     */
    private static AppBootstrap.BooleanCallback resultCallback;
    /**
     * Nullable because getLayoudId binds one of two layouts. showConsentLayout null-checks these
     * views before touching them.
     */
    @BindView(R.id.iv_back)
    @Nullable
    ImageView ivBack;
    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.tv_sub_title)
    @Nullable
    TextView tvSubTitle;
    @BindView(R.id.textview_protocol1)
    @Nullable
    TextView tvBottomTip1;
    @BindView(R.id.view_height)
    @Nullable
    View viewHeight;
    @BindView(R.id.tv_content)
    @Nullable
    TextView tvContent;
    @BindView(R.id.tv_bottom_tips)
    @Nullable
    TextView tv_bottomTips;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;//确认按钮
    //同意隐私政策
    @BindView(R.id.checkbox1)
    @Nullable
    CheckBox tvCheck1;
    private boolean onlyShowPrivacy = false;
    /**
     * Read from the "showFirstPrivacy" extra only when an "onlyShowPrivacy" extra is also present.
     * onClick uses it to decide whether cancelling the update notice relaunches SplashActivity.
     */
    private boolean showFirstPrivacy = false;
    private Context context;
    /**
     * True switches initView to showPrivacyLayout. A consent-mode cancel sets it and the back icon
     * clears it.
     */
    boolean showDisagreeState=false;//是否处于拒绝后的浏览模式提示
    @BindView(R.id.ll_check2)
    @Nullable
    LinearLayout llCheck2;

    public static void setResultCallback(AppBootstrap.BooleanCallback resultCallback) {
        PrivacyTipsDialog.resultCallback = resultCallback;
    }

    /**
     * Red once the checkbox is ticked and gray otherwise, matching the rule that first-run confirm
     * only acts when it is checked.
     */
    private void updateConfirmColor() {
        tvConfirm.setBackgroundColor(getResources().getColor(tvCheck1.isChecked()?R.color.uz_txt_red:R.color.uz_gray));
    }

    /**
     * True when privacy has not been accepted yet or the caller forces it with the
     * "showFirstPrivacy" extra. It selects the layout, the consent text and whether the checkbox
     * is required.
     */
    public boolean isShowFirstPrivacy(){
        if (!AppBootstrap.isPrivacyAccepted() || getIntent().getBooleanExtra("showFirstPrivacy", false)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 构造富文本
     *
     * @param templateStr      template
     * @param privacyRichBeans content values
     * @return SpannableStringBuilder
     */
    public SpannableStringBuilder buildLinkText(String templateStr, List<PrivacyRichBean> privacyRichBeans) {
        // Each non-empty bean content is compiled as a regex and searched in templateStr, and only
        // its first match gets a span. For template "Read 《Policy》" and content "《Policy》", the
        // span covers characters 5 to 13. Content that never occurs adds no span.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(templateStr);
        for (int i = 0; i < privacyRichBeans.size(); i++) {
            if (!StringUtils2.isEmpty(privacyRichBeans.get(i).content)) {
                Pattern p = Pattern.compile(privacyRichBeans.get(i).content);
                Matcher matcher = p.matcher(templateStr);
                if (matcher.find()) {
                    int startIndex = matcher.start();
                    int endIndex = matcher.end();
                    PrivacyRichBean bean = privacyRichBeans.get(i);
                    // A bean without a url still gets a span, but clicking it does nothing. It
                    // draws in the title color with fake bold, which is how plain emphasis such as
                    // the permissions phrase is rendered.
                    stringBuilder.setSpan(new ClickableSpan() {
                                              @Override
                                              public void onClick(@NonNull View widget) {
                                                  if (!StringUtils2.isEmpty(bean.url)) {
                                                      Log.v("uhouzz", "匹配到的富文本:" + bean.url);
                                                      Intent browserIntent = new Intent();
                                                      browserIntent.setAction(Intent.ACTION_VIEW);
                                                      browserIntent.setData(Uri.parse(bean.url));
                                                      // Opens the url with ACTION_VIEW through the hosting
                                                      // activity, so any installed handler such as a
                                                      // browser may show it.
                                                      PrivacyTipsDialog.this.mActivity.startActivity(browserIntent);
                                                  }
                                              }

                                              @Override
                                              public void updateDrawState(@NonNull TextPaint ds) {
                                                  super.updateDrawState(ds);
                                                  ds.setColor(PrivacyTipsDialog.this.mActivity.getResources().getColor(StringUtils2.isEmpty(bean.url) ? R.color.uz_title : R.color.uz_btn_blue));
                                                  if (StringUtils2.isEmpty(bean.url)) {
                                                      ds.setFakeBoldText(true);
                                                  }
                                              }
                                          }
                            , startIndex, endIndex
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return stringBuilder;
    }

    /**
     * 拒绝后的浏览模式提示布局
     */
    public void showPrivacyLayout() {
        // Browse-mode notice: shows the spacer and back icon and hides the checkbox row and
        // subtitle. Confirm becomes a red "continue browsing" button and cancel becomes "stop
        // use". Both text blocks link the privacy-policy phrase.
        viewHeight.setVisibility(View.VISIBLE);
        llCheck2.setVisibility(View.GONE);
        tvSubTitle.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.str_live_permission_warning));
        tvConfirm.setText(getString(R.string.str_tv_jump_borwsing));
        tvConfirm.setBackgroundColor(getResources().getColor(R.color.uz_txt_red));
        tvCancel.setText(getResources().getString(R.string.str_stop_use));
        List<PrivacyRichBean> list = new ArrayList<>();
        PrivacyRichBean privacyRichBean = new PrivacyRichBean();
        privacyRichBean.content = getString(R.string.app_privacy);
        // With separate URLs enabled, the main app and the other app get their own policy page.
        // Otherwise one combined agreement URL is used.
        if (AppConstants.useSeparateAgreementUrls) {
            privacyRichBean.url = AppConstants.isMainApp ? AppConstants.privacyPolicyUrlMain : AppConstants.privacyPolicyUrlOther;
        } else {
            privacyRichBean.url = AppConstants.combinedAgreementUrl;
        }
        list.add(privacyRichBean);

        List<PrivacyRichBean> list1 = new ArrayList<>();
        PrivacyRichBean privacyRichBean1 = new PrivacyRichBean();
        privacyRichBean1.content = getString(R.string.app_privacy);
        if (AppConstants.useSeparateAgreementUrls) {
            privacyRichBean1.url = AppConstants.isMainApp ? AppConstants.privacyPolicyUrlMain : AppConstants.privacyPolicyUrlOther;
        } else {
            privacyRichBean1.url = AppConstants.combinedAgreementUrl;
        }
        list1.add(privacyRichBean1);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(buildLinkText(getString(R.string.privacy_browse_mode), list));
        tv_bottomTips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_bottomTips.setText(buildLinkText(getString(R.string.privacy_browse_mode1), list1));
    }

    /**
     * 同意隐私政策布局
     */
    public void showConsentLayout() {
        // Each view is checked before use because the bound layout varies with isShowFirstPrivacy.
        if(ivBack!=null)
        ivBack.setVisibility(View.GONE);
        if(viewHeight!=null)
        viewHeight.setVisibility(View.GONE);
        if(llCheck2!=null)
        llCheck2.setVisibility(View.VISIBLE);
        if(tvSubTitle!=null)
        tvSubTitle.setVisibility(View.VISIBLE);
        if(tvConfirm!=null)
        tvConfirm.setText(getString(R.string.str_agree));
        if(tvTitle!=null)
        tvTitle.setText(getString(R.string.str_consent));
        if(tvCancel!=null)
            tvCancel.setText(getString(R.string.disagree));
        if(tvConfirm!=null)
        tvConfirm.setBackgroundColor(getResources().getColor(R.color.uz_gray));
        // Starts unchecked, so in the first-run case confirm stays gray and inert until the user
        // ticks the box.
        if(tvCheck1!=null)
        tvCheck1.setChecked(false);
        List<PrivacyRichBean> list = new ArrayList<>();
        PrivacyRichBean privacyRichBean = new PrivacyRichBean();

        PrivacyRichBean privacyRichBean1 = new PrivacyRichBean();
        privacyRichBean.content = getString(R.string.app_privacy);
        //隐私政策
        if (AppConstants.useSeparateAgreementUrls) {
            privacyRichBean.url = AppConstants.isMainApp ? AppConstants.privacyPolicyUrlMain : AppConstants.privacyPolicyUrlOther;
            privacyRichBean1.url = AppConstants.isMainApp ? AppConstants.userProtocolUrlMain : AppConstants.userProtocolUrlOther;
        } else {
            // Without separate URLs, the privacy and user-protocol links both point to the
            // combined agreement page.
            privacyRichBean1.url = privacyRichBean.url =AppConstants.combinedAgreementUrl;
        }

        privacyRichBean1.content = getString(R.string.app_user_protocol);
        //用户协议
        list.add(privacyRichBean);
        list.add(privacyRichBean1);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // First-run branch. It adds a url-less bold permissions bean and a third-party list link
        // tagged with the language. It sets a welcome subtitle per app and fills the bottom tip
        // with both agreement links, then returns before the update-notice code.
        if (isShowFirstPrivacy()) {
            PrivacyRichBean bean = new PrivacyRichBean();
            bean.content = getString(R.string.str_bold_permissions);
            list.add(bean);
            //加粗权限
            PrivacyRichBean bean2 = new PrivacyRichBean();
            bean2.content = getString(R.string.str_third_party);
            //第三方
            bean2.url = appendLangParam(AppConstants.thirdPartyListUrl);
            list.add(bean2);
            if (AppConstants.isMainApp) {
                tvSubTitle.setText(getString(R.string.welcome_app));
            } else {
                tvSubTitle.setText(getString(R.string.welcome_app_ulife));
            }
            tvContent.setText(buildLinkText(getString(R.string.str_privacy_tips_desc5), list));

            tvTitle.setText(R.string.str_consent);
            List<PrivacyRichBean> listTip = new ArrayList<>();
            listTip.add(privacyRichBean1);
            listTip.add(privacyRichBean);
            tvBottomTip1.setText(buildLinkText(getString(R.string.str_outbound1),listTip));
            tvBottomTip1.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        //隐私政策更新
        tvConfirm.setBackgroundColor(getResources().getColor(R.color.uz_txt_red));
        tvSubTitle.setText(R.string.str_privacy_update);
        tvContent.setText(buildLinkText(getString(R.string.str_privacy_update_desc), list));
    }

    @Override
    protected int getLayoudId() {
        // The layout is fixed when the activity is created. The consent layout's views are the
        // ones showConsentLayout null-checks.
        return isShowFirstPrivacy()?R.layout.dialog_privacytips:R.layout.dialog_update_privacy;
    }

    @Override
    public String getTitleString() {
        return "";
    }

    @Override
    public void firstRequest(int loadType) {

    }

    @Override
    public void initData() {
        Intent mIntent = getIntent();

        if (mIntent.hasExtra("onlyShowPrivacy")) {
            onlyShowPrivacy = mIntent.getBooleanExtra("onlyShowPrivacy", false);
            showFirstPrivacy = getIntent().getBooleanExtra("showFirstPrivacy", false);
        }

        // Sets a global flag that the dialog has been shown, on every creation whatever extras
        // arrived.
        AppConstants.privacyDialogShown = true;
    }

    @Override
    public void initView() {
        if(showDisagreeState){
            showPrivacyLayout();
        }else {
            showConsentLayout();
        }
    }
    /**
     * A URL without "?" gets "?lang=" plus the current language, and one that already has a query
     * gets "&lang=" instead.
     */
    public String appendLangParam(String url) {
        String langParam = "lang=" + com.braredex.uhouzz.AppConfig.language;

        if (url.contains("?")) {
            return url + "&" + langParam;
        } else {
            return url + "?" + langParam;
        }
    }

    @Override
    public void onClick(View view) {
        // The back icon is visible only in browse mode and returns to the consent layout.
        if (view == ivBack) {
            showDisagreeState=false;
            initView();
        }
        if (view == tvConfirm) {
            // Consent mode: on first run the checkbox must be ticked. Each path records the
            // agreement before reporting true, and the activity itself is not finished here.
            if(!showDisagreeState){//同意用户和隐私政策，事件分发处理
                if (isShowFirstPrivacy()) {
                    if(tvCheck1.isChecked()) {
                        if (resultCallback != null) {
                            submitAgreement();
                            resultCallback.onResult(true);
                        }
                    }
                } else {
                    if (resultCallback != null) {
                        submitAgreement();
                        resultCallback.onResult(true);
                    }
                }
                return;
            }
            // Browse mode: confirm means "continue browsing without consent", so it reports false
            // and closes the dialog.
            if (resultCallback != null) {
                resultCallback.onResult(false);
                finish();
            }
        }
        if (view == tvCancel) {
            // Stopping use from browse mode closes every activity in the task and ends the
            // process.
            if(showDisagreeState){
                finishAffinity();
                System.exit(0);
            }else {
                // On a plain update notice, cancel relaunches SplashActivity with extras asking
                // for the first-run consent view. Otherwise it switches this screen to browse
                // mode.
                if( AppBootstrap.isPrivacyAccepted()&&!showFirstPrivacy){
                Intent intent = new Intent(mActivity, SplashActivity.class);
                intent.putExtra("onlyShowPrivacy", true);
                intent.putExtra("showFirstPrivacy", true);
                intent.putExtra("from_home_privacy_guide", false);
                mActivity.startActivity(intent);
            }else {
                    showDisagreeState=true;
                initView();
                }
            }
        }
        if(view ==tvCheck1){
            updateConfirmColor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityUtils.beforeCreate(this);
        super.onCreate(savedInstanceState);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        if(ivBack!=null)
        ivBack.setOnClickListener(this);
        // Only the first-run layout needs the checkbox click listener, which recolors confirm.
        if (isShowFirstPrivacy()) {
            if(tvCheck1!=null)
            tvCheck1.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static callback so it does not outlive this instance, and the next launch must
        // set it again.
        resultCallback=null;
    }

    /**
     * Back is swallowed so the user has to pick one of the buttons.
     */
    @Override
    public void onBackPressed() {
    }

    //上传用户阅读隐私政策
    public void submitAgreement() {
        // Sends biz_code on an io thread and observes on the main thread. Only the returned
        // error_code is logged, and failures go to ApiErrorListener. The caller reports acceptance
        // right away without waiting for the response.
        Map<String, String> params = new HashMap<>(10);
        params.put("biz_code", "AGREEMENT_APP_PRIVACY_POLICY");
        RxErrorHandler mErrorHandler = RxErrorHandler
                .builder()
                .with(ZZApplication.getInstance().getApplicationContext())
                .responseErrorListener(new ApiErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        super.handleResponseError(context, t);
                    }
                }).build();
        new ApiClient();
        ApiClient.service.signAgreement(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<CheckPhoneBindingResult>(mErrorHandler) {
                    @Override
                    public void onNext(CheckPhoneBindingResult result) {
                        Log.e("submitAgreement" +
                                "result", result.error_code+"");
                    }
                });
    }
}
