/*
 * Shows the user's ride-coupon balance and a paged list of coupon purchase records, with
 * pull-to-refresh and load-more. After the views are bound, initUi sets up the list and sizes the
 * coupon card. initApi then checks for a stored access token: without one it toasts and finishes
 * after two seconds, otherwise it wires a BuyCouponApiHelper. refresh fetches page 1 and the
 * balance. currentIndex is shared by refresh, load-more and the page callback; it is advanced
 * before a request and rolled back when a page fails. A matching payment event or a successful
 * return from the buy screen triggers another refresh.
 */
package com.obroro.zhipin.controller.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.common.quickadapter.CustomLoadMoreView;
import com.obroro.zhipin.controller.my.MyRouteActivity_;
import com.obroro.zhipin.controller.wallet.adapter.RideCouponAdapter;
import com.obroro.zhipin.controller.wallet.interfaces.IGetCouponRecord;
import com.obroro.zhipin.controller.wallet.model.CouponRecordItem;
import com.obroro.zhipin.controller.wallet.model.CouponRecordModel;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.OrderInfoModel;
import com.obroro.zhipin.model.Page;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.WindowInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
@EActivity(R.layout.activity_ride_coupon)
public class RideCouponActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @ViewById(R.id.bg_ride_coupon)
    View bgRideCoupon;
    @ViewById(R.id.ride_coupon_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.rvRideCoupon)
    RecyclerView recyclerView;
    @ViewById(R.id.tvRideCoupons)
    TextView tvRideCoupons;
    ACache aCache;
    BuyCouponApiHelper buyCouponApiHelper;
    BaseQuickAdapter adapter;
    IGetCouponRecord getCouponRecord;
    Handler handler;
    String userId;

    /**
     * Stays false until initApi finds an access token; while false, refresh only stops the spinner
     * and sends nothing.
     */
    boolean isInit = false;
    /**
     * One-based page number. refresh resets it to 1, onLoadMoreRequested increments it, and a
     * successful response replaces it with the server's page index.
     */
    int currentIndex = 1;

    /**
     * These two flags block a double tap from opening the same screen twice; onPause clears them.
     */
    boolean isGoRideRecord = false;
    boolean isGoBuy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the event bus so receivePaySuccess gets posted OrderInfoModel events;
        // onDestroy unregisters.
        EventUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.unregister(this);
    }

    /**
     * Runs on the main thread because refresh touches views. Only an OK code with data and a pay
     * type of "1" reloads; other payment events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(OrderInfoModel model) {
        if (Config.API_CODE_OK.equals(model.code) &&
                model.getData() != null &&
                "1".equals(model.getData().getP3_PayType())) {
            onRefresh();
        }
    }

    @AfterViews
    public void initUi() {
        // The handler must exist before initApi, which posts its delayed finish on it.
        handler = new Handler();
        StatusUtil.setStatus(this, Color.WHITE, true);

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RideCouponAdapter();
        adapter.setOnLoadMoreListener(this);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter);
        //设置骑车券的大小

        initCouponBg();
        isInit = initApi();
        // Data is loaded only when initApi succeeded, so the helper and callback are in place.
        if (isInit) refresh();
    }

    /**
     * Fits the coupon card to the screen: the width is the screen width minus both margins, and
     * the height keeps the ratio given by two integer resources. For example, a 1080 screen with
     * 40 and 40 margins gives a width of 1000; with weights 16 and 9 the height is 1000/16*9 =
     * 562.5, truncated to 562.
     */
    private void initCouponBg() {
        WindowInfo info = new WindowInfo(this);
        int width = info.getWidth();
        int left = (int) getResources().getDimension(R.dimen.bluetooth_no_open_padding);
        int right = (int) getResources().getDimension(R.dimen.text_close_account_margin_top);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgRideCoupon.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        width -= (left+right);
        // The division is done in float before multiplying, so the ratio is not cut to an integer
        // early.
        int height = (int) ((float) width/getResources().getInteger(R.integer.weight_ride_coupon_width)*getResources().getInteger(R.integer.weight_ride_coupon_height));

        params.width = width;
        params.height = height;
    }

    public boolean initApi() {
        aCache = ACache.get(this);
        if (TextUtils.isEmpty(aCache.getAsString("access_token"))) {
            toast(R.string.not_login);
            // The two-second delay leaves the not-logged-in toast visible before the activity
            // finishes with RESULT_CANCELED.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, 2000);
            return false;
        }
        buyCouponApiHelper = new BuyCouponApiHelper(this);
        userId = aCache.getAsString("user_id");
        buyCouponApiHelper.userId = userId;
        buyCouponApiHelper.delegate = getHttpUIDelegate();
        // The page callback is attached before getCouponRecord is set, so any request made after
        // this returns already has a handler.
        initGetRecordCallback();
        getCouponRecord = buyCouponApiHelper;

        return true;
    }

    public void showAdapterLoadFinish() {
        if (adapter != null) adapter.loadMoreComplete();
    }

    public void showAdapterLoadFailed() {
        if (adapter != null) adapter.loadMoreFail();
    }

    public void setAdapterEnabledLoadMore(boolean enable) {
        if (adapter != null) adapter.setEnableLoadMore(enable);
    }

    public void addData(List<CouponRecordItem> data) {
        if (adapter instanceof RideCouponAdapter)
            ((RideCouponAdapter) adapter).addData(data);
    }

    public void setNewData(List<CouponRecordItem> data) {
        if (adapter instanceof RideCouponAdapter)
            ((RideCouponAdapter) adapter).setNewData(data);
    }

    public void initGetRecordCallback() {
        // Handles every page response. On an unsuccessful HTTP response or a null body the list is
        // left unchanged and load-more fails as for an error code. The spinner is stopped on every
        // path.
        buyCouponApiHelper.getRecordCallback = new ApiCallback<CouponRecordModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CouponRecordModel result) {
                super.onApiCallback(response, result);
                if (response.isSuccessful() && result != null) {

                    if (Config.API_CODE_OK.equals(result.code)) {
                        Page page = result.getData().getPage();
                        // The server's page index overrides the local counter. Load-more stays on
                        // only while pages remain: page 2 of 3 enables it, page 3 of 3 disables
                        // it.
                        currentIndex = page.getPageIndex();
                        setAdapterEnabledLoadMore(currentIndex < page.getTotalPage());
                        // Page 1 replaces the list, so a refresh drops stale rows; later pages
                        // append to it.
                        if (currentIndex == 1) setNewData(result.getData().getR1_DetailList());
                        else addData(result.getData().getR1_DetailList());

                        showAdapterLoadFinish();

                    } else {
                        if (!TextUtils.isEmpty(result.codeMsg)) toast(result.codeMsg);
                        else toast(R.string.failed_get_coupon_record);
                        // Undoes the increment from onLoadMoreRequested so the retry asks for the
                        // same page; the counter never drops below 1.
                        if (currentIndex > 1) currentIndex--;
                        showAdapterLoadFailed();
                    }

                } else {
                    if (currentIndex > 1) currentIndex--;
                    showAdapterLoadFailed();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    /**
     * Restarts paging from page 1 and reloads the balance alongside the list.
     */
    public void refresh() {
        if (!isInit) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        currentIndex = 1;
        if (getCouponRecord != null) {
            buyCouponApiHelper.pageIndex = currentIndex;
            buyCouponApiHelper.process = getString(R.string.process_get_buy_coupon);
            getCouponRecord.getBuyRecord();
        }
        getCouponCount();
    }

    /**
     * Reads the balance as a decimal string from the user-status call; an empty string shows 0.
     * Error toasts appear only when the HTTP call itself succeeded.
     */
    public void getCouponCount() {
        apiHelper.getUserStatus(
                userId,
                getHttpUIDelegate(),
                getString(R.string.process_get_coupon_counts),
                new ApiCallback<UserStatusModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, UserStatusModel result) {
                        super.onApiCallback(response, result);
                        if (response.isSuccessful()) {
                            if (result != null && Config.API_CODE_OK.equals(result.code)) {
                                if (result.getData() != null) {
                                    String count = result.getData().getR3_Balance();
                                    if (!TextUtils.isEmpty(count)) {
                                        onCouponCountGet(Integer.parseInt(count));
                                        toast(R.string.success_get_coupon_count_2);
                                    } else onCouponCountGet(0);
                                    // Returning here skips the fallback below, which would
                                    // overwrite the balance just shown.
                                    return;
                                }
                            } else if (result != null && !TextUtils.isEmpty(result.codeMsg))
                                toast(result.codeMsg);
                            else toast(R.string.failed_get_coupon_count2);
                        }
                        // Reached on HTTP failure, a non-OK code or missing data; the balance text
                        // is reset to 0.
                        onCouponCountGet(0);
                    }
                });
    }

    public void onCouponCountGet(int count) {
        tvRideCoupons.setText(String.valueOf(count));
    }


    /**
     * Both buttons share this handler, which switches on the view id.
     */
    @Click({R.id.btn_go_buy, R.id.btn_go_ride_record})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_go_ride_record:
                if (!isGoRideRecord) {
                    isGoRideRecord = true;
                    startActivity(new Intent(this, MyRouteActivity_.class));
                }
                break;
            case R.id.btn_go_buy:
                if (!isGoBuy) {
                    isGoBuy = true;
                    // Started for a result so that RESULT_OK from the buy screen triggers a
                    // refresh in onActivityResult.
                    startActivityForResult(new Intent(this, BuyCouponActivity_.class), REQUEST_BUY_COUPON);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flags when the screen is left lets the buttons work again on return.
        isGoRideRecord = false;
        isGoBuy = false;
    }

    /**
     * Request code that onActivityResult matches to recognise the buy screen's result.
     */
    final int REQUEST_BUY_COUPON = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BUY_COUPON && resultCode == RESULT_OK)
            refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMoreRequested() {
        // The counter advances before the request; the callback rolls it back if the page fails.
        currentIndex++;
        buyCouponApiHelper.pageIndex = currentIndex;
        buyCouponApiHelper.process = getString(R.string.process_get_buy_coupon);
        getCouponRecord.getBuyRecord();
    }
}
