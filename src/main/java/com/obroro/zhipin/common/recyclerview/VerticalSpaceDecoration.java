/*
 * Item decoration that adds a fixed pixel gap below every item, the last one included.
 */
package com.obroro.zhipin.common.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每一行下方留出 space 像素的间距（最后一行也留）
 */
public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public VerticalSpaceDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Set after super, which clears the rect, so only the bottom gets space.
        outRect.bottom = mSpace;
    }
}
