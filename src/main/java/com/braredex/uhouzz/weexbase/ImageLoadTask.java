/*
 * Loads one image url into an ImageView for Weex image loading, choosing a path by the url's form.
 * Inline image data is decoded through the adapter and set at once. Gif urls go to the adapter's
 * gif loaders. http(s) urls go through Glide with a style suffix and optional blur into an
 * ImageTarget built from this task, and "/images" paths load from the bundled dist assets. The
 * task reads only the view, url and strategy fixed at construction, and does nothing unless the
 * view has positive layout width and height and the url is non-empty.
 */
package com.braredex.uhouzz.weexbase;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.utils.ImageUrlHelper;
import com.braredex.uhouzz.utils.ImageUtils;
import com.braredex.uhouzz.utils.StringUtils2;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.apache.weex.WXEnvironment;
import org.apache.weex.common.WXImageStrategy;

class ImageLoadTask implements Runnable {

    final WeexImageAdapter adapter;

    final String imageUrl;
    final ImageView imageView;
    final WXImageStrategy strategy;

    ImageLoadTask(WeexImageAdapter weexImageAdapter, ImageView imageView, String url, WXImageStrategy strategy) {
        this.adapter = weexImageAdapter;
        this.imageView = imageView;
        this.imageUrl = url;
        this.strategy = strategy;
    }

    @Override
    public void run() {
        // Width and height come from layout params, not the measured size, so a view sized with
        // MATCH_PARENT or WRAP_CONTENT (both negative constants) is skipped too.
        if (imageView == null || imageView.getLayoutParams() == null
                || imageView.getLayoutParams().width <= 0
                || imageView.getLayoutParams().height <= 0) {
            return;
        }
        if (StringUtils2.isEmpty(imageUrl)) {
            return;
        }
        // A non-empty prefix marks inline image data that is decoded directly
        String prefix = ImageUtils.getImageDataPrefix(imageUrl);
        if (prefix.length() > 0) {
            // The prefix is stripped so only the encoded payload reaches decodeBitmap; the
            // listener is called with true whatever decodeBitmap returned.
            Bitmap bitmap = this.adapter.decodeBitmap(imageUrl.replace(prefix, ""));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (strategy.getImageListener() != null) {
                strategy.getImageListener().onImageFinish(imageUrl, imageView, true, null);
            }
            return;
        } else if (imageUrl.contains(".gif")) {
            String url = imageUrl;
            if (url.startsWith("//")) {
                url = "http:" + imageUrl;
            }
            if (imageUrl.startsWith("/images")) {
                url = "file:///android_asset/dist" + imageUrl;
            }
            // Checked on the raw url, so the logo gif goes to its own loader whatever prefix it
            // had.
            if (imageUrl.contains("ensureLogo.gif")) {
                this.adapter.loadEnsureLogoGif(url, strategy, imageUrl, imageView);
                return;
            } else {
                this.adapter.loadGif(url, strategy, imageUrl, imageView);
                return;
            }
        } else {
            if (imageUrl.startsWith("https://") || imageUrl.startsWith("http://")) {
                // Passes STYLE_NONE when the url already contains "?" or "@!", and STYLE_AUTO_ORIENT_WEBP otherwise.
                int style = !imageUrl.contains("?") && !imageUrl.contains("@!") ? ImageUrlHelper.STYLE_AUTO_ORIENT_WEBP : ImageUrlHelper.STYLE_NONE;
                RequestBuilder<Drawable> request = Glide.with(WXEnvironment.getApplication()).load(ImageUrlHelper.getInstance().applyStyle(imageUrl, style)).error(R.drawable.image_default).placeholder(R.drawable.image_default).fallback(R.drawable.image_default);
                // Blur is added only for a positive radius; zero leaves the request untransformed.
                if (strategy.blurRadius > 0) {
                    request = request.transform(new BlurTransformation(strategy.blurRadius));
                }
                request.into(new ImageTarget(this));
                return;
            }
            // Any other form, such as a relative path outside /images, ends without loading
            // anything or calling the listener.
            if (imageUrl.startsWith("/images")) {
                Glide.with(WXEnvironment.getApplication()).load(Uri.parse("file:///android_asset/dist" + imageUrl)).placeholder(R.drawable.image_default).error(R.drawable.image_default).into(imageView);
                return;
            }
            return;
        }
    }
}
