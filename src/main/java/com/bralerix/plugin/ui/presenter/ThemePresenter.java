package com.bralerix.plugin.ui.presenter;

import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.ui.datalogic.OnPreviewModelChangeListener;
import com.bralerix.plugin.ui.datalogic.OnRecommendDataChangeListener;
import com.bralerix.plugin.view.adapter.ThemePreviewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

/**
 * Loads the main screen's preview and recommended themes as soon as it is created, and hands each
 * list over once.
 */
public class ThemePresenter {
    private OnPreviewModelChangeListener mPreviewListener;
    private OnRecommendDataChangeListener mRecommendListener;

    public ThemePresenter(OnPreviewModelChangeListener previewListener, OnRecommendDataChangeListener recommendListener) {
        mPreviewListener = previewListener;
        mRecommendListener = recommendListener;
        // Both requests start here; answers that come after unbind are dropped.
        ThemeRepository.INSTANCE.getPreviewThemes(new RequestManager.Callback<ResultData<List<Item>>>() {
            @Override
            public void success(Response<ResultData<List<Item>>> response, ResultData<List<Item>> data) {
                if (mPreviewListener != null && data != null && data.data != null) {
                    // A copy, so the listener can change the list without touching data.data.
                    List<Item> items = new LinkedList<>(data.data);
                    // Remembers the server's order, so a reset can restore it after swipes.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).mOriginPosition = i;
                    }
                    mPreviewListener.onPreviewItemLoadSuccess(items);
                }
            }
        });
        ThemeRepository.INSTANCE.getRecommendThemes(new RequestManager.Callback<ResultData<List<Item>>>() {
            @Override
            public void success(Response<ResultData<List<Item>>> response, ResultData<List<Item>> data) {
                if (mRecommendListener != null && data != null && data.data != null) {
                    mRecommendListener.onRecommendDataLoadSuccess(new ArrayList<>(data.data));
                }
            }
        });
    }

    /**
     * Returns the cards in their loaded order with the activate card last (on top). A list without
     * an activate card gets a new one.
     */
    public List<Item> resetPreviewData(List<Item> items) {
        List<Item> result = new LinkedList<>();
        Item active = null;
        // A null list yields a stack holding only the activate card.
        if (items != null) {
            for (Item item : items) {
                // If several cards carry the activate key, only the last one is kept.
                if (ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW.equals(item.key)) {
                    active = item;
                } else {
                    result.add(item);
                }
            }
        }
        // Restores the server order after swipes: positions 2,0,1 become 0,1,2.
        Collections.sort(result, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // Positions set at load are small list indices, so this subtraction does not
                // overflow.
                return a.mOriginPosition - b.mOriginPosition;
            }
        });
        if (active == null) {
            active = new Item();
            active.key = ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW;
        }
        result.add(active);
        return result;
    }

    /**
     * Answers that arrive later reach no one.
     */
    public void unbind() {
        // Pending callbacks still hold the presenter, but no longer the listeners.
        mPreviewListener = null;
        mRecommendListener = null;
    }
}
