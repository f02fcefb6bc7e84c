// Stand-in for the maker's widget SDK, which no registry serves: a Glide 3 target that shows the
// bitmap with rounded corners.
package com.common.widgets.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoundCornerBitmapImageViewTarget extends BitmapImageViewTarget {

    private Context mContext;
    private float mRadius;

    public RoundCornerBitmapImageViewTarget(ImageView view, Context context, float radius) {
        super(view);
        mContext = context;
        mRadius = radius;
    }

    @Override
    protected void setResource(Bitmap resource) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
        drawable.setCornerRadius(mRadius);
        getView().setImageDrawable(drawable);
    }
}
