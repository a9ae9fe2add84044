package com.obroro.zhipin.controller.callcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.quickadapter.BaseRvViewHolder;

import java.util.List;

/**
 * Draws one grid cell per string in the list.
 */
public class ImgAdapter extends BaseQuickAdapter<String,BaseRvViewHolder> {

    public ImgAdapter(int resId,List data){
        super(resId,data);
    }
    @Override
    protected BaseRvViewHolder createBaseViewHolder(View view) {
        return new BaseRvViewHolder(view);
    }

    @Override
    protected void convert(BaseRvViewHolder helper, String item) {
        // An empty or null item shows the placeholder background instead of loading a URL, and
        // drops a picture that a reused cell still holds.
        if (TextUtils.isEmpty(item)){
            helper.setBackgroundRes(R.id.iv_choose,R.drawable.img_choose);
            ((ImageView) helper.getView(R.id.iv_choose)).setImageDrawable(null);
        }else {
            helper.setHeaderImageURL(R.id.iv_choose,item);
        }
    }
}
