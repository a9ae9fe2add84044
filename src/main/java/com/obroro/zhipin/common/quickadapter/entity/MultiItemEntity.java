/*
 * Implemented by list items whose integer type picks their layout.
 */
package com.obroro.zhipin.common.quickadapter.entity;

/**
 * 多类型列表项：类型决定所用的布局
 */
public interface MultiItemEntity {
	int getItemType();
}
