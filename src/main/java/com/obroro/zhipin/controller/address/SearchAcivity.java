/*
 * Address picker screen: with an empty search box it lists the first page of saved history, and
 * with text it runs an AMap POI search in the city passed in and lists the results. Tapping a row
 * from either list saves that position to history, returns it to the caller and ends the screen.
 * SearchAcivity_ binds the views and then calls initUI.
 */
package com.obroro.zhipin.controller.address;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.model.PositionItem;
import com.obroro.zhipin.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索地址：extra "mPos" 当前地址，"city" 城市编码；选中的地点存入历史并以 "item" 返回
 */
@EActivity(R.layout.activity_search)
public class SearchAcivity extends BaseBackActivity implements TextWatcher, PoiSearch.OnPoiSearchListener {

    @ViewById(R.id.et_search)
    EditText mEtSearch;
    @ViewById(R.id.tv_cur_pos)
    TextView mTvCurPos;
    @ViewById(R.id.rv_search)
    RecyclerView mRvSearch;
    private PositionAdapter mAdapter;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mTvCurPos.setText(getIntent().getStringExtra("mPos"));
        mRvSearch.setLayoutManager(new LinearLayoutManager(this));
        // 未输入关键字时列出历史地址
        mAdapter = new PositionAdapter(HistoryPositionUtil.getHistoryPosition(1));
        mRvSearch.setAdapter(mAdapter);
        mRvSearch.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                PositionItem item = (PositionItem) adapter.getItem(position);
                // Saving first puts the picked position into the history table that
                // HistoryPositionUtil reads.
                item.save();
                setResult(RESULT_OK, new Intent().putExtra("item", item));
                finish();
            }
        });
        mEtSearch.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Blank or whitespace-only input brings back the history page instead of searching.
        if (TextUtils.isEmpty(keyword)) {
            mAdapter.setNewData(HistoryPositionUtil.getHistoryPosition(1));
            return;
        }
        // The type is left empty and the search runs in the city from the intent extra; each text
        // change starts its own asynchronous search, and whichever result arrives last fills the
        // list.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", getIntent().getStringExtra("city"));
        query.setPageSize(10);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // On an error code or a null result the current list stays as it was.
        if (rcode != AMapException.CODE_AMAP_SUCCESS || result == null) {
            return;
        }
        List<PositionItem> list = new ArrayList<>();
        for (PoiItem poi : result.getPois()) {
            // The snippet is used as the address line, falling back to the title when the snippet
            // is empty.
            String address = TextUtils.isEmpty(poi.getSnippet()) ? poi.getTitle() : poi.getSnippet();
            list.add(new PositionItem(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude(), address, poi.getTitle()));
        }
        mAdapter.setNewData(list);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {
    }

    @Override
    @Click(R.id.layout_used_address)
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_used_address) {
            // The base class gets the click first; this id opens the used-address list without
            // waiting for a result.
            startActivity(new Intent(this, UsedAddressActivity_.class));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private class PositionAdapter extends BaseQuickAdapter<PositionItem, BaseViewHolder> {
        PositionAdapter(List<PositionItem> data) {
            // Each row binds the item's name and address into the item_search layout.
            super(R.layout.item_search, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PositionItem item) {
            helper.setText(R.id.tv_name, item.getName())
                    .setText(R.id.tv_address, item.getAddress());
        }
    }
}
