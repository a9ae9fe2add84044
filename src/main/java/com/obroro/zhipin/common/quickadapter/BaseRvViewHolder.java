/*
 * Holder for the list library's adapters that adds chainable helpers loading an image from a URL
 * into the view with the given id.
 */
package com.obroro.zhipin.common.quickadapter;

import android.view.View;

import com.obroro.zhipin.util.ImageLoaderManager;

/**
 * 列表项 ViewHolder，加上按地址加载图片
 */
public class BaseRvViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

    public BaseRvViewHolder(View view) {
        super(view);
    }

    // 头像类小图
    public BaseRvViewHolder setHeaderImageURL(int viewId, String url) {
        ImageLoaderManager.setLoadPhoto(url, getView(viewId));
        return this;
    }

    // 大图
    public BaseRvViewHolder setBigImageURL(int viewId, String url) {
        ImageLoaderManager.setLoadImage(url, getView(viewId));
        return this;
    }
}
