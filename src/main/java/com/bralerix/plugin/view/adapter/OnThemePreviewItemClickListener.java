package com.bralerix.plugin.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.common.util.PackageUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.bralerix.plugin.request.model.Item;

/**
 * Taps on the preview cards: the activate card activates, a theme card opens its store page.
 */
public class OnThemePreviewItemClickListener implements CommonAdapter.OnItemClickListener {
    private OnActiveClickListener mOnActiveClickListener;

    public OnThemePreviewItemClickListener(OnActiveClickListener onActiveClickListener) {
        mOnActiveClickListener = onActiveClickListener;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, Object data, int position) {
        // Unchecked cast: every item in the adapter must be an Item.
        Item item = (Item) data;
        // The activate card is told apart by its key.
        if (ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW.equals(item.key)) {
            // The listener must be non-null whenever the activate card can be tapped.
            mOnActiveClickListener.onActiveClick();
        } else {
            PackageUtil.gotoGooglePlay(view.getContext(), item.pkgName, "theme_preview");
        }
    }
}
