/*
 * Lets a user with a stored access token choose a coupon time limit, a coupon count and a payment
 * channel, then buy the coupons and check the order result. After views are bound, initUi calls
 * initApi, which wires four callbacks onto one BuyCouponApiHelper, and then builds the Alipay and
 * WeChat payment rows. Once the time-limit grid has been laid out, it sizes the buttons and
 * requests the time limits, and the first limit in turn triggers the coupon-count request. The buy
 * button sends the selected count and payment item, the order callback hands the returned order
 * data to that item's startPay, and a pay result, or an intent carrying EXTRA_ORDER_ID with a zero
 * code, leads to checkBuyResult, whose callback usually closes the screen two seconds later. The
 * current selections live in the lastSelected fields, which the click listeners and the buy
 * handler share.
 */
package com.obroro.zhipin.controller.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.controller.wallet.interfaces.IBuyRideCoupon;
import com.obroro.zhipin.controller.wallet.interfaces.IGetCouponSuits;
import com.obroro.zhipin.controller.wallet.model.CouponCountModel;
import com.obroro.zhipin.controller.wallet.model.TimeLimitModel;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.interfaces.ICoucponDetail;
import com.obroro.zhipin.interfaces.ITimeLimit;
import com.obroro.zhipin.interfaces.InitApi;
import com.obroro.zhipin.model.AliPayment;
import com.obroro.zhipin.model.CreateOrderModel;
import com.obroro.zhipin.model.OrderInfoModel;
import com.obroro.zhipin.model.PaymentItem;
import com.obroro.zhipin.model.WXPayModel;
import com.obroro.zhipin.model.WechatPayment;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_buy_coupon)
public class BuyCouponActivity extends BaseBackActivity implements TagAndCode {

    /**
     * True only when initApi found an access token; the deferred layout runnable reads it so no
     * request is made for a user who is not logged in.
     */
    boolean isInitApi = false;

    @ViewById(R.id.layout_time_limit)
    GridLayout layoutTimeLimit;
    @ViewById(R.id.layout_coupon_count)
    GridLayout layoutCouponCount;
    @ViewById(R.id.layout_payments)
    LinearLayout layoutPayments;

    ACache aCache;
    BuyCouponApiHelper couponApiHelper;
    IBuyRideCoupon buyRideCoupon;
    IGetCouponSuits getCouponSuits;

    List<ITimeLimit> timeLimits;
    List<ICoucponDetail> couponDetails;

    /**
     * Currently selected button in the coupon-count grid, whose tag is the ICoucponDetail that
     * gets bought; null when the grid is empty, which blocks buying.
     */
    View lastSelectedCountView;
    View lastSelectedLimitView;
    /**
     * Indicator view of the selected payment row, swapped by paymentOnClickListener so only one
     * row is shown as selected.
     */
    View lastSelectedPayIndicator;
    
    /**
     * Payment item used by the buy button and by onCreateOrderSuccess to start the actual payment;
     * it defaults to the first row built.
     */
    PaymentItem lastSelectItem;

    /**
     * Button size shared by both grids, computed in initUi once the time-limit grid has a measured
     * width; it stays zero until then.
     */
    int buttonWidth;
    int buttonHeight;
    int buttonHorizonMargin;
    int buttonVerticalMargin;

    /**
     * Set when a create-order request is sent and cleared when that request fails, so repeated
     * taps cannot create duplicate orders.
     */
    boolean isBuying = false;
    Handler handler;
    @AfterViews
    public void initUi() {
        // Created first because initApi and initIntent schedule delayed finishes on it; initApi
        // has no null check, so it would throw if this ran later.
        handler = new Handler();

        StatusUtil.setStatus(this, Color.WHITE, true);

        buttonHorizonMargin = (int) getResources().getDimension(R.dimen.zhi_pin_margin6);
        buttonVerticalMargin = (int) getResources().getDimension(R.dimen.zhi_pin_margin6);
        // The grid has no width until layout, so the button size is computed in a posted runnable.
        // Because the runnable runs after initUi returns, isInitApi has already been set by then.
        layoutTimeLimit.post(new Runnable() {
            @Override
            public void run() {
                // One column's share of the inner width; for example, a 1080 px grid with 30 px
                // padding on each side and 3 columns gives 1020 / 3 = 340 px.
                int width = (layoutTimeLimit.getWidth()
                        - layoutTimeLimit.getPaddingStart() - layoutTimeLimit.getPaddingEnd())
                        / layoutTimeLimit.getColumnCount();
                // Margins sit on both sides of each button, so with 12 px margins the 340 px
                // column leaves a 316 px button.
                buttonWidth = width - buttonHorizonMargin * 2;
                int weightWidth = getResources().getInteger(R.integer.weight_coupon_button_width);
                int weightHeight = getResources().getInteger(R.integer.weight_coupon_button_height);
                // Keeps the width-to-height ratio of the two integer resources; with weights 3 and
                // 2, a 316 px width gives 316.0 / 3 * 2 = 210.67, which is truncated to 210 px.
                buttonHeight = (int) (buttonWidth*1.0 / weightWidth * weightHeight);

                if(isInitApi){
                    getTimeLimit();
                }
            }
        });

        // Without a token this returns false, no helper is made, and the screen finishes after two
        // seconds, so no request is made afterwards.
        isInitApi = initApi();
        initIntent();
        if(isInitApi){
            // Only builds the local payment rows; no network call is involved.
            getBankList();
        }
    }
    /**
     * Handles an intent that carries an order id and a result bundle: a non-zero code means
     * failure, and zero leads to an order check on the server.
     */
    public void initIntent(){
        
        Intent intent = getIntent();
        if(intent.hasExtra("EXTRA_ORDER_ID")) {

            String orderId = intent.getStringExtra("EXTRA_ORDER_ID");
            if(!TextUtils.isEmpty(orderId)){
                if(intent.hasExtra("bundle")){
                    Bundle bundle = intent.getBundleExtra("bundle");
                    int code = bundle.getInt("code");
                    if(code != 0){//失败

                        if(!TextUtils.isEmpty(bundle.getString("codeMsg"))){

                        }else{
                            // A failure with no message shows the WeChat failure text and closes
                            // the screen as cancelled after two seconds.
                            toast(R.string.failed_wechat_pay);
                            if(handler != null){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                }, 2000);
                            }
                        }
                    }else{//成功
                        // buyRideCoupon is null when initApi returned false, so no check is made
                        // without login.
                        if(buyRideCoupon != null) {
                            buyRideCoupon.checkBuyResult(orderId);
                        }
                    }
                }
            }
        }
    }
    /**
     * Reads the token and user id from ACache and readies the shared helper; all callbacks are
     * assigned before the helper is exposed through the two interfaces used for requests.
     */
    public boolean initApi(){
        aCache = ACache.get(this);
        String access_token = aCache.getAsString("access_token");
        if(TextUtils.isEmpty(access_token)){
            toast(R.string.not_login);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, 2000);
            return false;
        }
        // The helper gets the HTTP UI delegate and the user id so its requests carry them.
        couponApiHelper = new BuyCouponApiHelper(this);
        couponApiHelper.delegate = getHttpUIDelegate();
        couponApiHelper.userId = aCache.getAsString("user_id");
        
        initGetTimeLimitCallback();
        initGetCouponCounts();
        initBuyCoupon();
        
        initCheckOrder();
        
        // The same helper object serves both interfaces, so buy and lookup calls share its fields,
        // such as timeLimitId and process.
        buyRideCoupon = couponApiHelper;
        getCouponSuits = couponApiHelper;
        return true;
    }
    
    /**
     * Builds the time-limit callback: a successful code replaces timeLimits, and the buttons are
     * built only when the list is non-empty; a failure code shows the server message or a default
     * text.
     */
    public void initGetTimeLimitCallback(){
        couponApiHelper.timeLimitCallback = new ApiCallback<TimeLimitModel>(){
            @Override
            protected void onApiCallback(HttpResponse httpResponse, TimeLimitModel model) {
                super.onApiCallback(httpResponse, model);
                if(httpResponse.isSuccessful()){
                    if(model != null && Config.API_CODE_OK.equals(model.code)){
                        
                        // A fresh list on each response; an empty or null data payload leaves the
                        // grid untouched.
                        timeLimits = new ArrayList<>();
                        if(model.getData() != null){
                            timeLimits.addAll(model.getData());
                            if(!timeLimits.isEmpty()){
                                onTimeLimitGet();
                            }
                        }
                    }else{
                        if(model != null){
                            if(!TextUtils.isEmpty(model.codeMsg)){
                                dialogMsg(model.codeMsg);
                            }else{
                                dialogMsg(R.string.failed_get_time_limit);
                            }
                        }
                    }
                }
            }
        };
    }
    /**
     * Builds the coupon-count callback; a success with data rebuilds the count grid from the new
     * list, and a success with null data changes nothing.
     */
    public void initGetCouponCounts(){
        couponApiHelper.couponCountCallback = new ApiCallback<CouponCountModel>(){
            @Override
            protected void onApiCallback(HttpResponse httpResponse, CouponCountModel model) {
                super.onApiCallback(httpResponse, model);
                if(httpResponse.isSuccessful()){
                    if(model != null && Config.API_CODE_OK.equals(model.code)){
                        
                        if(model.getData() != null){
                            couponDetails = new ArrayList<>();
                            couponDetails.addAll(model.getData());
                            onCouponDetailGet();
                        }
                    }else{
                        if(model != null){
                            if(TextUtils.isEmpty(model.codeMsg)){
                                dialogMsg(R.string.failed_get_coupon_count);
                            }else{
                                dialogMsg(model.codeMsg);
                            }
                        }

                        // On a failure code the old counts are cleared and the grid is rebuilt
                        // empty, which nulls lastSelectedCountView so the buy button reports that
                        // there are no counts.
                        if(couponDetails != null){
                            couponDetails.clear();
                        }
                        onCouponDetailGet();
                        
                    }
                }
            }
        };
    }
    /**
     * Builds the create-order callback; only a successful HTTP response with the OK code goes on
     * to payment, and any other result re-enables the buy button.
     */
    public void initBuyCoupon(){
        couponApiHelper.createOrderCallback = new ApiCallback<CreateOrderModel>(){
            @Override
            protected void onApiCallback(HttpResponse httpResponse, CreateOrderModel model) {
                super.onApiCallback(httpResponse, model);
                if(httpResponse.isSuccessful() && model != null && Config.API_CODE_OK.equals(model.code)){
                    onCreateOrderSuccess(model);
                }else{
                    if(model != null){
                        if(!TextUtils.isEmpty(model.codeMsg)){
                            dialogMsg(model.codeMsg);
                        }else{
                            dialogMsg(R.string.failed_create_coupon_order);
                        }
                    }
                    isBuying = false;
                }
            }
        };
    }
    /**
     * Builds the order-check callback, which turns the server's order status into a toast and a
     * delayed close of the screen.
     */
    public void initCheckOrder(){
        couponApiHelper.checkOrderCallback = new ApiCallback<OrderInfoModel>(){
            @Override
            protected void onApiCallback(HttpResponse httpResponse, OrderInfoModel model) {
                super.onApiCallback(httpResponse, model);
                if(httpResponse.isSuccessful()){
                    if(model != null && Config.API_CODE_OK.equals(model.code)){
                        if(model.getData() != null){
                            String p3_paytype = model.getData().getP3_PayType();
                            
                            // The model needs resources before getReference can build the message
                            // text for this pay type.
                            model.setResources(getResources());
                            String tips = model.getReference(p3_paytype);
                            // A pay type of "1" counts as success here; after two seconds a P1
                            // payment value of "3" posts the model on EventUtil instead of setting
                            // RESULT_OK, and the screen finishes either way.
                            if("1".equals(p3_paytype)){

                                toast(R.string.success_buy_coupon);
                                if(handler != null){
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if("3".equals(model.getData().getP1_Payment())){
                                                EventUtil.post(model);
                                            }else{
                                                setResult(RESULT_OK);
                                            }
                                            finish();
                                        }
                                    }, 2000);
                                }
                            
                            }else{
                                
                                // Any other pay type shows the message from getReference, or a
                                // default text when that is empty, and the screen closes with
                                // RESULT_OK.
                                if(!TextUtils.isEmpty(tips)){
                                    toast(tips);
                                }else{
                                    toast(R.string.failed_check_order);
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 2000);
                            }
                        }
                        // Returns so a handled order does not also reach the shared delayed finish
                        // below; a null data payload returns without closing the screen.
                        return;
                    }else{
                        if(model != null){
                            if(TextUtils.isEmpty(model.codeMsg)){
                                toast(R.string.failed_check_order);
                            }else{
                                dialogMsg(model.codeMsg);
                            }
                        }

                    }
                }
                // Reached on HTTP failure or a non-OK code, so the screen still closes with
                // RESULT_OK after two seconds.
                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 2000);
                }
            }
        };
    }
    
    /**
     * Passes the server's order info and order number to the selected payment item, but only when
     * that item implements InitApi, as both built-in items do.
     */
    public void onCreateOrderSuccess(CreateOrderModel model){

        String orderInfo = model.getData().getR1_OrderInfo();
        String orderId = model.getData().getR2_OrderNo();
        if(lastSelectItem != null && lastSelectItem instanceof InitApi){
            ((InitApi) lastSelectItem).startPay(orderInfo, orderId);
        }

    }


    /**
     * The helper's process text must be set before the request, because the helper reads it from
     * its own field.
     */
    public void getTimeLimit(){
        couponApiHelper.process = getString(R.string.process_get_time_limit);
        getCouponSuits.getTimeLimits();
    }
    /**
     * Stores the limit id on the shared helper before the call, so the request is made for this
     * limit.
     */
    public void getCouponCounts(String limitId){
        couponApiHelper.timeLimitId = limitId;
        couponApiHelper.process = getString(R.string.process_get_coupon_counts);
        getCouponSuits.getCouponCounts();
    }
    public void getBankList(){
        onBankListGet();
    }
    /**
     * Adds one button per time limit, tagged with its ITimeLimit, then selects the first button
     * and loads the counts for it. The grid is not cleared first, so index 0 is the first limit
     * only while the grid starts empty.
     */
    public void onTimeLimitGet(){
        if(timeLimits == null){
            return;
        }
        for(ITimeLimit timeLimit : timeLimits){
            String limitName = timeLimit.getName();
            Button button = new Button(this);
            button.setBackgroundResource(R.drawable.coupon_selector);
            button.setTextColor(getResources().getColorStateList(R.color.coupon_text_selector));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_6));
            button.setText(limitName);
            button.setTag(timeLimit);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(limitButtonClickListener);
            
            // Margins go through MarginLayoutParams so that GridLayout.LayoutParams copies them
            // along with the computed size.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(buttonWidth, buttonHeight);
            params.leftMargin = buttonHorizonMargin;
            params.rightMargin = buttonHorizonMargin;
            params.topMargin = buttonVerticalMargin;
            params.bottomMargin = buttonVerticalMargin;
            
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(params);
            
            layoutTimeLimit.addView(button, layoutParams);
        }
        
        if(!timeLimits.isEmpty()){
            ITimeLimit firstLimit = timeLimits.get(0);
            layoutTimeLimit.getChildAt(0).setSelected(true);
            lastSelectedLimitView = layoutTimeLimit.getChildAt(0);
            getCouponCounts(firstLimit.getId());
        }
        
    }
    /**
     * Rebuilds the count grid from couponDetails, labelling each button with the count followed by
     * the unit string, and selects the first one; a null or empty list leaves no selection.
     */
    public void onCouponDetailGet(){
        layoutCouponCount.removeAllViews();
        if(couponDetails == null){
            lastSelectedCountView = null;
            return;
        }
        for(ICoucponDetail couponDetail : couponDetails){
            String count = couponDetail.getCount();

            Button button = new Button(this);
            button.setBackgroundResource(R.drawable.coupon_selector);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_6));
            button.setTextColor(getResources().getColorStateList(R.color.coupon_text_selector));
            button.setText(count);
            button.append(getString(R.string.coupon_unit));
            button.setTag(couponDetail);
            // Shares the time-limit listener, which tells the two grids apart by the tag's type.
            button.setOnClickListener(limitButtonClickListener);
            button.setGravity(Gravity.CENTER);

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(buttonWidth, buttonHeight);
            params.leftMargin = buttonHorizonMargin;
            params.rightMargin = buttonHorizonMargin;
            params.topMargin = buttonVerticalMargin;
            params.bottomMargin = buttonVerticalMargin;

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(params);
            
            layoutCouponCount.addView(button, layoutParams);
            
        }

        if(!couponDetails.isEmpty()){
            lastSelectedCountView = layoutCouponCount.getChildAt(0);
            lastSelectedCountView.setSelected(true);
        }else{
            lastSelectedCountView = null;
        }
    }
    
    List<PaymentItem> paymentItemList;
    
    /**
     * Builds the two payment channels locally in a fixed order, Alipay and then WeChat, so Alipay
     * becomes the default selection.
     */
    public void onBankListGet(){

        AliPayment aliPayment = new AliPayment(this) {
            @Override
            public void onPaySuccess(String returnString) {
                // The string returned by Alipay is passed to checkBuyResult as the order
                // reference.
                buyRideCoupon.checkBuyResult(returnString);
            }

            @Override
            public void onPayFailed(String message) {
                // Shows the SDK message or a default text, then closes the screen as cancelled
                // after two seconds.
                if(TextUtils.isEmpty(message)){
                    toast(R.string.failed_alipay);
                }else{
                    toast(message);
                }
                
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, 2000);
            }
        };
        WechatPayment wechatPayment = new WechatPayment(){
            @Override
            public void initApi() {
                // Creates the WeChat API with the app id resource; onPaymentListGet calls this
                // before startPay can be used.
                api = WXAPIFactory.createWXAPI(BuyCouponActivity.this, getResources().getString(R.string.weixin_app_id));
            }

            @Override
            public void startPay(String info, String orderId) {
                String content = info.replaceAll("\\'", "'");
                // The order info is JSON holding the fields of the WeChat pay request.
                WXPayModel appinfo = JSON.parseObject(content, WXPayModel.class);

                PayReq req = new PayReq();
                req.appId = appinfo.getAppid();
                req.partnerId = appinfo.getPartnerid();
                req.prepayId = appinfo.getPrepayid();
                // Fixed package value that WeChat app payments require, not part of the server
                // data.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = appinfo.getNoncestr();
                req.timeStamp = appinfo.getTimestamp();
                req.sign = appinfo.getSign();

                // The WeChat SDK returns extData with the pay response, so the order id and the
                // screen names travel with the payment result.
                JSONObject ext = new JSONObject();
                ext.put("orderId", orderId);
                ext.put("from", "BuyCouponActivity");
                ext.put("to", "BuyCouponActivity");
                req.extData = ext.toJSONString();

                api.sendReq(req);
            }
        };
        // Appends rather than replaces, so each call adds another pair of rows.
        if(paymentItemList== null){
            paymentItemList = new ArrayList<>();
        }
        paymentItemList.add(aliPayment);
        paymentItemList.add(wechatPayment);
        
        
        onPaymentListGet();
    }
    /**
     * Inflates one row per payment item, initialising each InitApi item before its row exists, and
     * selects the first row's indicator and item as the default.
     */
    public void onPaymentListGet(){
        if(paymentItemList == null || paymentItemList.isEmpty()){
            return;
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
        for(PaymentItem paymentItem : paymentItemList){

            if(paymentItem instanceof InitApi){
                ((InitApi) paymentItem).initApi();
            }
            
            View paymentView = inflater.inflate(R.layout.item_payment, null, false);
            ImageView ivPaymentIcon = paymentView.findViewById(R.id.ivPaymentIcon);
            // A local icon resource takes priority; the URL is used only when no resource id is
            // set.
            if(paymentItem.iconResource != 0){
                ivPaymentIcon.setImageResource(paymentItem.iconResource);
            }else if(!TextUtils.isEmpty(paymentItem.iconUrl)){
                ImageLoaderManager.setLoadHeader(paymentItem.iconUrl, ivPaymentIcon);
            }
            TextView tvPaymentName = paymentView.findViewById(R.id.tvPaymentName);
            if(!TextUtils.isEmpty(paymentItem.paymentName)) {
                tvPaymentName.setText(paymentItem.paymentName);
            }else{
                // The text is cleared explicitly so the inflated layout's default text does not
                // show for an item without a name.
                tvPaymentName.setText(null);
            }
            
            paymentView.setTag(paymentItem);
            paymentView.setOnClickListener(paymentOnClickListener);
            LinearLayout.LayoutParams params = 
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                            (int)getResources().getDimension(R.dimen.layout_title_height_2));
            params.leftMargin = (int) getResources().getDimension(R.dimen.balance_padding);
            params.rightMargin = (int) getResources().getDimension(R.dimen.wallet_margin2);
            params.topMargin = (int) getResources().getDimension(R.dimen.bluetooth_no_open_padding);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.bluetooth_no_open_padding);
            
            layoutPayments.addView(paymentView, params);
        }
        
        if(!paymentItemList.isEmpty()){
            lastSelectedPayIndicator = layoutPayments.getChildAt(0).findViewById(R.id.checkBoxPaymentIndicator);
            lastSelectedPayIndicator.setSelected(true);
            lastSelectItem = paymentItemList.get(0);
        }
    }
    
    /**
     * Shared by both grids: a time-limit tag selects that limit and reloads the counts, and a
     * coupon-detail tag just selects that count.
     */
    View.OnClickListener limitButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object tagObject = v.getTag();
            if(tagObject instanceof ITimeLimit){
                String limitId = ((ITimeLimit) tagObject).getId();
                v.setSelected(true);
                getCouponCounts(limitId);

                // The previous selection moves only when it exists and differs from the clicked
                // view; tapping the current limit again still reloads its counts.
                if(lastSelectedLimitView != null && lastSelectedLimitView != v){
                    lastSelectedLimitView.setSelected(false);
                    lastSelectedLimitView = v;
                }
                
            }else if(tagObject instanceof ICoucponDetail){
                v.setSelected(true);
                if(lastSelectedCountView != null && lastSelectedCountView != v){
                    lastSelectedCountView.setSelected(false);
                    lastSelectedCountView = v;
                }
            }

        }
    };
    /**
     * Makes the clicked payment row the only selected one and records its item; both branches end
     * with the same state whether or not the indicator was already selected.
     */
    View.OnClickListener paymentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object tagObject = v.getTag();
            if(tagObject instanceof PaymentItem){
                View indicator = v.findViewById(R.id.checkBoxPaymentIndicator);
                if(indicator.isSelected()){
                    PaymentItem paymentItem = (PaymentItem) v.getTag();
                    lastSelectItem = paymentItem;
                    if(lastSelectedPayIndicator != indicator) {
                        lastSelectedPayIndicator.setSelected(false);
                        lastSelectedPayIndicator = indicator;
                    }
                }else {
                    indicator.setSelected(true);
                    if (lastSelectedPayIndicator != indicator) {
                        lastSelectedPayIndicator.setSelected(false);
                        lastSelectedPayIndicator = indicator;
                    }
                    lastSelectItem = (PaymentItem) v.getTag();
                }
            }
        }
    };
    /**
     * Handles the buy button: taps are ignored while an order is in flight, the user is told what
     * is missing, and otherwise the selected count and payment item are sent.
     */
    @Override
    @Click({R.id.btn_go_buy})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_go_buy:
                if(isBuying){
                    return;
                }
                if(lastSelectedCountView == null){
                    toast(R.string.error_no_coupon_counts);
                }else if(lastSelectItem == null){
                    toast(R.string.error_no_payment);
                }else{
                    if(lastSelectedCountView.getTag() instanceof ICoucponDetail) {
                        // Set before the request so a second tap during the call is dropped; the
                        // create-order callback clears it only on failure.
                        isBuying = true;
                        ICoucponDetail couponDetail = (ICoucponDetail) lastSelectedCountView.getTag();
                        buyRideCoupon.buyRideCoupon(couponDetail, lastSelectItem);
                    }
                }
                break;
        }
    }

}
