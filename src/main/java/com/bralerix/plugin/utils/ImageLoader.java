/*
 * Loads a URL as a Bitmap through Glide, with a transparent placeholder shown meanwhile, and hands
 * the result to a Callback whose onResourceReady forwards only the bitmap to onSuccess, so callers
 * implement just that one method.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

public class ImageLoader {

    public static abstract class Callback<T> extends SimpleTarget<T> {

        public abstract void onSuccess(T resource);

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
            onSuccess(resource);
        }
    }

    public static void load(Context context, String url, Callback<Bitmap> callback) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.transparent)
                .into(callback);
    }

}
