/*
 * Wraps one content view in a PageStateLayout so that it can be swapped with loading, retry or
 * empty views. open accepts an Activity, wrapping the first child of its content area, or a View,
 * wrapping that view in place; in both cases it keeps the child's index and layout params, and
 * close later puts the content back. Each show method builds its state view on first use through
 * setupLayout, then calls the listener's onShowLayout with the caller's arguments. The
 * one-argument constructor does not open, so open must run before any show method.
 */
package com.obroro.zhipin.common.pagestate;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroro.zhipin.R;

/**
 * 当前页面内容管理器
 * 通过页面内容管理器，可实现：内置布局的加载、空布局和重试布局切换，自定义布局的加载、空布局和重试布局切换
 */
public class PageStateManager {
	/**
	 * Static and mutable, so changing one affects every manager that has not yet built that page's
	 * view.
	 */
	public static int BASE_LOADING_LAYOUT_ID = R.layout.n_page_state_loading;
	public static int BASE_RETRY_LAYOUT_ID   = R.layout.n_page_state_retry;
	public static int BASE_EMPTY_LAYOUT_ID   = R.layout.n_page_state_empty;
	
	public static final int NO_LAYOUT_ID     = -1;
	public static final int PAGE_LOADING     = 0;
	public static final int PAGE_RETRY       = 1;
	public static final int PAGE_EMPTY       = 2;
	public static final int PAGE_CONTENT     = 3;
	
	public PageStateLayout mPageStateLayout;
	
	/**
	 * Updated by each show method and read through getCurrPage.
	 */
	int currPage = PAGE_CONTENT;
	
	LayoutInflater inflater;
	
	OnPageStateListener mListener;
	
	/**
	 * Leaves mPageStateLayout and inflater null; open must be called before any show method.
	 */
	public PageStateManager(OnPageStateListener listener) {
		mListener = listener;
	}
	
	public PageStateManager(Object context, OnPageStateListener listener) {
		mListener = listener;
		open(context);
	}
	
	private int getBaseLayoutId(int page) {
		switch (page) {
			case PAGE_LOADING:
				return BASE_LOADING_LAYOUT_ID;
			case PAGE_RETRY:
				return BASE_RETRY_LAYOUT_ID;
			case PAGE_EMPTY:
				return BASE_EMPTY_LAYOUT_ID;
		}
		return NO_LAYOUT_ID;
	}
	
	/**
	 * Priority: a layout id from the listener, then a view the listener builds, then the base
	 * layout for the page. PAGE_CONTENT has no base id, so without a listener view nothing is set.
	 * Inflation passes the wrapper as parent without attaching, so the layout params resolve
	 * against it.
	 */
	private void setupLayout(int page) {
		View layout = null;
		if (mListener != null) {
			int layoutId = mListener.generateLayoutId(page);
			if (layoutId != NO_LAYOUT_ID) {
				layout = inflater.inflate(layoutId, mPageStateLayout, false);
			} else {
				layout = mListener.generateLayout(mPageStateLayout, page);
			}
		}
		if (layout == null) {
			int layoutId = getBaseLayoutId(page);
			if (layoutId != NO_LAYOUT_ID) {
				layout = inflater.inflate(layoutId, mPageStateLayout, false);
			}
		}
		if (layout != null) {
			setLayout(layout, page);
		}
	}
	
	private void setLayout(View layout, int page) {
		switch (page) {
			case PAGE_LOADING:
				mPageStateLayout.setLoadingView(layout);
				break;
			case PAGE_RETRY:
				mPageStateLayout.setRetryView(layout);
				break;
			case PAGE_EMPTY:
				mPageStateLayout.setEmptyView(layout);
				break;
		}
		if (mListener != null) {
			// Runs after the view is handed to the wrapper, so a listener can look up child views
			// here.
			mListener.onGenerateLayout(layout, page);
		}
	}
	
	public static PageStateManager generate(Object context, OnPageStateListener listener) {
		return new PageStateManager(context, listener);
	}
	
	public void showLoading(Object... objects) {
		// Each state view is built once per manager, so onGenerateLayout fires once per page while
		// onShowLayout fires on every call.
		if (mPageStateLayout.getLoadingView() == null) {
			setupLayout(PageStateManager.PAGE_LOADING);
		}
		currPage = PAGE_LOADING;
		mPageStateLayout.showLoading();
		if (mListener != null) {
			mListener.onShowLayout(mPageStateLayout.getLoadingView(), PageStateManager.PAGE_LOADING, objects);
		}
	}
	
	public void showRetry(Object... objects) {
		if (mPageStateLayout.getRetryView() == null) {
			setupLayout(PageStateManager.PAGE_RETRY);
		}
		currPage = PAGE_RETRY;
		mPageStateLayout.showRetry();
		if (mListener != null) {
			mListener.onShowLayout(mPageStateLayout.getRetryView(), PageStateManager.PAGE_RETRY, objects);
		}
	}
	
	public void showContent(Object... objects) {
		// No lazy setup and no listener callback, since the content view is the one passed to
		// open.
		currPage = PAGE_CONTENT;
		mPageStateLayout.showContent();
	}
	
	public void showEmpty(Object... objects) {
		if (mPageStateLayout.getEmptyView() == null) {
			setupLayout(PageStateManager.PAGE_EMPTY);
		}
		currPage = PAGE_EMPTY;
		mPageStateLayout.showEmpty();
		if (mListener != null) {
			mListener.onShowLayout(mPageStateLayout.getEmptyView(), PageStateManager.PAGE_EMPTY, objects);
		}
	}
	
	public void close() {
		PageStateLayout layout = mPageStateLayout;
		// Nulled at once, so isOpen turns false and later show calls or a second close throw; the
		// unwrapping itself waits for the callback after the content is shown.
		mPageStateLayout = null;
		// 在显示完成后再移除
		layout.showView(layout.getContentView(), new CloseCallback(layout));
	}
	
	public void open(Object context) {
		Context      ctx;
		ViewGroup parent;
		// Activity
		if (context instanceof Activity) {
			ctx = (Activity) context;
			// For an Activity, the view wrapped is the first child of android.R.id.content.
			parent = ((Activity) context).findViewById(android.R.id.content); // DecorView的孩子，表示content的布局
		} else if (context instanceof View) { // View
			ctx = ((View) context).getContext();
			parent = (ViewGroup) ((View) context).getParent();
		} else {
			throw new IllegalArgumentException("the argument's type must be Activity: init(context)");
		}
		if (ctx instanceof Activity) {
			this.inflater = ((Activity) ctx).getLayoutInflater();
		} else {
			// A View's context need not be an Activity, so LayoutInflater.from covers the other
			// contexts.
			this.inflater = LayoutInflater.from(ctx);
		}
		
		// 将子孩子摘除，并记录其所在的位置
		int pos      = 0;
		int count = parent.getChildCount();
		// For an Activity, pos stays 0 to match child 0; for a View, the loop finds its index. For
		// example, a view at index 2 of 3 children gets its wrapper inserted at 2.
		View child = context instanceof View? (View) context : parent.getChildAt(0);
		if (context instanceof View) {
			for (int i = 0; i < count; ++i) {
				if (parent.getChildAt(i) == child) {
					pos = i;
					break;
				}
			}
		}
		parent.removeView(child);
		
		// 以指定的孩子视图设置PageStateLayout
		PageStateLayout layout = new PageStateLayout(ctx);
		// The wrapper takes the child's own layout params so that it fills the same slot in the
		// parent.
		parent.addView(layout, pos, child.getLayoutParams());
		layout.setContentView(child);
		
		mPageStateLayout = layout;
		// When the parent is already a PageStateLayout from another manager, its content reference
		// is moved to the new wrapper, which now holds the old content.
		if (parent instanceof PageStateLayout) {
			((PageStateLayout) parent).setContentView(layout);
		}
		
	}
	
	public boolean isOpen() {
		return mPageStateLayout != null;
	}
	
	public int getCurrPage() {
		return currPage;
	}

	/**
	 * Reverses open: it finds the wrapper's index, removes the wrapper, and inserts the content at
	 * that index with the wrapper's params.
	 */
	private static class CloseCallback implements PageStateLayout.Callback {
		PageStateLayout layout;

		public CloseCallback(PageStateLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onCallback() {
			ViewGroup grandpa  = (ViewGroup) layout.getParent();
			int pos    = 0;
			int count = grandpa.getChildCount();
			// 找到自身在父布局中的位置
			for (int i = 0; i < count; ++i) {
				if (grandpa.getChildAt(i) == layout) {
					pos = i;
					break;
				}
			}
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			grandpa.removeViewAt(pos);
			View content = layout.getContentView();
			// The content must leave the wrapper before it is added to grandpa, because Android
			// refuses to add a view that still has a parent.
			layout.removeView(layout.getContentView());
			grandpa.addView(content, pos, params); // 使当前内容直接贴入父布局
		}
	}
	
}
