/*
 * Multi-type list adapter that picks each row's layout from the item's own type.
 * getDefItemViewType reads the type from the item at a position, and onCreateDefViewHolder looks
 * up the layout registered for that type with addItemType. Binding casts each item to T and passes
 * it to the typed convert. Every type must be registered before its views are created.
 */
package com.obroro.zhipin.common.quickadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obroro.zhipin.common.quickadapter.entity.MultiItemEntity;

import java.util.List;

@SuppressLint("UseSparseArrays")
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity>
		extends BaseQuickAdapter {
	
	/**
	 * 这里保存每一种类型对应的布局文件
	 */
	private SparseArray<Integer> layouts;
	
	public BaseMultiItemQuickAdapter(Context context, List data) {
		super(context, data);
	}
	
	@Override
	protected int getDefItemViewType(int position) {
		return ((MultiItemEntity) mData.get(position)).getItemType();
	}
	
	@Override
	protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent,
	                                               int viewType) {
		return createBaseViewHolder(parent, getLayoutId(viewType));
	}
	
	/**
	 * 通过不同的类型选择不同的布局
	 */
	private int getLayoutId(int viewType) {
		// A type with no registered layout returns null, which fails when unboxed; if addItemType
		// was never called, layouts itself is null.
		return layouts.get(viewType);
	}
	
	/**
	 * 此方法用于绑定布局文件
	 */
	protected void addItemType(int type, int layout) {
		// Created on the first registration; registering the same type again replaces its layout.
		if (layouts == null) {
			layouts = new SparseArray<>();
		}
		layouts.put(type, layout);
	}
	
	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		// Unchecked cast: every element of mData must be a T, or binding throws
		// ClassCastException.
		convert(helper, (T) item);
	}
	
	protected abstract void convert(BaseViewHolder helper, T item);
}
