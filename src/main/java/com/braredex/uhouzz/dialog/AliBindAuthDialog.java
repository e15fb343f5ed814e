package com.braredex.uhouzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braredex.uhouzz.R;

/**
 * Asks the user to bind an Alipay account before paying the school fee. Confirm dismisses and
 * calls back (MainActivity then starts the Alipay authorisation); cancel only dismisses.
 */
public class AliBindAuthDialog extends Dialog {

    public interface AliBindAuthCallback {
        void confirm();
    }

    private final AliBindAuthCallback callback;

    public AliBindAuthDialog(Context context, AliBindAuthCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        TextView message = new TextView(getContext());
        message.setText(R.string.str_ali_bind_auth_tips);
        message.setTextSize(15);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        TextView cancel = button(R.string.cancel, pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = button(R.string.str_ali_bind_auth_confirm, pad);
        confirm.setTextColor(getContext().getResources().getColor(R.color.uz_blue_color));
        confirm.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.confirm();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(int text, int pad) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setPadding(pad, pad, 0, pad / 2);
        return button;
    }
}
