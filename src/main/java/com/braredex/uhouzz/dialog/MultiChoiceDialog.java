package com.braredex.uhouzz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braredex.uhouzz.R;

/**
 * A bottom list of choices with a cancel row. Picking a row dismisses the dialog and reports the
 * row's index; cancel only dismisses.
 */
public class MultiChoiceDialog extends Dialog {

    public interface OnChoiceSelectedListener {
        void onChoiceSelected(int index);
    }

    private final String[] items;
    private final OnChoiceSelectedListener listener;

    public MultiChoiceDialog(Activity activity, String[] items, OnChoiceSelectedListener listener) {
        super(activity);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView item = row(items[i]);
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onChoiceSelected(index);
                }
            });
            list.addView(item);
        }
        TextView cancel = row(getContext().getString(R.string.cancel));
        cancel.setOnClickListener(v -> dismiss());
        list.addView(cancel);
        setContentView(list);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}
