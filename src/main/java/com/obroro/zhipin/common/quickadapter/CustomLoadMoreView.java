/*
 * Gives the list library's load-more footer its layout and three child ids; the library shows the
 * child for its current state, so each id must exist there.
 */
package com.obroro.zhipin.common.quickadapter;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.obroro.zhipin.R;

/**
 * 列表底部的加载更多：加载中、加载失败、没有更多
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
