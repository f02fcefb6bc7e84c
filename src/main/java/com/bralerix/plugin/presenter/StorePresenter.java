package com.bralerix.plugin.presenter;

import com.bralerix.plugin.contract.StoreContract;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;

import java.util.List;

import retrofit2.Response;

/**
 * Loads the theme store's pages one after another. A failed request calls nothing back, so the
 * same page is simply asked for again on the next try.
 */
public class StorePresenter implements StoreContract.Presenter {
    private final StoreContract.View mView;
    /** The next page to show; it only moves on when a page arrives. */
    private int mNextPage;
    /** Set by an empty page: the store has no more themes. */
    private boolean mNoMore;
    /**
     * Tells the first resume, which comes right after start(), apart from a later return to the
     * screen.
     */
    private boolean mResumedBefore;

    public StorePresenter(StoreContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        loadMore();
    }

    @Override
    public void resume() {
        // Coming back to the screen tries the first page again if it never arrived (for example,
        // the server was down). The first resume follows start(), which has just asked.
        if (mResumedBefore && mNextPage == 0) {
            loadMore();
        }
        mResumedBefore = true;
    }

    @Override
    public void loadMore() {
        if (mNoMore) {
            return;
        }
        // Kept so that the answer can tell whether its page is still the one wanted.
        final int page = mNextPage;
        ThemeRepository.INSTANCE.getStoreThemes(page, new RequestManager.Callback<ResultData<List<Item>>>() {
            @Override
            public void success(Response<ResultData<List<Item>>> response, ResultData<List<Item>> data) {
                // A page asked for twice arrives twice; only its first answer is shown.
                if (page != mNextPage || data.data == null) {
                    return;
                }
                // An empty page stops loading for good, since every later loadMore returns at
                // once.
                if (data.data.isEmpty()) {
                    mNoMore = true;
                    return;
                }
                // Moves on before showing, so a second answer for this page fails the check above.
                mNextPage++;
                mView.onThemeLoaded(data.data);
            }
        });
    }
}
