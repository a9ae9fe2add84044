/*
 * Lists the user's credit records page by page, either all records or only negative ones, and
 * defines HistoryAdapter, which CreditActivity also uses. initUI reads the user id, picks the
 * request type and title from the "tag" extra and loads page 1. getCreditHistory builds a new
 * adapter, with an empty-list message, from each first-page answer. onLoadMoreRequested appends
 * the next page and drops answers that arrive after a refresh has replaced the adapter.
 * setPageInfo copies the paging fields from every answer.
 */
package com.obroro.zhipin.controller.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.common.quickadapter.CustomLoadMoreView;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.CreditHistoryModel;
import com.obroro.zhipin.model.Page;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 信用积分流水
 */
@EActivity(R.layout.activity_credit_history)
public class CreditHistoryActivity extends BaseBackActivity implements BaseQuickAdapter
        .RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Values for the type sent to myCreditHistory; initUI writes the same strings as literals.
     */
    public static final String ALL_HISTORY = "0";
    public static final String NEGATIVE_HISTORY = "1";

    @ViewById(R.id.rv_credit_history)
    RecyclerView mRvHistory;
    @ViewById(R.id.SwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @ViewById(R.id.tv_credit_title)
    TextView mTvTitle;


    /**
     * Read from ACache without checking the token and passed to every request as it is, even when
     * empty.
     */
    private String           userId;

    private int              mCurrentPage;
    private int              mTotalPage;
    private int              mToTalCount;
    private int              mPageSize;

    /**
     * Replaced on each successful first-page load; onLoadMoreRequested compares against it to spot
     * a refresh made in between.
     */
    private HistoryAdapter   mAdapter;
    private String           type;


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        userId = ACache.get(this).getAsString("user_id");
        mSwipeRefresh.setOnRefreshListener(this);
        //根据传过来的tag判断是信用历史还是负面信用
        String tag = getIntent().getStringExtra("tag");
        // Any non-empty "tag" selects the negative list; a missing or empty one selects the full
        // history.
        if (TextUtils.isEmpty(tag)) {
            type = "0";
            mTvTitle.setText("我的信用历史");
        } else {
            type = "1";
            mTvTitle.setText("我的负面信用");
        }
        getCreditHistory();
    }

    /**
     * 获取信用历史记录
     */
    private void getCreditHistory() {
        apiHelper.myCreditHistory(userId, type, 1, getHttpUIDelegate(), "", new
                ApiCallback<CreditHistoryModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, CreditHistoryModel model) {
                        super.onApiCallback(response, model);
                        // Both the HTTP result and the API code must succeed; otherwise the
                        // current list is kept.
                        if (response.isSuccessful() && model.code.equals(Config.API_CODE_OK)) {
                            setPageInfo(model.getData().getPage());
                            mRvHistory.setLayoutManager(new LinearLayoutManager(CreditHistoryActivity.this));
                            // Each first-page load installs a new adapter, dropping rows appended
                            // by earlier load-more calls.
                            mAdapter = new HistoryAdapter(R.layout.layout_credit_item, model.getData().getR1_CreditList());
                            mAdapter.setOnLoadMoreListener(CreditHistoryActivity.this);
                            // Paging is offered only when the total exceeds one page, e.g. 25
                            // records with a page size of 10.
                            mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                            // Shown in place of rows when the first page has no records.
                            mAdapter.setEmptyView(getEmptyView("暂无信用历史记录"));
                            mAdapter.setLoadMoreView(new CustomLoadMoreView());
                            mRvHistory.setAdapter(mAdapter);
                        }
                    }
                });
    }

    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    /**
     * Inflates with the list's parent for layout params but without attaching, since the adapter
     * places the view itself.
     */
    private View getEmptyView(String msg) {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view,
                (ViewGroup) mRvHistory.getParent(), false);
        TextView tvMsg = emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        return emptyView;
    }

    /**
     * Draws one row per credit record: remark, time and signed score.
     */
    public static class HistoryAdapter extends BaseQuickAdapter<CreditHistoryModel.Data.R1_CreditList,
            BaseViewHolder> {

        /**
         * One formatter per adapter, reused for every row, using the device's default time zone.
         */
        private SimpleDateFormat  sdf;

        public HistoryAdapter(int layoutResId, List<CreditHistoryModel.Data.R1_CreditList> data) {
            super(layoutResId, data);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        @Override
        protected void convert(BaseViewHolder helper, CreditHistoryModel.Data.R1_CreditList item) {
            // The record time is parsed as seconds since the epoch and multiplied by 1000 for
            // Date, e.g. "90" becomes 90000 ms; a non-numeric value makes parseLong throw.
            helper.setText(R.id.tv_remark, item.getRemark()).setText(R.id.tv_time, sdf
                    .format(new Date(Long.parseLong(item.getTime())*1000)));
            //根据类型设置加减积分
            if (item.getType().equals("1")) {
                helper.setText(R.id.tv_score, "+" + item.getScorc());
            } else {
                helper.setText(R.id.tv_score, "-" + item.getScorc());
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefresh.setEnabled(false);
        if (mCurrentPage < mTotalPage) {
            // Keeps the adapter current at request time, for the identity check in the callback.
            final HistoryAdapter adapter = mAdapter;
            apiHelper.myCreditHistory(userId, type, mCurrentPage + 1,
                    getHttpUIDelegate(), "",new ApiCallback<CreditHistoryModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, CreditHistoryModel model) {
                            super.onApiCallback(response, model);
                            // A refresh in the meantime replaced the list, so this page is dropped.
                            if (adapter != mAdapter) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                if (model.code.equals(Config.API_CODE_OK)) {
                                    setPageInfo(model.getData().getPage());
                                    List<CreditHistoryModel.Data.R1_CreditList> list = model.getData()
                                            .getR1_CreditList();
                                    // setPageInfo takes the page number from the answer. An empty
                                    // page counts as a failure, so the footer offers a retry.
                                    if (list != null && list.size() > 0) {
                                        mAdapter.addData(list);
                                        mAdapter.loadMoreComplete();
                                    } else {
                                        mAdapter.loadMoreFail();
                                    }
                                } else {
                                    mAdapter.loadMoreFail();
                                }
                            } else {
                                mAdapter.loadMoreFail();
                            }
                        }
                    });
            mSwipeRefresh.setEnabled(true);
        } else {
            // With no pages left, the footer is switched to its end state after one second.
            mRvHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden right after the request is sent; swiping stays enabled, unlike in
        // CreditActivity.
        getCreditHistory();
        mSwipeRefresh.setRefreshing(false);
    }
}
