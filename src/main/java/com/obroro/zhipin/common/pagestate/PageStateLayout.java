/*
 * FrameLayout that keeps up to four state views as its children and shows at most one of them.
 * Each setter swaps its view into the layout, and the show methods make the chosen view visible
 * and hide the others.
 */
package com.obroro.zhipin.common.pagestate;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 页面状态布局：内容、加载中、重试、空 四个视图，同一时刻只显示其中一个
 */
public class PageStateLayout extends FrameLayout {

	public interface Callback {
		void onCallback();
	}

	private View mContentView;
	private View mLoadingView;
	private View mRetryView;
	private View mEmptyView;

	public PageStateLayout(Context context) {
		super(context);
	}

	// 把新视图放进本布局（已是孩子的不再添加），替换掉旧的
	private View replace(View old, View view) {
		// Null removes the old view and clears the slot; setting the same view again leaves it in
		// place.
		if (old != null && old != view) removeView(old);
		if (view != null && view.getParent() != this) addView(view);
		return view;
	}

	public void setContentView(View view) {
		mContentView = replace(mContentView, view);
	}

	public View getContentView() {
		return mContentView;
	}

	public void setLoadingView(View view) {
		mLoadingView = replace(mLoadingView, view);
		// Loading, retry and empty views start hidden, while the content view keeps its own
		// visibility until a show call.
		if (view != null) view.setVisibility(GONE);
	}

	public View getLoadingView() {
		return mLoadingView;
	}

	public void setRetryView(View view) {
		mRetryView = replace(mRetryView, view);
		if (view != null) view.setVisibility(GONE);
	}

	public View getRetryView() {
		return mRetryView;
	}

	public void setEmptyView(View view) {
		mEmptyView = replace(mEmptyView, view);
		if (view != null) view.setVisibility(GONE);
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	public void showContent() {
		showView(mContentView, null);
	}

	public void showLoading() {
		showView(mLoadingView, null);
	}

	public void showRetry() {
		showView(mRetryView, null);
	}

	public void showEmpty() {
		showView(mEmptyView, null);
	}

	// 只显示 view，其余隐藏；显示后回调
	public void showView(View view, Callback callback) {
		View[] views = {mContentView, mLoadingView, mRetryView, mEmptyView};
		for (View v : views) {
			// Every view other than the target becomes GONE, so a null or foreign view hides all
			// four; the callback then runs synchronously.
			if (v != null) v.setVisibility(v == view ? VISIBLE : GONE);
		}
		if (callback != null) callback.onCallback();
	}
}
