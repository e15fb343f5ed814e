/*
 * Builds a house-price map marker and renders it to a Bitmap. Its child views live in static
 * fields, so after the first instance inflates the layout, every instance reads and writes that
 * same set of views. Callers set the flags mustStay and collect and the texts price, sign, unit
 * and must-stay number, then call setClicked or setSelect to apply background, text colour and
 * alpha. captureBitmap then draws the shared view tree into an image. Call order matters:
 * setMustStay and setCollect only store flags, and the views change only when setClicked or
 * setSelect runs next.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;

public class MapMarkerView extends RelativeLayout implements View.OnClickListener {

    /**
     * Stored by setSelect. When true, the highlighted background and white text override the
     * collect background.
     */
    public boolean selected = false;

    /**
     * Stored by setClicked. It only dims the texts to 0.4 alpha, and the background matches the
     * unclicked case.
     */
    public boolean clicked = false;

    /**
     * Set by setMustStay, or by setMustStayNumber, where a non-empty number means true. It decides
     * whether topLayout is shown and which must-stay backgrounds are used.
     */
    public boolean mustStay = false;

    /**
     * Chooses the collect backgrounds and whether collectIcon is shown.
     */
    public boolean collect = false;

    /**
     * inflate with a non-null root attaches the layout to that root and returns it, so this holds
     * the first MapMarkerView built. Once it is set, initViews never inflates again.
     */
    public static View markerRoot;
    public static TextView priceText;
    public static TextView mustStayNumberText;
    public static LinearLayout markLayout;
    /**
     * 背景图
     */
    public static LinearLayout backgroundLayout;
    public static ImageView mustStayIcon;
    public static TextView signText;
    public static LinearLayout topLayout;
    public static TextView numberText1;
    public static TextView numberText2;
    public static TextView unitText;

    public static ImageView collectIcon;

    public MapMarkerView(Context context) {
        super(context);
        this.initViews(context);
    }

    public MapMarkerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        // Later instances skip this block, so they stay empty and share the views found here.
        if (markerRoot == null) {
            markerRoot = LayoutInflater.from(context).inflate(R.layout.map_marker_view, this);
            markLayout = findViewById(R.id.mark);
            priceText = findViewById(R.id.tv_price);
            mustStayNumberText = findViewById(R.id.tv_must_stay_number);
            backgroundLayout = findViewById(R.id.ll_bg);
            mustStayIcon = findViewById(R.id.iv_must_stay_tips);
            signText = findViewById(R.id.tv_sign);
            topLayout = findViewById(R.id.ll_top);
            numberText1 = findViewById(R.id.tv_num1);
            numberText2 = findViewById(R.id.tv_num2);
            unitText = findViewById(R.id.tv_unit);
            collectIcon = findViewById(R.id.imageCollect);
        }
    }

    public Bitmap captureBitmap() {
        // UNSPECIFIED mode, so the root measures to its content size.
        int measuredWidthSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measuredHeightSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring must come before reading the measured size below.
        markerRoot.measure(measuredWidthSpec, measuredHeightSpec);
        int width = markerRoot.getMeasuredWidth();
        int height = markerRoot.getMeasuredHeight();
        // The bitmap is sized in pixels to the measured content. Bitmap.createBitmap throws if
        // either side is zero.
        Bitmap viewBmp =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBmp);
        // Laying out at the origin with the measured size lets draw work without the view being
        // attached to a window.
        markerRoot.layout(0, 0, width, height);
        // Always draws the shared markerRoot, whichever instance this method is called on.
        markerRoot.draw(canvas);
        return viewBmp;
    }

    @Override
    public void onClick(View v) {

    }

    public void setPrice(String price) {
        // Reads mustStay, so setMustStay or setMustStayNumber should run first for the top label
        // to show correctly.
        if (mustStay) {
            topLayout.setVisibility(VISIBLE);
        } else {
            topLayout.setVisibility(GONE);
        }
        priceText.setText(price);
        refreshMarker();
        // The must-stay icon has a Chinese and a non-Chinese variant, chosen by
        // AppConfig.isChinese.
        mustStayIcon.setImageResource(AppConfig.isChinese ? R.drawable.icon_map_must_stay : R.drawable.icon_map_must_stay_en);
    }

    public void setSign(String sign) {
        // Same topLayout rule as setPrice, applied after the text is set.
        signText.setText(sign);
        refreshMarker();
        if (mustStay) {
            topLayout.setVisibility(VISIBLE);
        } else {
            topLayout.setVisibility(GONE);
        }
    }

    public void setUnit(String unit) {
        // Same topLayout rule as setPrice, applied after the text is set.
        unitText.setText(unit);
        refreshMarker();
        if (mustStay) {
            topLayout.setVisibility(VISIBLE);
        } else {
            topLayout.setVisibility(GONE);
        }
    }

    private void refreshMarker() {
    }

    public void setClicked(boolean clicked) {
        mustStayIcon.setImageResource(AppConfig.isChinese ? R.drawable.icon_map_must_stay : R.drawable.icon_map_must_stay_en);
        this.clicked = clicked;

        if (mustStay) {
            topLayout.setVisibility(VISIBLE);
        } else {
            topLayout.setVisibility(GONE);
        }
        // The collect icon shows only for collected houses.
        if (collect){
            collectIcon.setVisibility(VISIBLE);
        }else {
            collectIcon.setVisibility(GONE);
        }
        // Resets the icon to red, which undoes the white icon that setSelect(true) sets.
        collectIcon.setImageResource(R.drawable.icon_map_house_collect_red);
        // Both branches pick the background from the same table: collect with mustStay gives
        // must_stay_collect, collect alone gives collect_nomal1, mustStay alone gives
        // must_stay_normal, and neither gives house_nomal. Only the alpha differs.
        if (clicked) {
            if (collect) {
                if (mustStay) {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_collect));
                } else {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_collect_nomal1));
                }

            } else {
                if (mustStay) {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_normal));
                } else {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_nomal));
                }

            }
            priceText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            signText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            unitText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));

            // Clicked markers keep black text at 0.4 alpha, which marks them as already visited.
            priceText.setAlpha(0.4f);
            signText.setAlpha(0.4f);
            unitText.setAlpha(0.4f);

        } else {
            if (collect) {
                if (mustStay) {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_collect));
                } else {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_collect_nomal1));
                }

            } else {
                if (mustStay) {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_normal));
                } else {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_nomal));
                }

            }
            priceText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            signText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            unitText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            priceText.setAlpha(1f);
            signText.setAlpha(1f);
            unitText.setAlpha(1f);
        }
        refreshMarker();
    }

    public void setSelect(boolean select) {
        this.selected = select;
        mustStayIcon.setImageResource(AppConfig.isChinese ? R.drawable.icon_map_must_stay : R.drawable.icon_map_must_stay_en);

        if (mustStay) {
            topLayout.setVisibility(VISIBLE);
        } else {
            topLayout.setVisibility(GONE);
        }
        if (collect){
            collectIcon.setVisibility(VISIBLE);
        }else {
            collectIcon.setVisibility(GONE);
        }
        // Selection ignores collect when picking the background: mustStay gives must_stay_select,
        // anything else gives house_clicked.
        if (select) {

            priceText.setAlpha(1f);
            signText.setAlpha(1f);
            unitText.setAlpha(1f);
            if (mustStay) {
                backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_select));
            } else {
                backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_clicked));
            }

            // White text and a white collect icon go with the selected backgrounds, and the
            // unselected branch restores black text and a red icon.
            priceText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_white_color));
            signText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_white_color));
            unitText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_white_color));
            collectIcon.setImageResource(R.drawable.icon_map_house_collect_white);
        } else {
            // Alpha is not set in this branch, so a 0.4 dim left by setClicked(true) stays in
            // place.
            if (collect) {
                if (mustStay) {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_collect));
                } else {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_collect_nomal1));
                }

            } else {
                if (mustStay) {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_mark_must_stay_normal));
                } else {
                    backgroundLayout.setBackground(ZZApplication.getInstance().getResources().getDrawable(R.drawable.icon_map_house_nomal));
                }

            }
            priceText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            signText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            unitText.setTextColor(ZZApplication.getInstance().getResources().getColor(R.color.uz_black_color));
            collectIcon.setImageResource(R.drawable.icon_map_house_collect_red);
        }
        refreshMarker();
    }

    /**
     * 设置必住编号
     *
     * @param number 必住编号
     */
    public void setMustStayNumber(String number) {
        // An empty number only clears the flag and leaves the old number texts in the views.
        if (StringUtils.isEmpty(number)) {
            mustStay = false;
        } else {
            mustStay = true;
            mustStayIcon.setImageResource(AppConfig.isChinese ? R.drawable.icon_map_must_stay : R.drawable.icon_map_must_stay_en);
            // Chinese wraps the number as 第 number 名, for example 第 3 名, while any other language
            // shows #3 with an empty suffix.
            if (AppConfig.isChinese) {
                numberText1.setText("第");
                mustStayNumberText.setText(number);
                numberText2.setText("名");
            } else {
                numberText1.setText("#");
                mustStayNumberText.setText(number);
                numberText2.setText("");
            }
            mustStayIcon.setImageResource(AppConfig.isChinese ? R.drawable.icon_map_must_stay : R.drawable.icon_map_must_stay_en);

            refreshMarker();
        }

    }

    public void setMustStay(boolean mustStay) {
        // Stores the flag only; the views follow on the next setPrice, setSign, setUnit,
        // setClicked or setSelect.
        this.mustStay = mustStay;
    }

    public void setCollect(boolean collect) {
        // Stores the flag only; the background and collect icon change on the next setClicked or
        // setSelect.
        this.collect = collect;
        refreshMarker();
    }
}
