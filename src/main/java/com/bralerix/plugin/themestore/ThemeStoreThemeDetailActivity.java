package com.bralerix.plugin.themestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.common.util.PackageUtil;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import retrofit2.Response;

/**
 * A store theme's detail: preview, name and the download button, which opens the theme's store
 * page. It shows the theme it was opened with at once, then refreshes it from the theme server.
 */
public class ThemeStoreThemeDetailActivity extends ThemeStoreBaseDetailActivity<Item> {
    private static final String EXTRA_ITEM = "extra_item";

    /**
     * The item travels as a Serializable extra; onCreate reads it back under the same key.
     */
    public static Intent newIntent(Context context, Item item) {
        return new Intent(context, ThemeStoreThemeDetailActivity.class).putExtra(EXTRA_ITEM, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing item closes the screen before any UI is built from it.
        mItem = (Item) getIntent().getSerializableExtra(EXTRA_ITEM);
        if (mItem == null) {
            finish();
            return;
        }
        // The item from the intent is shown at once; fetchItem replaces it when the server
        // answers.
        showItem();
        fetchItem(mItem.key);
    }

    @Override
    protected void fetchItem(String itemId) {
        ThemeRepository.INSTANCE.getTheme(itemId, new RequestManager.Callback<ResultData<Item>>() {
            @Override
            public void success(Response<ResultData<Item>> response, ResultData<Item> data) {
                // A reply without data keeps the item already shown, and a finishing screen is not
                // redrawn.
                if (data.data != null && !isFinishing()) {
                    mItem = data.data;
                    showItem();
                }
            }
        });
    }

    private void showItem() {
        buildUi(this, mItem.name, mItem.image, mItem.pkgName);
        ((TextView) findViewById(R.id.text_theme_name)).setText(itemName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_download) {
            onClickDownload();
            PackageUtil.gotoGooglePlay(this, mItem.pkgName, "theme_store_detail");
        }
    }

    @Override
    protected String getTrackerLayoutDownloadBtn() {
        return "theme_store_theme_detail_item_download_btn";
    }

    @Override
    protected int getAdmobNativeIdUnit() {
        return AdConstants.AdUnit.Native_Theme_Apply.ordinal();
    }

    @Override
    protected int getAdmobNativeIdUnitDefault() {
        return AdConstants.AdUnit.Native_Theme_Apply_Default.ordinal();
    }
}
