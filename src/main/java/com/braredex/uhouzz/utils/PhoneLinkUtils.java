/*
 * Finds phone-number-like runs in text with a regex and attaches a clickable span to each match.
 * Tapping a span opens a two-item dialog. Choosing the first item opens the dialer with the number
 * when the SIM is ready, and choosing the second copies the number to the clipboard and shows a
 * toast.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.dialog.MultiChoiceDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话链接工具类
 */
public class PhoneLinkUtils {

    /**
     * Matches an optional 1–4 digit prefix with a hyphen, then seven or more digits, each of which
     * may be followed by up to two whitespace characters. Example: "123 4567" matches, and
     * trailing spaces after the last digit are greedily included.
     */
    private static final String PHONE_REGEX = "(\\d{1,4}-)?(\\d\\s{0,2}){7,}";

    /**
     * 复制到剪切板
     *
     * @param phone   要复制的号码，同时作为标签
     * @param context 上下文
     */
    static void copyToClipboard(String phone, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The phone text is used both as the clip label and as the copied content.
        ClipData clipData = ClipData.newPlainText(phone, phone);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Matching runs on a string copy, and the spans are set on the given builder, which is changed
     * in place and returned. Text with no match comes back without new spans.
     */
    public static SpannableStringBuilder linkifyPhoneNumbers(final Context context, SpannableStringBuilder spannableStringBuilder) {
        Pattern pattern = Pattern.compile(PHONE_REGEX);
        Matcher phoneMatcher = pattern.matcher(spannableStringBuilder.toString());
        while (phoneMatcher.find()) {
            String phone = phoneMatcher.group();
            // Exclusive flags keep text inserted at either edge from joining the span.
            spannableStringBuilder.setSpan(new PhoneNumberSpan(context, phone), phoneMatcher.start(), phoneMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    static class PhoneNumberSpan extends ClickableSpan {

        final Context context;
        final String phoneNumber;

        PhoneNumberSpan(Context context, String phoneNumber) {
            this.context = context;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(View view) {
            String[] itemStrings = {
                    context.getString(R.string.chatmessage_call_phone_str),
                    context.getString(R.string.copy),
            };
            // context must be an Activity, or this cast throws.
            MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog((Activity) context, itemStrings, new DialogChoiceListener(this));
            multiChoiceDialog.show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.uz_blue_color));
            ds.setUnderlineText(true);
        }

        class DialogChoiceListener implements MultiChoiceDialog.OnChoiceSelectedListener {

            final PhoneNumberSpan span;

            DialogChoiceListener(PhoneNumberSpan span) {
                this.span = span;
            }

            @Override
            public void onChoiceSelected(int index) {
                // Index 0 dials, index 1 copies, and any other index does nothing.
                switch (index) {
                    case 0:
                        try {
                            TelephonyManager tm = (TelephonyManager) span.context.getSystemService(Context.TELEPHONY_SERVICE);
                            int simState = tm.getSimState();
                            // ACTION_DIAL only opens the dialer with the number filled in, and
                            // only when the SIM is ready. Any exception here is swallowed without
                            // feedback.
                            if (simState == TelephonyManager.SIM_STATE_READY) {
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                // The raw match goes into the URI, including any hyphen and
                                // whitespace.
                                phoneIntent.setData(Uri.parse("tel:" + span.phoneNumber));
                                span.context.startActivity(phoneIntent);
                            } else {
                                // SIM卡未就绪，提示信息
                                ToastUtils.showShort("sim error");
                            }
                        } catch (Exception ignored) {

                        }
                        break;
                    case 1:
                        copyToClipboard(span.phoneNumber, span.context);
                        break;
                }
            }
        }
    }
}
