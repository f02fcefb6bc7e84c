/*
 * Backs the store grid with an append-only list of themes. Each bind logs a show event, resets the
 * cell to a spinner over a transparent image and starts an asynchronous preview load. A click logs
 * events and opens the theme's detail screen. The show and click counters belong to the adapter
 * and are shared by all its holders, so they keep counting across recycling.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.utils.ImageLoader;

import im.amomo.loading.LoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter {
    /**
     * Only grows, through setThemes; nothing here removes themes.
     */
    private List<Item> mThemes = new ArrayList<>();

    private int mShowCount;
    private int mClickCount;

    /**
     * Appends a page and notifies only its range: with 20 themes already present and 10 new,
     * positions 20 to 29 are notified as inserted.
     */
    public void setThemes(List<Item> themes) {
        final int lastCount = getItemCount();
        mThemes.addAll(themes);
        notifyItemRangeInserted(lastCount, themes.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_theme_store_theme_recommend,
                                parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder)holder;
        h.bindData(mThemes.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mThemes.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        private LoadingIndicatorView livIndicator;
        private ImageView ivPreview;

        public Holder(View itemView) {
            super(itemView);
            livIndicator = itemView.findViewById(
                    R.id.theme_item_loading);
            ivPreview = itemView.findViewById(R.id.theme_item_preview);
        }
        public void bindData(final Item theme, final int pos) {
            // Counts every bind, including a recycled cell bound again to a position it showed
            // before, so the value sent with the event is a running total rather than a count of
            // distinct themes.
            mShowCount++;
            StoreEvent.themeRecommendShow(theme, pos, mShowCount);
            livIndicator.setVisibility(View.VISIBLE);
            ivPreview.setImageResource(R.drawable.transparent);
            // The position tag lets the load callback tell whether this view still shows the same
            // item: a holder bound at 3 and rebound at 11 before its first image arrives carries
            // tag 11, so the image for 3 is dropped.
            ivPreview.setTag(pos);
            ImageLoader.load(itemView.getContext(), theme.image, new ImageLoader.Callback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    int tag = (int)ivPreview.getTag();
                    if (pos == tag) {
                        livIndicator.setVisibility(View.GONE);
                        ivPreview.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On failure only the spinner is hidden; the transparent placeholder set
                    // during binding stays in place.
                    livIndicator.setVisibility(View.GONE);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickCount++;
                    StoreEvent.themeRecommendClick(theme, pos, mClickCount);
                    // The intent is built from the application context but started from the
                    // clicked view's context.
                    Intent intent = ThemeStoreThemeDetailActivity.newIntent(App.getContext(), theme);
                    v.getContext().startActivity(intent);
                    StoreEvent.themeClick(theme);
                }
            });
        }
    }
}
