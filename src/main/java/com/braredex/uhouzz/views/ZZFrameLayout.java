/*
 * Overlays loading, empty-data and network-error panels on the layout's own content. Each panel is
 * created lazily on first use, added as a full-size white child so it hides the content beneath,
 * and kept for reuse. Every show method then goes through show(), which makes at most one panel
 * visible and brings it to the front; showContent hides them all.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braredex.uhouzz.R;

/**
 * 加载、空数据和网络错误的状态布局。XML 里的子 View 是内容；状态页盖在内容上面，
 * 网络错误页里有 id 为 reload_btn 的按钮，由页面设置点击事件。
 */
public class ZZFrameLayout extends FrameLayout {
    private View loadingView;
    private View errorView;
    private TextView dataView;

    public ZZFrameLayout(Context context) {
        super(context);
    }

    public ZZFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * message 为空时显示内容，否则显示这条提示（如“暂无数据”）
     */
    public void showData(String message) {
        // A null or empty message means there is nothing to report, so the content is shown
        // instead of a blank panel.
        if (TextUtils.isEmpty(message)) {
            showContent();
            return;
        }
        if (dataView == null) {
            dataView = new TextView(getContext());
            dataView.setGravity(Gravity.CENTER);
            dataView.setBackgroundColor(Color.WHITE);
            // The panel is added after the XML children and has a white background, so it covers
            // them completely.
            addView(dataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        dataView.setText(message);
        show(dataView);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (loadingView == null) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            // The spinner is centred inside a white full-size frame so the content stays hidden
            // during loading.
            frame.addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingView = frame;
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(loadingView);
    }

    public void showNetError() {
        if (errorView == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(Color.WHITE);
            TextView tip = new TextView(getContext());
            tip.setText(R.string.net_is_not);
            box.addView(tip);
            Button reload = new Button(getContext());
            // A fixed resource id lets the page find the button with findViewById and attach its
            // reload action.
            reload.setId(R.id.reload_btn);
            reload.setText("重新加载");
            box.addView(reload);
            errorView = box;
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(errorView);
    }

    // 只显示 state 这一个状态页；null 表示全部隐藏，露出内容
    private void show(View state) {
        // Panels never created are null and are skipped. bringToFront is needed because a panel
        // created earlier may sit below one added later.
        for (View v : new View[]{loadingView, errorView, dataView}) {
            if (v != null) {
                v.setVisibility(v == state ? VISIBLE : GONE);
                if (v == state) {
                    v.bringToFront();
                }
            }
        }
    }
}
