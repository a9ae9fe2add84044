/*
 * Sends the coupon-purchase requests for the wallet screens: creating a coupon order, checking an
 * order by number, paging the purchase record, listing time-limited packages and fetching the
 * counts for one package. Every request method reads the shared userId, delegate and process
 * fields and returns without sending when userId is empty. Each one posts its form parameters
 * through the inherited post method, with the matching model class and the callback held in the
 * corresponding field, so those fields should be set before a call.
 */
package com.obroro.zhipin.controller.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.obroro.zhipin.controller.wallet.interfaces.IBuyRideCoupon;
import com.obroro.zhipin.controller.wallet.interfaces.IGetCouponRecord;
import com.obroro.zhipin.controller.wallet.interfaces.IGetCouponSuits;
import com.obroro.zhipin.controller.wallet.model.CouponCountModel;
import com.obroro.zhipin.controller.wallet.model.CouponRecordModel;
import com.obroro.zhipin.controller.wallet.model.TimeLimitModel;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.HttpRequestParams;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.interfaces.ICoucponDetail;
import com.obroro.zhipin.model.CreateOrderModel;
import com.obroro.zhipin.model.OrderInfoModel;
import com.obroro.zhipin.model.PaymentItem;

public class BuyCouponApiHelper
    extends ApiHelper
    implements IGetCouponRecord,
        IBuyRideCoupon, IGetCouponSuits
{
    HttpUIDelegate delegate;
    String userId;
    String process;
    public String timeLimitId;      //套餐Id
    /**
     * Page number sent by getBuyRecord as a decimal string, so 2 becomes "2"; it starts at 0 and
     * nothing in this class changes it.
     */
    public int pageIndex = 0;
    ApiCallback<CouponRecordModel> getRecordCallback;
    ApiCallback<CreateOrderModel> createOrderCallback;
    ApiCallback<OrderInfoModel> checkOrderCallback;
    ApiCallback<TimeLimitModel> timeLimitCallback;
    ApiCallback<CouponCountModel> couponCountCallback;
    public BuyCouponApiHelper(Context context)
    {
        super(context);
    }
    @Override
    public void buyRideCoupon(ICoucponDetail couponDetail, PaymentItem paymentItem) {
        if (couponDetail == null || paymentItem == null || TextUtils.isEmpty(userId))
            return;

        // Money and ticket id come from the coupon and the pay channel from the payment item;
        // p3_MoneyType is always "1" here.
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Money", couponDetail.getMoney());
        params.put("p3_MoneyType", "1");
        params.put("p4_MoneyWay", paymentItem.payType);
        params.put("p5_TicketId", couponDetail.getId());
        post("/home/Order/addOrder.html", params, delegate, process, true, CreateOrderModel.class, createOrderCallback);
    }

    @Override
    public void checkBuyResult(String p2_OrderNo) {
        if (TextUtils.isEmpty(p2_OrderNo) || TextUtils.isEmpty(userId))
            return;

        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_OrderNo", p2_OrderNo);
        post("/home/Order/checkOrder.html", params, delegate, process, true, OrderInfoModel.class, checkOrderCallback);
    }

    @Override
    public void getBuyRecord() {
        if (TextUtils.isEmpty(userId))
            return;

        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_PageIndex", Integer.toString(pageIndex));

        // The page fetched is whatever pageIndex holds at call time, so a caller paging forward
        // must update it first.
        post("/home/User/rechargeDetails.html", params, delegate, process, true, CouponRecordModel.class, getRecordCallback);
    }

    @Override
    public void getTimeLimits() {
        if (TextUtils.isEmpty(userId))
            return;

        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);

        post("/home/Order/getTicketTimeList.html", params, delegate, process, true, TimeLimitModel.class, timeLimitCallback);
    }

    @Override
    public void getCouponCounts() {
        if (TextUtils.isEmpty(userId))
            return;
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // timeLimitId is sent without a check, so it should hold the selected package id before
        // this call.
        params.put("p2_TicketId", this.timeLimitId);

        post("/home/Order/getTicketTimeInfo.html", params, delegate, process, true, CouponCountModel.class, couponCountCallback);
    }
}
