/*
 * Shows the user's credit score and the first page of their credit records, with swipe-to-refresh
 * and paging through the list. initUI reads the token and user id from ACache, attaches the
 * refresh listener, shows the score from the launching intent and loads page 1. getCreditHistory
 * builds a new CreditHistoryActivity.HistoryAdapter from each first-page answer. When the list
 * scrolls to its end, onLoadMoreRequested asks for the next page, and setPageInfo keeps the paging
 * fields in step with every answer. The two clickable rows open the rule page and the
 * negative-record list.
 */
package com.obroro.zhipin.controller.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.common.quickadapter.CustomLoadMoreView;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.CreditHistoryModel;
import com.obroro.zhipin.model.Page;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 信用积分
 */
@EActivity(R.layout.activity_credit)
public class CreditActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,TagAndCode{


    /**
     * Stays null unless a non-empty access token is cached; getCreditHistory and
     * onLoadMoreRequested return early while it is empty.
     */
    String                                        userId = null;
    String                                        token;
    @ViewById(R.id.tv_total_score)
    TextView tvTotalScore;
    @ViewById(R.id.layout_credit)
    LinearLayout mLayCredit;

    /**
     * Paging state below is filled only by setPageInfo from each server answer, so it is zero
     * until the first successful load.
     */
    private int                                   mTotalPage;
    RecyclerView mRvHistory;
    SwipeRefreshLayout mSwipeRefresh;
    /**
     * Request type for myCreditHistory, set to "0" in initUI, the same value as
     * CreditHistoryActivity.ALL_HISTORY.
     */
    String type;
    private int      mCurrentPage;
    private int      mToTalCount;
    private int      mPageSize;
    String TAG="mTag CreditActivity ";
    /**
     * Row adapter shared with CreditHistoryActivity; null until the first successful load, and
     * replaced on every later one.
     */
    CreditHistoryActivity.HistoryAdapter mAdapter = null;


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // The user id is read only when a token exists, so a cached id without a token is ignored.
        token = ACache.get(this).getAsString("access_token");
        if (!TextUtils.isEmpty(token)) {
            userId = ACache.get(this).getAsString("user_id");
        }
        // These two views have no @ViewById, so they are looked up here and exist only once initUI
        // has run.
        mRvHistory = findViewById(R.id.rv_credit_history);
        mSwipeRefresh=findViewById(R.id.refresh);
        mSwipeRefresh.setOnRefreshListener(this);
        type = "0";
        // The refresh listener is already attached at this point, so swiping still calls
        // getCreditHistory, which then returns at once.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        initIntent();
        getCreditHistory();
    }

    /**
     * Shows the score only if the caller passed a bundle under "EXTRA_CREDIT_INFO"; a bundle
     * without "score" gives 0, and with no bundle the layout's own text stays.
     */
    private void initIntent(){
        Intent intent=getIntent();
        if(intent.hasExtra("EXTRA_CREDIT_INFO")){
            Bundle bundle=intent.getBundleExtra("EXTRA_CREDIT_INFO");
            int score=bundle.getInt("score");
            tvTotalScore.setText(String.valueOf(score));
        }
    }
    /**
     * 获取信用总记录
     */
    private void getCreditHistory() {
        Log.i(TAG, "getCreditHistory: get credit history");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        apiHelper.myCreditHistory(userId, type, 1, getHttpUIDelegate(), "", new
                ApiCallback<CreditHistoryModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, CreditHistoryModel model) {
                        super.onApiCallback(response, model);
                        // Swiping works again once the answer is in, whatever it is.
                        mSwipeRefresh.setEnabled(true);
                        // Both the HTTP result and the API code must succeed; otherwise the
                        // current list and paging state are left as they are.
                        if (response.isSuccessful() && model.code.equals(Config.API_CODE_OK)) {
                            setPageInfo(model.getData().getPage());
                            // Every successful first-page load installs a new layout manager and
                            // adapter, so rows appended by earlier load-more calls are dropped.
                            mRvHistory.setLayoutManager(new LinearLayoutManager(CreditActivity.this));
                            mAdapter = new CreditHistoryActivity.HistoryAdapter(R.layout.layout_credit_item, model
                                    .getData().getR1_CreditList());
                            mAdapter.setOnLoadMoreListener(CreditActivity.this);
                            // Paging is offered only when there is more than one page of records,
                            // e.g. 25 records with a page size of 10 enables it, while 8 records
                            // do not.
                            mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                            mAdapter.setLoadMoreView(new CustomLoadMoreView());
                            mRvHistory.setAdapter(mAdapter);
                        }
                    }
                });
    }

    /**
     * 设置分页信息
     *
     * @param page
     */
    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    @Override
    @Click({R.id.tv_credit_rule_statment,R.id.tv_negative_record})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Opens UserGuideActivity_ with the rule page address under "url", built from
            // Config.CREDIT_STATEMENT, and the screen title under "title".
            case R.id.tv_credit_rule_statment:
                Intent intent=new Intent(CreditActivity.this,UserGuideActivity_.class);
                intent.putExtra("url","http://app.example/home/Notice/index.html?file="+ Config.CREDIT_STATEMENT);
                intent.putExtra("title",getText(R.string.credit_statement));
                startActivity(intent);
            break;
            case R.id.tv_negative_record:
                // 跳转到负面信用列表
                startActivity(new Intent(CreditActivity.this,CreditHistoryActivity_.class).putExtra("tag","neagtive"));
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Swiping is turned off while a next page is decided, so a refresh does not swap the
        // adapter during the append.
        mSwipeRefresh.setEnabled(false);
        // For example, on page 2 of 3 this asks for page 3, and on page 3 of 3 it takes the else
        // branch.
        if (mCurrentPage < mTotalPage) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            apiHelper.myCreditHistory(userId, type, mCurrentPage + 1,
                    getHttpUIDelegate(), "",new ApiCallback<CreditHistoryModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, CreditHistoryModel model) {
                            super.onApiCallback(response, model);
                            if (response.isSuccessful()) {
                                if (model.code.equals(Config.API_CODE_OK)) {
                                    setPageInfo(model.getData().getPage());
                                    List<CreditHistoryModel.Data.R1_CreditList> list = model.getData()
                                            .getR1_CreditList();
                                    // setPageInfo takes the page number from the answer. An empty
                                    // page is treated as a failure, so the footer offers a retry
                                    // instead of ending.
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
            // Swiping is re-enabled as soon as the request has been sent, before the answer
            // arrives.
            mSwipeRefresh.setEnabled(true);
        } else {
            // After one second the footer is switched to its end state, so no further pages are
            // requested.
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
        // Hides the spinner at once and disables swiping until the answer arrives.
        mSwipeRefresh.setRefreshing(false);
        mSwipeRefresh.setEnabled(false);
        getCreditHistory();

    }
}
