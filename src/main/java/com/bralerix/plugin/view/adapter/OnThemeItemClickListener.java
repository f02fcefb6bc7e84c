package com.bralerix.plugin.view.adapter;

import android.view.View;

import com.common.util.PackageUtil;
import com.bralerix.plugin.request.model.Item;

/**
 * Opens the store page of a tapped recommended theme.
 */
public class OnThemeItemClickListener implements OnItemClickListener<Item> {

    @Override
    public void onItemClick(View view, int position, Item item) {
        // A null item does nothing.
        if (item != null) {
            PackageUtil.gotoGooglePlay(view.getContext(), item.pkgName, "theme_recommend");
        }
    }
}
