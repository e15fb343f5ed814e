/*
 * Implements the Weex image loader. setImage hands each request to the main thread. The public
 * helpers either decode inline base64 data or load a gif through Glide with a chosen loop count.
 * Gif loads report success or failure back to Weex through the strategy's image listener.
 */
package com.braredex.uhouzz.weexbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

/**
 * Weex 的图片加载：每张图交给 ImageLoadTask 在主线程加载（内嵌 base64、gif、http(s)、打包的 /images）。
 */
public class WeexImageAdapter implements IWXImgLoaderAdapter {
    /**
     * Bound to the main looper, so setImage may be called from any thread while view work runs on
     * the UI thread in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (view == null) {
            return;
        }
        // A null view is dropped above; the url and strategy are passed on unchecked.
        mainHandler.post(new ImageLoadTask(this, view, url, strategy));
    }

    /**
     * base64 图片数据（已去掉 "data:image/...;base64," 前缀），解不出时为 null
     */
    public Bitmap decodeBitmap(String base64) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below; bytes that decode but are not an image make decodeByteArray return null
            // instead.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void loadGif(String url, WXImageStrategy strategy, String original, ImageView imageView) {
        gif(url, strategy, original, imageView, GifDrawable.LOOP_FOREVER);
    }

    /**
     * 确认动画（ensureLogo.gif）只播放一遍
     */
    public void loadEnsureLogoGif(String url, WXImageStrategy strategy, String original, ImageView imageView) {
        gif(url, strategy, original, imageView, 1);
    }

    private void gif(String url, final WXImageStrategy strategy, final String original, final ImageView imageView, final int loops) {
        // Both callbacks return false, so Glide still puts the gif, or its own failure handling,
        // into the view itself.
        Glide.with(imageView.getContext()).asGif().load(url).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                finish(false);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Set before the drawable is shown: LOOP_FOREVER repeats endlessly, while 1 plays
                // the animation once.
                resource.setLoopCount(loops);
                finish(true);
                return false;
            }

            private void finish(boolean result) {
                if (strategy.getImageListener() != null) {
                    // Reports with the caller's original url, not the url actually loaded, and
                    // skips reporting when no listener is set.
                    strategy.getImageListener().onImageFinish(original, imageView, result, null);
                }
            }
        }).into(imageView);
    }
}
