/*
 * Drives the two privacy dialogs. PrivacyTipsDialog is an activity that reports the user's choice
 * through a static result callback. UpdatePrivacyTipsDialog is a plain dialog that reports to an
 * ActionListener. Tests click its views, fire the clickable spans in its text to check which
 * policy page opens, and read back the recorded results and the started intents.
 */
package com.braredex.uhouzz.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.braredex.uhouzz.AppConstants;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.SimpleWebviewActivity;
import com.braredex.uhouzz.utils.AppBootstrap;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogsTest {
    /**
     * One entry per reported choice; a new test instance starts with an empty list.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void forgetConsent() {
        // blankj's SPUtils keeps its SharedPreferences across Robolectric's tests
        SPUtils.getInstance().clear();
    }

    private PrivacyTipsDialog open() {
        // The callback is static, so it is set before the activity is built to catch this dialog's
        // result.
        PrivacyTipsDialog.setResultCallback(results::add);
        return Robolectric.buildActivity(PrivacyTipsDialog.class).setup().get();
    }

    private static String linkUrl(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        // The span is taken at the first character of the link text and clicked. Links open either
        // with the URL as intent data or with a "url" extra, so both are read.
        int at = text.toString().indexOf(linkText);
        ClickableSpan span = text.getSpans(at, at + 1, ClickableSpan.class)[0];
        Activity host = (Activity) view.getContext();
        span.onClick(view);
        Intent opened = shadowOf(host).getNextStartedActivity();
        return opened.getData() != null ? opened.getData().toString() : opened.getStringExtra("url");
    }

    @Test
    public void firstRunAgreesOnlyWithTheBoxTickedAndLinksOpenTheirPolicies() {
        PrivacyTipsDialog dialog = open();
        // Confirming before the box is ticked reports nothing.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(results.isEmpty());
        TextView content = dialog.findViewById(R.id.tv_content);
        assertEquals(AppConstants.privacyPolicyUrlMain, linkUrl(content, dialog.getString(R.string.app_privacy)));
        assertEquals(AppConstants.userProtocolUrlMain, linkUrl(content, dialog.getString(R.string.app_user_protocol)));
        dialog.findViewById(R.id.checkbox1).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Ticking the box, then confirming, reports true exactly once.
        assertEquals(List.of(true), results);
    }

    @Test
    public void disagreeLeadsToTheBrowseModePromptWhichReportsFalse() {
        PrivacyTipsDialog dialog = open();
        // Disagreeing switches the same dialog to the browse-mode prompt; the back button returns
        // it to the consent title.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(dialog.getString(R.string.str_live_permission_warning), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(dialog.getString(R.string.str_tv_jump_borwsing), ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
        dialog.findViewById(R.id.iv_back).performClick();
        assertEquals(dialog.getString(R.string.str_consent), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Disagreeing again, then confirming browse mode, reports false and finishes the dialog.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(List.of(false), results);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void afterConsentItShowsTheUpdateNoticeAndDisagreeAsksAgainFromTheSplash() {
        // Once consent is stored, the dialog opens with the update subtitle.
        AppBootstrap.setPrivacyAccepted(true);
        PrivacyTipsDialog dialog = open();
        assertEquals(dialog.getString(R.string.str_privacy_update), ((TextView) dialog.findViewById(R.id.tv_sub_title)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(List.of(true), results);
        // Disagreeing on the update notice restarts with both onlyShowPrivacy and showFirstPrivacy
        // set.
        dialog.findViewById(R.id.tv_cancel).performClick();
        Intent again = shadowOf(dialog).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("onlyShowPrivacy", false));
        assertTrue(again.getBooleanExtra("showFirstPrivacy", false));
    }

    @Test
    public void updateDialogButtonsCloseItAndItsPrivacyLinkOpensThePrivacyPolicy() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        List<String> actions = new ArrayList<>();
        UpdatePrivacyTipsDialog dialog = new UpdatePrivacyTipsDialog(host.get(), new UpdatePrivacyTipsDialog.ActionListener() {
            public void confirm() {
                actions.add("confirm");
            }

            public void cancel() {
                actions.add("cancel");
            }
        });
        dialog.show();
        // Set after show, so the dialog's views exist when its text is set. The only clickable
        // span in this text opens the privacy policy in SimpleWebviewActivity.
        dialog.setContentText("请阅读《隐私政策》");
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppConstants.privacyPolicyUrlMain, opened.getStringExtra("url"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm"), actions);
        // Confirming only dismisses and reports to the listener; nothing else is started.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }
}
