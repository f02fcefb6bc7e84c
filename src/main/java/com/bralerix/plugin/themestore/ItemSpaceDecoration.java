package com.bralerix.plugin.themestore;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal space around and between the cells of a grid with spanCount columns.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpace;

    public ItemSpaceDecoration(int spanCount, int space) {
        mSpanCount = spanCount;
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // Column c of n gets space - c*space/n on the left and (c+1)*space/n on the right, so
        // neighbours add up to one space: n=3, space=30 gives 30|10, 20|20, 10|30.
        outRect.left = mSpace - column * mSpace / mSpanCount;
        outRect.right = (column + 1) * mSpace / mSpanCount;
        // Only the first row gets top space; every row's bottom space separates it from the next.
        outRect.top = position < mSpanCount ? mSpace : 0;
        outRect.bottom = mSpace;
    }
}
