/*
 * RecyclerView adapter for recommended themes. Each row inflates item_theme_recommend, loads the
 * item's image URL into its preview, and reports clicks to an optional OnItemClickListener with
 * the row's view, position and item. Items are held as a plain list set through setItems, and a
 * null list counts as empty. Binding also records a show event with package name, position and
 * group id, unless the build is the EMOJI variant. Image loading mirrors ThemePreviewAdapter's URL
 * path: it splits on Lollipop between a rounded Bitmap target and a direct ImageView load, and
 * hides the loading indicator on success or failure.
 */
package com.bralerix.plugin.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.widgets.target.RoundCornerBitmapImageViewTarget;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.DataCenter;
import com.bralerix.plugin.request.glide.ImeGlideModule;
import com.bralerix.plugin.request.model.Item;

import im.amomo.loading.LoadingIndicatorView;

import java.util.List;

public class ThemeRecommendAdapter extends RecyclerView.Adapter {

    protected List<Item> mItems;
    private OnItemClickListener<Item> mOnItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_theme_recommend, null);
        // The parent's context is kept in the holder and used for its Glide requests.
        return new ItemViewHolder(view, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        // The position is used as a list index, which getItemCount keeps in range as long as the
        // list is not changed without a refresh.
        itemViewHolder.setImageUrlByVersion(mItems.get(position).image);
        if (!BuildConfig.EMOJI) {
            Tracker.Extra extra = new Tracker.Extra();
            extra.put("name", mItems.get(position).pkgName);
            // The position is sent as text, so row 3 becomes "3". Because this runs on every bind,
            // scrolling a row back into view counts it again.
            extra.put("position", "" + position);
            extra.put("groupid", DataCenter.getInstance().groupId);
            com.common.track.Tracker.onCountEvent(App.getContext(), "theme_recommend_show", extra);
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public List<Item> getItems() {
        return mItems;
    }

    public void setItems(List<Item> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener<Item> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Non-static, so its click handler can read the adapter's listener and items.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mThemePreview;
        private LoadingIndicatorView mThemeLoading;
        private Context mContext;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);
            mThemePreview = itemView.findViewById(R.id.theme_item_preview);
            mThemeLoading = itemView.findViewById(R.id.theme_item_loading);
            // mOnClickListener is a field initializer, which Java runs right after
            // super(itemView), so it is already set when assigned here.
            itemView.setOnClickListener(mOnClickListener);
            mContext = context;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, or while the holder has no adapter position, clicks are
                // ignored.
                if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The item is looked up at the holder's current adapter position, so it
                    // matches what the row shows at click time.
                    mOnItemClickListener.onItemClick(view, getAdapterPosition(), getItems().get(getAdapterPosition()));
                }
            }
        };

        public void setImageUrlByVersion(String url) {
            // Below Lollipop the image goes through a rounded Bitmap target; otherwise it loads
            // directly into the preview.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                setRoundImageUrl(url, mThemePreview, mThemeLoading);
            } else {
                setImage(url, mThemePreview, mThemeLoading);
            }
        }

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
                            // The result comes from ImeRequestListener, so its default handling
                            // still applies after the indicator is hidden.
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
                            // Returning false leaves the failed request to Glide's default
                            // handling on the rounded target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (null != loading) {
                                loading.setVisibility(View.GONE);
                            }
                            // False lets Glide set the Bitmap on the rounded target.
                            return false;
                        }
                    })
                    .into(new RoundCornerBitmapImageViewTarget(view, mContext, 20f));
        }
    }
}
