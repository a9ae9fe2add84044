/*
 * Base RecyclerView adapter over a list of items. Subclasses choose each position's view type,
 * create a holder per type (usually through createBaseViewHolder) and fill it from the item in
 * convert.
 */
package com.obroro.zhipin.common.quickadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：子类给出每项的类型、布局和绑定
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

	protected Context mContext;
	protected List<T> mData;

	public BaseQuickAdapter(Context context, List<T> data) {
		mContext = context;
		// A null list becomes an empty one, so getItemCount never meets null; a given list is kept
		// as is, not copied.
		mData = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		return getDefItemViewType(position);
	}

	protected abstract int getDefItemViewType(int position);

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateDefViewHolder(parent, viewType);
	}

	protected abstract BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType);

	protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
		// attachToRoot is false so the parent's layout params apply while RecyclerView attaches
		// the view itself.
		return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		convert(holder, mData.get(position));
	}

	protected abstract void convert(BaseViewHolder helper, T item);
}
