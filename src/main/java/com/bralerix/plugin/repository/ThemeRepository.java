package com.bralerix.plugin.repository;

import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.kikatech.theme.core.config.model.DownloadList;

import java.util.List;

/**
 * The theme server's data, fetched through RequestManager.
 */
public enum ThemeRepository {
    /**
     * One shared instance. Each call enqueues a new request, and the answer comes back on the main
     * thread through RequestManager, or not at all.
     */
    INSTANCE;

    /** The keyboards to download, for the install page. */
    public void getKeyboardInfo(RequestManager.Callback<ResultData<DownloadList>> callback) {
        RequestManager.enqueue(RequestManager.api().getKeyboardInfo(), callback);
    }

    /** The themes of the main screen's preview cards. */
    public void getPreviewThemes(RequestManager.Callback<ResultData<List<Item>>> callback) {
        RequestManager.enqueue(RequestManager.api().getPreviewThemes(), callback);
    }

    /** The main screen's recommended themes. */
    public void getRecommendThemes(RequestManager.Callback<ResultData<List<Item>>> callback) {
        RequestManager.enqueue(RequestManager.api().getRecommendThemes(), callback);
    }

    /** One page (from 0) of the theme store's grid; an empty list after the last page. */
    public void getStoreThemes(int page, RequestManager.Callback<ResultData<List<Item>>> callback) {
        // The page goes out as the "page" query parameter, and StorePresenter stops at the first
        // empty list.
        RequestManager.enqueue(RequestManager.api().getStoreThemes(page), callback);
    }

    /** One theme, by its key, for the store's detail screen. */
    public void getTheme(String key, RequestManager.Callback<ResultData<Item>> callback) {
        RequestManager.enqueue(RequestManager.api().getTheme(key), callback);
    }
}
