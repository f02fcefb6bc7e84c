/*
 * Shows the theme store as a two-column grid that grows page by page. onCreate wires the grid,
 * adapter and scroll listener, then starts the presenter. Each page the presenter delivers through
 * onThemeLoaded is appended by the adapter, and reaching the end of the grid asks the presenter
 * for the next page.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.contract.StoreContract;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.presenter.StorePresenter;
import com.bralerix.plugin.request.model.Item;

import java.util.List;

public class StoreActivity extends BaseActivity implements StoreContract.View {
    /**
     * Assigned only through setPresenter, so the start() call in onCreate depends on the
     * StorePresenter constructor having already called it.
     */
    private StoreContract.Presenter mPresenter;

    private RecyclerView mRvContent;
    private StoreAdapter mAdapter;

    private int mLastVisibleItemPos;
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            final GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            // Stored before the null check so the field always holds the latest position;
            // findLastVisibleItemPosition gives -1 when no row is visible.
            mLastVisibleItemPos = lm.findLastVisibleItemPosition();
            if (mAdapter == null || mPresenter == null) {
                return;
            }
            // Fires only once scrolling stops with the final row shown: with 20 themes, a last
            // visible index of 19 gives 19 + 1 == 20, so loadMore runs; an empty grid gives -1 + 1
            // == 0 and also matches.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && mLastVisibleItemPos + 1 == mAdapter.getItemCount()) {
                mPresenter.loadMore();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        new StorePresenter(this);

        mRvContent = findViewById(R.id.rv_content_themes);
        mAdapter = new StoreAdapter();
        mRvContent.setAdapter(mAdapter);
        // The span count of 2 matches the column count passed to ItemSpaceDecoration below.
        mRvContent.setLayoutManager(new GridLayoutManager(this, 2));
        mRvContent.addItemDecoration(
                new ItemSpaceDecoration(
                        2,
                        (int) getResources().getDimension(R.dimen.theme_store_item_margin)
                )
        );
        findViewById(R.id.back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRvContent.addOnScrollListener(mScrollListener);
        mPresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRvContent.removeOnScrollListener(mScrollListener);
    }

    @Override
    public void onBackPressed() {
        // Back opens ThemeActivity and closes this screen, rather than using the default back
        // behaviour.
        startActivity(new Intent(App.getContext(), ThemeActivity.class));
        finish();
    }

    @Override
    public void setPresenter(StoreContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onThemeLoaded(List<Item> themes) {
        mAdapter.setThemes(themes);
    }
}
