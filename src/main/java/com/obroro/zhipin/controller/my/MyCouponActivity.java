/*
 * Shows the signed-in user's coupons in a paged list with pull-to-refresh, and lets the user
 * redeem a typed code for a new coupon. initUI runs once the views are bound. It reads the user id
 * from ACache, sets the refresh, text and button listeners, and loads page 1 when the network is
 * up. getMyCoupon rebuilds the adapter from page 1, while onLoadMoreRequested appends the next
 * page; both pass the server's page block through setPageInfo, whose paging fields they share.
 * setPageInfo also caches the total count and sets the activity result for whoever opened the
 * screen.
 */
package com.obroro.zhipin.controller.my;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.common.quickadapter.CustomLoadMoreView;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.MyCouponModel;
import com.obroro.zhipin.model.Page;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.NetUtil;
import com.obroro.zhipin.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_coupon)
public class MyCouponActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    @ViewById(R.id.rv_coupon)
    RecyclerView mRvCoupon;
    @ViewById(R.id.et_invitation)
    EditText mEtInvite;
    @ViewById(R.id.btn_exchange)
    Button mBtnExChange;
    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private String userId;

    private CouponAdapter mAdapter;
    private SimpleDateFormat sdf;
    private int mCurrentPage;
    private int mPageSize;
    private int mTotalPage;
    private int mToTalCount;
    private ACache mACache;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        mACache = ACache.get(this);
        // May be null when nothing is cached, and getMyCoupon then makes no request.
        userId = mACache.getAsString("user_id");

        // One formatter is shared by every row drawn in CouponAdapter.convert.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mEtInvite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only switches the button background to show whether a code is typed. The click
                // handler checks for an empty code separately.
                if (!TextUtils.isEmpty(s.toString())) {
                    mBtnExChange.setBackgroundResource(R.drawable.shape_coupon_right);
                } else {
                    mBtnExChange.setBackgroundResource(R.drawable.shape_coupon_right_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mBtnExChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the field is read, so with no network nothing is sent and the
                // typed code stays in place.
                if (!NetUtil.isNetConnected(getApplicationContext())) {
                    toast(getString(R.string.error_not_network));
                    return;
                }
                String mInviteCode = mEtInvite.getText().toString();
                if (TextUtils.isEmpty(mInviteCode)) {
                    toast("邀请码不能为空");
                    return;
                }
                apiHelper.exchangeCoupon(userId, mInviteCode, getHttpUIDelegate(), getString(R.string.exchanging), new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse httpResponse, BaseDTOModel value) {
                        super.onApiCallback(httpResponse, value);
                        if (httpResponse.isSuccessful()) {
                            // On the OK code the field is cleared and page 1 is reloaded so the
                            // new coupon appears. Any other code shows the server's message.
                            if (value.code.equals(Config.API_CODE_OK)) {
                                toast("兑换成功");
                                mEtInvite.setText("");
                                if (NetUtil.isNetConnected(getApplicationContext())) {
                                    getMyCoupon();
                                } else {
                                    toast(getString(R.string.error_not_network));
                                }
                            } else {
                                toast(value.codeMsg);
                            }
                        }
                    }
                });
            }
        });

        // Without a connection at start, the list gets no adapter until a later refresh succeeds.
        if (NetUtil.isNetConnected(getApplicationContext())) {
            getMyCoupon();
        }
    }

    private void getMyCoupon() {

        // Without a stored access token or a user id, no request is made and the spinner stops.
        if (!checkLogin() || userId == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Always asks for page 1 with an empty message string. The result replaces any pages
        // loaded before.
        apiHelper.myCoupon(userId, 1, getHttpUIDelegate(), "", new ApiCallback<MyCouponModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, MyCouponModel value) {
                super.onApiCallback(httpResponse, value);
                if (httpResponse.isSuccessful()) {
                    if (value == null) return;
                    if (value.code.equals(Config.API_CODE_OK)) {
                        // Must run before the adapter setup, because setEnableLoadMore below reads
                        // the mToTalCount and mPageSize it stores.
                        setPageInfo(value.getData().getPage());

                        mRvCoupon.setLayoutManager(new LinearLayoutManager(MyCouponActivity.this));
                        List<MyCouponModel.Data.R1_CouponList> data = value.getData().getR1_CouponList();
                        // Each refresh creates a new layout manager and adapter, which drops
                        // appended pages and resets the load-more state.
                        mAdapter = new CouponAdapter(R.layout.layout_coupon_item, data);

                        mAdapter.setOnLoadMoreListener(MyCouponActivity.this);
                        // Load-more is enabled only when the items span more than one page. A
                        // total of 25 with size 10 enables it; a total of 8 disables it.
                        mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                        mAdapter.setEmptyView(getEmptyView("暂无优惠券记录"));
                        mAdapter.setLoadMoreView(new CustomLoadMoreView());

                        mRvCoupon.setAdapter(mAdapter);
                    } else {
                        toast(value.codeMsg);
                    }
                }
                // Reached for both successful and failed HTTP responses, and stops the refresh
                // spinner.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private boolean checkLogin() {
        // A missing or empty cached token counts as not logged in.
        String token = mACache.getAsString("access_token");
        return !TextUtils.isEmpty(token);
    }

    private void setPageInfo(Page pageInfo) {
        // onLoadMoreRequested compares the current page with the total page count to decide
        // whether another page exists.
        mCurrentPage = pageInfo.getPageIndex(); //当前页
        mTotalPage = pageInfo.getTotalPage();//总页数
        mToTalCount = pageInfo.getTotalCount(); //总数量
        mPageSize = pageInfo.getPageSize();
        // Runs on every page load. A total of 3 is cached as "3" and also returned in the result
        // as the count extra, with a fixed suffix appended.
        mACache.put("coupon_size", mToTalCount + "");
        setResult(RESULT_OK, new Intent().putExtra("count", String.valueOf(mToTalCount + "张")));
    }

    private class CouponAdapter extends BaseQuickAdapter<MyCouponModel.Data.R1_CouponList, BaseViewHolder> {

        public CouponAdapter(int layoutResId, List<MyCouponModel.Data.R1_CouponList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyCouponModel.Data.R1_CouponList item) {
            // freeTime is parsed as a number, printed back, and cut at the dot. "30" becomes 30.0,
            // then "30.0", then "30"; "12.5" ends as "12".
            String substring = String.valueOf(Double.parseDouble(item.getFreeTime()));
            String free = substring.substring(0, substring.indexOf("."));
            // endTime holds seconds, so it is multiplied by 1000 to give the milliseconds Date
            // expects. For example, "1000" becomes 1000000 ms.
            helper.setText(R.id.tv_freetime, free).setText(R.id.tv_endtime, "有效期至：" + sdf.format(new Date(Long.parseLong(item.getEndTime()) * 1000)));
        }
    }

    private View getEmptyView(String text) {
        // Inflated against the list's parent to get layout params but not attached, because the
        // adapter places the empty view itself.
        View view = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvCoupon.getParent(), false);
        TextView textEmpty = view.findViewById(R.id.tv_msg);
        ImageView ivEmpty = view.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.no_coupon);
        textEmpty.setText(text);
        return view;
    }

    @Override
    public void onLoadMoreRequested() {
        // A refresh would replace mAdapter with a fresh page-1 adapter, so pull-to-refresh is
        // switched off while the next-page request is issued. Both branches below switch it back
        // on.
        mSwipeRefreshLayout.setEnabled(false);
        // On page 2 of 3 this requests page 3. On page 3 of 3 the else branch ends loading.
        if (mCurrentPage < mTotalPage) {
            apiHelper.myCoupon(userId, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<MyCouponModel>() {
                @Override
                protected void onApiCallback(HttpResponse httpResponse, MyCouponModel value) {
                    super.onApiCallback(httpResponse, value);
                    if (httpResponse.isSuccessful()) {
                        if (value.code.equals(Config.API_CODE_OK)) {
                            setPageInfo(value.getData().getPage());
                            List<MyCouponModel.Data.R1_CouponList> mList = value.getData().getR1_CouponList();
                            if (mList != null && mList.size() > 0) {
                                // setPageInfo takes the page number from the answer. An empty,
                                // non-"10000" or failed response calls loadMoreFail.
                                mAdapter.addData(mList);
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
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            // With no pages left, loadMoreEnd runs after a 1000 ms delay and marks the list as
            // fully loaded.
            mRvCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        // A pull always reloads from page 1 and rebuilds the list.
        getMyCoupon();
    }
}
