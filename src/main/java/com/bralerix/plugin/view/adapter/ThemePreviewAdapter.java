/*
 * RecyclerView adapter, built on CommonAdapter, that fills each item's preview ImageView and hides
 * its loading view once the image arrives or fails. convert picks the source: an item whose key
 * equals VIEW_TYPE_ACTIVE_PREVIEW shows the bundled keyboard_preview drawable, and every other
 * item loads its image URL. Each source then splits by API level: below Lollipop the image is
 * decoded as a Bitmap into a rounded-corner target, and on Lollipop and later Glide loads it
 * straight into the ImageView. All four loaders hide the loading view on both success and failure.
 */
package com.bralerix.plugin.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.util.LOG;
import com.common.widgets.target.RoundCornerBitmapImageViewTarget;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.bralerix.plugin.request.glide.ImeGlideModule;
import com.bralerix.plugin.request.model.Item;

import java.util.List;

public class ThemePreviewAdapter extends CommonAdapter<Item> {

    /**
     * Sentinel key: an Item whose key equals this string is drawn from a local drawable rather
     * than from its image URL.
     */
    public static String VIEW_TYPE_ACTIVE_PREVIEW = "VIEW_TYPE_ACTIVE_PREVIEW";

    public ThemePreviewAdapter(Context context, List<Item> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Item item) {
        LOG.e("convert");
        ImageView preview = holder.getView(R.id.theme_item_preview);
        // Every listener below null-checks loading before hiding it, so a null loading view is
        // tolerated.
        View loading = holder.getView(R.id.theme_item_loading);

        if (VIEW_TYPE_ACTIVE_PREVIEW.equals(item.key)) {
            setImageResourceByVersion(R.drawable.keyboard_preview, preview, loading);
        } else {
            setImageUrlByVersion(item.image, preview, loading);
        }
    }

    public void setImageResourceByVersion(int resId, ImageView view, View loading) {
        // Below Lollipop (API 21) the rounded-corner Bitmap path is used; from API 21 up the
        // drawable is loaded as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setRoundImageResource(resId, view, loading);
        } else {
            setImageResource(resId, view, loading);
        }
    }


    public void setImageUrlByVersion(String url, ImageView view, View loading) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setRoundImageUrl(url, view, loading);
        } else {
            setImage(url, view, loading);
        }
    }

    /**
     * The listener's return values come from the ImeRequestListener super calls, so whatever that
     * base listener does on success or failure still runs after loading is hidden.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setImage(String url, final ImageView view, final View loading) {

        Glide.with(mContext)
             .load(url)
                .listener(new ImeGlideModule.ImeRequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (null != loading) {
                            loading.setVisibility(View.GONE);
                        }
                        return super.onException(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (null != loading) {
                            loading.setVisibility(View.GONE);
                        }
                        return super.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                    }
                })
             .into(view);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setImageResource(int resId, final ImageView view,  final View loading) {

        // The local resource skips the disk cache, so Glide writes no disk entry for it.
        Glide.with(mContext)
             .load(resId)
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .listener(new RequestListener<Integer, GlideDrawable>() {
                 @Override
                 public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                     if (null != loading) {
                         loading.setVisibility(View.GONE);
                     }
                     // Returning false lets Glide carry on with its default handling of the failed
                     // request on the target.
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                     if (null != loading) {
                         loading.setVisibility(View.GONE);
                     }
                     // False leaves setting the loaded drawable on the ImageView to Glide.
                     return false;
                 }
             })
             .into(view);
    }

    public void setRoundImageUrl(String url, final ImageView view, final View loading) {
        Glide.with(mContext)
             .load(url)
             .asBitmap()
             .listener(new RequestListener<String, Bitmap>() {
                 @Override
                 public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                     if (null != loading) {
                         loading.setVisibility(View.GONE);
                     }
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                     if (null != loading) {
                         loading.setVisibility(View.GONE);
                     }
                     return false;
                 }
             })
             .into(new RoundCornerBitmapImageViewTarget(view, mContext, 10f));
    }

    public void setRoundImageResource(int resId, final ImageView view, final View loading) {
        Glide.with(mContext)
             .load(resId)
             .asBitmap()
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .listener(new RequestListener<Integer, Bitmap>() {
                 @Override
                 public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                     if (null != loading) {
                         loading.setVisibility(View.GONE);
                     }
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                     if (null != loading) {
                         loading.setVisibility(View.GONE);
                     }
                     return false;
                 }
             })
             .into(new RoundCornerBitmapImageViewTarget(view, mContext, 20f));
    }
}
