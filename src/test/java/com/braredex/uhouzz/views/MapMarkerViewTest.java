/*
 * Drives one map marker view through its price, rank, collect, select and visited setters and
 * checks the result after each step. The asserts read the child views through static fields on
 * MapMarkerView, so they see the views of the marker built most recently. After each group of
 * setters the test takes a bitmap with captureBitmap and compares its size with earlier bitmaps.
 * The first, plain bitmap is kept as the baseline height that later steps must grow from and
 * return to.
 */
package com.braredex.uhouzz.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A house marker for the map, drawn into a bitmap. */
@RunWith(RobolectricTestRunner.class)
public class MapMarkerViewTest {

    /**
     * Compares the resource id the background drawable was created from, using Robolectric's
     * shadow, so the check names the drawable and does not compare pixels.
     */
    private static int background() {
        return shadowOf(MapMarkerView.backgroundLayout.getBackground()).getCreatedFromResId();
    }

    /**
     * Returns the resource id the ImageView's current drawable came from, so icons can be compared
     * by id.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rankPriceCollectSelectedAndVisitedStatesDrawIntoTheBitmap() {
        // A bare Activity gives the marker a themed context and lets the test read the white and
        // black colours it expects on the price text.
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        MapMarkerView marker = new MapMarkerView(map);
        int white = map.getColor(R.color.uz_white_color);
        int black = map.getColor(R.color.uz_black_color);

        marker.setPrice("420");
        marker.setSign("£");
        marker.setUnit("/wk");
        marker.setSelect(false);
        assertEquals(View.GONE, MapMarkerView.topLayout.getVisibility());
        assertEquals(R.drawable.icon_map_house_nomal, background());
        // With no rank row showing, this bitmap's height is the baseline.
        Bitmap plain = marker.captureBitmap();

        // a must-stay house with its rank: the rank row shows above the price
        marker.setMustStayNumber("3");
        // The price is set again after the rank so that the rank row is in place before the
        // asserts that follow.
        marker.setPrice("420");
        assertEquals(View.VISIBLE, MapMarkerView.topLayout.getVisibility());
        // The rank text is spread over three TextViews, a prefix, the number and a suffix, so they
        // are joined before the comparison; the expected text and icon depend on
        // AppConfig.isChinese.
        assertEquals(AppConfig.isChinese ? "第3名" : "#3", MapMarkerView.numberText1.getText().toString()
                + MapMarkerView.mustStayNumberText.getText() + MapMarkerView.numberText2.getText());
        assertEquals(AppConfig.isChinese ? R.drawable.icon_map_must_stay : R.drawable.icon_map_must_stay_en,
                drawableOf(MapMarkerView.mustStayIcon));
        Bitmap ranked = marker.captureBitmap();
        // The extra rank row above the price has to make the captured bitmap taller.
        assertTrue(ranked.getHeight() > plain.getHeight());

        // collected and selected: white text, white heart, the selected must-stay background
        marker.setCollect(true);
        marker.setSelect(true);
        assertEquals(R.drawable.icon_mark_must_stay_select, background());
        assertEquals(View.VISIBLE, MapMarkerView.collectIcon.getVisibility());
        assertEquals(R.drawable.icon_map_house_collect_white, drawableOf(MapMarkerView.collectIcon));
        assertEquals(white, MapMarkerView.priceText.getCurrentTextColor());
        Bitmap selected = marker.captureBitmap();
        // Selecting with collect on keeps the height, but the heart icon in the row makes the
        // bitmap wider.
        assertEquals(ranked.getHeight(), selected.getHeight());
        assertTrue(selected.getWidth() > ranked.getWidth());

        // visited: back to the collect background, black text at 40 %
        marker.setSelect(false);
        marker.setClicked(true);
        assertEquals(R.drawable.icon_mark_must_stay_collect, background());
        assertEquals(R.drawable.icon_map_house_collect_red, drawableOf(MapMarkerView.collectIcon));
        assertEquals(black, MapMarkerView.priceText.getCurrentTextColor());
        // Alpha is a float, so it is compared with a tolerance of 0.001.
        assertEquals(0.4f, MapMarkerView.priceText.getAlpha(), 0.001);

        // no rank any more: the row goes on the next setter
        marker.setMustStayNumber("");
        marker.setClicked(false);
        assertEquals(View.GONE, MapMarkerView.topLayout.getVisibility());
        assertEquals(R.drawable.icon_map_house_collect_nomal1, background());
        assertEquals(1f, MapMarkerView.priceText.getAlpha(), 0.001);
        // Once the rank row is gone, the bitmap goes back to the plain height.
        assertEquals(plain.getHeight(), marker.captureBitmap().getHeight());
        TextView price = MapMarkerView.priceText;
        assertEquals("420", price.getText().toString());
    }
}
