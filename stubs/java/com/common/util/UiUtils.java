// Stand-in for the maker's utility SDK, which no registry serves: loads a drawable resource
// with Glide 3 and sets it as a view's background.
package com.common.util;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class UiUtils {

    public static void setBackgroundByGlide(Context context, int drawableRes, final View view) {
        Glide.with(context).load(drawableRes).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                view.setBackground(resource);
            }
        });
    }

    public static void setBackgroundByGlide(Fragment fragment, int drawableRes, View view) {
        setBackgroundByGlide(fragment.getContext(), drawableRes, view);
    }
}
