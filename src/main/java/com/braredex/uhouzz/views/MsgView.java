/*
 * Inflates weex_msg_view into a message button made of an icon, a badge and a tinted round
 * background. A tap sends logged-in users to CoMsgActivity or to the message page, depending on
 * AppConfig flags, and sends everyone else to login. setStyle reads a JSON string of colours for
 * the background circle and the badge and stores the raw string. setNum falls back to the default
 * badge colours only while that string is empty.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.CoMsgActivity;
import com.braredex.uhouzz.utils.NavigationUtils;
import com.braredex.uhouzz.utils.StringUtils2;

import java.lang.reflect.Type;
import java.util.Map;

public class MsgView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout msgLayout;
    private TextView numberText;
    private TextView backgroundText;
    private ImageView iconView;
    /**
     * Kept for onClick, which casts it to BaseActivity to start screens.
     */
    private Context context;
    private ViewGroup container;
    private de.greenrobot.event.EventBus eventBus;
    /**
     * Raw JSON string last passed to setStyle; setNum checks it before applying default colours.
     */
    private String style;

    public MsgView(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    public MsgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.weex_msg_view, this);
        msgLayout = findViewById(R.id.msgLayout);
        numberText = findViewById(R.id.msgNum);
        backgroundText = findViewById(R.id.tv_bg);
        iconView = findViewById(R.id.iv_msg_gif);
        msgLayout.setOnClickListener(this);
        // style is still unset at this point, so the first pass uses the default badge colours.
        setNum();
    }

    /**
     * Rounds half up for positive values. For example, 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, which becomes 28.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)((dp * density) + 0.5f);
    }


    public void setNum() {
        // Every branch below leaves the badge GONE; login state and mode only change what is
        // logged.
        if (ZZApplication.getInstance().isLoggedIn()) {
            if (AppConfig.isCommunicateMode) {
                int communicateUnReadCount = 0;

                LogUtils.v("未读消息数：" + communicateUnReadCount);
                numberText.setVisibility(GONE);
            } else {
                int allNum=AppConfig.messageType;
                if (allNum > 0) {
                    numberText.setVisibility(GONE);
                } else {
                    numberText.setVisibility(GONE);
                }

            }
        } else {
            numberText.setVisibility(GONE);
        }

        // The cast needs the badge background to be a GradientDrawable, such as a shape drawable.
        if (StringUtils2.isEmpty(this.style)) {
            ((GradientDrawable) this.numberText.getBackground()).setColor(Color.parseColor("#ff5a5f"));
            this.numberText.setTextColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * 设置图标样式
     */
    public void setImageRes() {
        iconView.setBackgroundResource(R.drawable.icon_tab_service);
    }

    public void setShowMsgState(boolean isShow) {
         // In communicate mode the icon is left as it is, whatever isShow says.
         if(!AppConfig.isCommunicateMode){
             if (isShow) {
                 iconView.setBackgroundResource(R.drawable.icon_msg_black);
             } else {
                 iconView.setBackgroundResource(R.drawable.icon_msg);
             }
         }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v == msgLayout) {
            // The view must sit in a BaseActivity, or this cast throws.
            BaseActivity activity = (BaseActivity)this.context;
            ZZApplication app = ZZApplication.getInstance();
            if (app.isLoggedIn()) {
                if (AppConfig.isCommunicateMode) {
                    activity.startActivity(new Intent(activity, CoMsgActivity.class));
                } else if (AppConfig.messageType != 1) {
                    activity.startActivity(new Intent(activity, CoMsgActivity.class));
                } else {
                    NavigationUtils.openMessagePage(activity);
                }
            } else {
                app.requestLogin(activity);
            }
        }
    }

    public void setStyle(String colorStyle) {
        style = colorStyle;
        if (!StringUtils2.isEmpty(colorStyle)) {
            // For a JSON object, Gson's Object type gives a map. Values are then cast to String,
            // so a non-string colour value throws.
            Type type = new TypeToken<Object>() {
            }.getType();
            Map data = new Gson().fromJson(colorStyle, type);
            if (data.containsKey("backgroundColor") && !StringUtils2.isEmpty((String) data.get("backgroundColor"))) {
                GradientDrawable bgds = new GradientDrawable();
                bgds.setShape(GradientDrawable.OVAL);
                bgds.setColor(Color.parseColor((String) data.get("backgroundColor")));
                // An alpha of 76 out of 255 leaves the circle about 30% opaque.
                bgds.setAlpha(76);
                this.backgroundText.setBackground(bgds);
            }

            // Custom badge colours apply only when both keys are present and non-empty; otherwise
            // the defaults are used.
            if (data.containsKey("badgeBackgroundColor") && !StringUtils2.isEmpty((String) data.get("badgeBackgroundColor")) && data.containsKey("badgeTextColor") && !StringUtils2.isEmpty((String) data.get("badgeTextColor"))) {
                ((GradientDrawable)this.numberText.getBackground()).setColor(Color.parseColor((String) data.get("badgeBackgroundColor")));
                this.numberText.setTextColor(Color.parseColor((String) data.get("badgeTextColor")));
            } else {
                ((GradientDrawable)this.numberText.getBackground()).setColor(Color.parseColor("#ff5a5f"));
                this.numberText.setTextColor(Color.parseColor("#ffffff"));
            }

            // The icon is set whenever a style is given, and it depends only on the mode.
            if (AppConfig.isCommunicateMode) {
                this.iconView.setBackgroundResource(R.drawable.icon_tab_service1);
            } else {
                this.iconView.setBackgroundResource(R.drawable.icon_msg_black);
            }
        } else {
            ((GradientDrawable)this.numberText.getBackground()).setColor(Color.parseColor("#ff5a5f"));
            this.numberText.setTextColor(Color.parseColor("#ffffff"));
        }

    }

}
