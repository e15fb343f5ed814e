/*
 * A Glide target that sizes the request from the ImageView's layout params and shows the
 * placeholder, result or error drawable on the view. On success or failure it tells the strategy's
 * image listener, if there is one, passing the url, the view and the outcome.
 */
package com.braredex.uhouzz.weexbase;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide 目标：把网络图按 ImageView 的布局尺寸加载进去，并把结果告诉 Weex 的图片监听。
 */
class ImageTarget extends CustomTarget<Drawable> {
    private final ImageLoadTask task;

    ImageTarget(ImageLoadTask task) {
        // ImageLoadTask 只在布局宽高都为正数时才加载
        super(task.imageView.getLayoutParams().width, task.imageView.getLayoutParams().height);
        this.task = task;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        task.imageView.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        task.imageView.setImageDrawable(resource);
        finish(true);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        task.imageView.setImageDrawable(errorDrawable);
        finish(false);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Clearing puts the placeholder back, so the view no longer shows a drawable that Glide
        // may recycle.
        task.imageView.setImageDrawable(placeholder);
    }

    private void finish(boolean result) {
        // Only a final result reaches the listener; the started and cleared states never do.
        if (task.strategy.getImageListener() != null) {
            task.strategy.getImageListener().onImageFinish(task.imageUrl, task.imageView, result, null);
        }
    }
}
