/*
 * Loads images through the image adapter that app start-up registers with WXSDKManager, into
 * ImageViews attached to a Weex page's root view. A data URL is decoded on the main thread, while
 * an http photo URL and a protocol-relative GIF URL are fetched from an ImageHost on other
 * threads. One listener records each result in order, so the size of the list tells the test how
 * many loads have finished. The checks cover the drawables, the listener reports and the exact
 * paths requested from the host.
 */
package com.braredex.uhouzz.weexbase;

import static com.braredex.uhouzz.weexbase.ImageHost.waitFor;
import static com.braredex.uhouzz.weexbase.PageSide.follow;
import static com.braredex.uhouzz.weexbase.PageSide.idle;
import static com.braredex.uhouzz.weexbase.PageSide.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.utils.ImageUrlHelper;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images of Weex pages through the image adapter the app gives Weex at start-up. */
@RunWith(RobolectricTestRunner.class)
public class WeexImageAdapterTest {

    @Test
    public void dataHttpAndGifImagesLoadIntoTheirViewsAndReportToThePage() throws Exception {
        MainActivity main = startApp();
        WXPageActivity.openPage(main, "home", null);
        WXPageActivity page = follow(main, WXPageActivity.class);
        IWXImgLoaderAdapter adapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
        List<String> finished = Collections.synchronizedList(new ArrayList<>());
        WXImageStrategy strategy = new WXImageStrategy();
        // Each finished load adds "url ok" to the list, which gives the count to wait on and the
        // order to assert.
        strategy.setImageListener((url, view, ok, extra) -> finished.add(url + " " + ok));

        ImageView data = view(page);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(ImageHost.image("png"), Base64.NO_WRAP);
        adapter.setImage(dataUrl, data, WXImageQuality.NORMAL, strategy);
        // The data URL needs no network; one pass of the main looper finishes it, and the bitmap
        // is 6 wide like the host image.
        idle();
        assertEquals(6, ((BitmapDrawable) data.getDrawable()).getBitmap().getWidth());
        assertEquals(List.of(dataUrl + " true"), finished);

        try (ImageHost host = new ImageHost()) {
            ImageView photo = view(page);
            // The path holds IMAGE_HOST, and the request that reaches the host is expected to
            // carry STYLE_SUFFIX_AUTO_ORIENT_WEBP appended to it.
            String photoUrl = "http://" + host.address() + "/" + ImageUrlHelper.IMAGE_HOST + "/room.png";
            adapter.setImage(photoUrl, photo, WXImageQuality.NORMAL, strategy);
            // Network loads finish off the main thread, so the test polls until a second result
            // arrives.
            waitFor(() -> finished.size() == 2);
            assertEquals(photoUrl + " true", finished.get(1));
            assertEquals("/" + ImageUrlHelper.IMAGE_HOST + "/room.png" + ImageUrlHelper.STYLE_SUFFIX_AUTO_ORIENT_WEBP, host.requests.get(0));
            assertTrue(photo.getDrawable() instanceof BitmapDrawable);

            ImageView gif = view(page);
            // A URL that starts with "//" is reported to the listener as given, and its request
            // reaches the host with no suffix.
            adapter.setImage("//" + host.address() + "/loading.gif", gif, WXImageQuality.NORMAL, strategy);
            waitFor(() -> finished.size() == 3);
            assertEquals("//" + host.address() + "/loading.gif true", finished.get(2));
            assertEquals("/loading.gif", host.requests.get(1));
            // The GIF body is expected to be shown as Glide's animated GifDrawable and not as a
            // bitmap.
            assertTrue(gif.getDrawable() instanceof GifDrawable);
        }
    }

    /**
     * A fixed 60x40 size and a place in the Weex root give the loader a laid-out target view on
     * the page.
     */
    private static ImageView view(WXPageActivity page) {
        ImageView view = new ImageView(page);
        PageSide.weexRoot(page).addView(view, new ViewGroup.LayoutParams(60, 40));
        return view;
    }
}
