/*
 * Shows the outcome of a WeChat payment. onCreate and onNewIntent hand the incoming intent to the
 * WeChat API, which calls back into onResp. A pay response whose extData names BuyCouponActivity
 * is forwarded to that screen with its error code, and this activity closes. Otherwise a
 * successful payment triggers an order check against the server, using the user id and order
 * number held in ACache, and the result, amount, pay type and time are filled into the views. A
 * failed payment shows the fail image and text.
 */
package com.obroro.zhipin.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.controller.wallet.BuyCouponActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.OrderInfoModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseBackActivity implements IWXAPIEventHandler,TagAndCode {
    
    private static final String TAG = "WXPayEntryActivity";    
    private IWXAPI api;
    private Button mBtnConfirm;
    private TextView mTvAmount;
    private TextView mTvPayTime;
    private TextView mTvPayment;
    private ImageView mIvPay;
    private ImageView mIvBack;
    private TextView mTVPayResult;
    private ACache mACache;
    private String userId;
    private String orderNo;
    /**
     * Set only by the order-check callback and stays null until the server answers; the back-key
     * handling depends on this.
     */
    private String payType;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payresult);
    StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
    initView();
    	// Views are bound first because onResp, reached through handleIntent, writes into them.
    	api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
        api.handleIntent(getIntent(), this);
	}
	
	private void initView() {
		mTvAmount = findViewById(R.id.tv_amount);
		mTvPayTime = findViewById(R.id.tv_paytime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Placeholder time, shown until a successful order check replaces it with the server's pay
		// time.
		mTvPayTime.setText(simpleDateFormat.format(System.currentTimeMillis()));
		mTvPayment = findViewById(R.id.tv_payment);
		mTvPayment.setText(getString(R.string.pay_type_wei_xin));
		mIvPay = findViewById(R.id.iv_pay);
		mTVPayResult = findViewById(R.id.tv_payresult);
		mBtnConfirm = findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);		
	}
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
		if (payType != null) {
			payType.equals("1");
			payType.equals("3");
		}
		// The confirm button closes the screen whatever payType holds.
		finish();
		default:
			break;
		}		
	}
	
	private void getUserStatus(String userId) {
		apiHelper.getUserStatus(userId, getHttpUIDelegate(), getString(R.string.in_query), 
				new ApiCallback<UserStatusModel>(){			
					@Override
					protected void onApiCallback(HttpResponse response, UserStatusModel body) {
						super.onApiCallback(response, body);
							if(response.isSuccessful()){
								body.code.equals(Config.API_CODE_OK);
						}
					}
				});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response being handled now.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
		
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
        Log.i("Debug", "onPayFinish, errCode = " + resp.errCode);
        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            Log.i("Debug", "getType= " + resp.getType());
            Log.d(TAG, "resp.errCode:"+String.valueOf(resp.errCode));						
            Log.d(TAG, "errcode"+String.valueOf(resp.errCode));

            if(resp instanceof PayResp){
                // extData is the JSON string sent with the pay request. Only an object that has
                // orderId and whose to field equals BuyCouponActivity leads to a redirect.
                String extData = ((PayResp)resp).extData;
                if(!TextUtils.isEmpty(extData)){
                    try{
                        JSONObject extJson = new JSONObject(extData);
                        if(extJson.has("orderId")){
                            String orderId = extJson.getString("orderId");

                            if(extJson.has("to")){
                                String to = extJson.getString("to");
                                if(to.equals("BuyCouponActivity")){
                                    Intent intent = new Intent(WXPayEntryActivity.this, BuyCouponActivity_.class);
                                    intent.putExtra("EXTRA_ORDER_ID", orderId);
                                    // If a BuyCouponActivity_ is already in the task, clearing the
                                    // top returns to it instead of stacking a new one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("source",extData);

                                    Bundle bundle = new Bundle();
                                    // The raw errCode and errStr travel in a nested bundle, so the
                                    // receiving screen judges success for itself.
                                    bundle.putInt("code",resp.errCode);
                                    bundle.putString("codeMsg",resp.errStr);
                                    intent.putExtra("bundle",bundle);

                                    startActivity(intent);
                                    finish();
                                    // Returning skips the local result display for redirected
                                    // payments.
                                    return;
                                }
                            }
                        }
                    }catch (JSONException e) {
                        // Malformed extData is only logged, and control falls through to the
                        // result handling below.
                        e.printStackTrace();
                    }
                }
            }
			
            // An errCode of 0 means success; any other value goes to the failure branch.
            if (resp.errCode == 0) {
            	mACache = ACache.get(WXPayEntryActivity.this);
            	userId = mACache.getAsString("user_id");
				orderNo = mACache.getAsString("wx_order_no");
				Log.i("mTag", String.valueOf(orderNo));
				if (!TextUtils.isEmpty(orderNo)) {
					// The order number is removed before the check, so a repeated response for the
					// same payment finds nothing and skips the server call.
					mACache.remove("wx_order_no");
					apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), getString(R.string.loading), new ApiCallback<OrderInfoModel>() {

						@Override
						protected void onApiCallback(HttpResponse response, OrderInfoModel body) {
							super.onApiCallback(response, body);
							if (response.isSuccessful()) {
								if (body == null) {
									return;
								}
								// Success is judged by the body's code, not by the HTTP status
								// alone.
								if (body.code.equals(Config.API_CODE_OK)) {
									mTVPayResult.setText(getString(R.string.pay_success));

								} else {
									mTVPayResult.setText(getString(R.string.pay_failed));

								}
								payType = body.getData().getP3_PayType();
								// Resetting the text before appending stops the label from growing
								// if the callback runs again. Pay types other than 1 and 3 add no
								// suffix.
								mTvPayment.setText(R.string.pay_type_wei_xin);
								if (payType.equals("1")) {
									mTvPayment.append(getString(R.string.pay_type_1));
								}
								if (payType.equals("3")) {
									mTvPayment.append(getString(R.string.pay_type_3));
								}

								mTvAmount.setText(R.string.currency_unit);
								// The amount is appended after the currency unit exactly as the
								// server sends it.
								mTvAmount.append(body.getData().getP2_Amount());
								// pay time is given in seconds
								Long timeStamp = Long.valueOf(body.getData().getP4_PayTime());
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String date = sdf.format(new Date(timeStamp * 1000L));
								mTvPayTime.setText(date);

							} else {
								toast(R.string.erro_onrespond);
								mTVPayResult.setText(getString(R.string.pay_failed));
							}

						}

					});
				}

			} else {
				// The SDK's message is shown only when it is non-empty.
				if (resp.errStr != null && !resp.errStr.isEmpty()) {
					toast(resp.errStr);
				}
				mIvPay.setImageResource(R.drawable.pay_fail);
				mTVPayResult.setText(R.string.pay_failed);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// On key-down, back closes the screen only while payType is still null. Once the
				// order check has set it, the press is consumed without closing.
				if (payType == null){
					finish();
				}
				return true;
			case KeyEvent.ACTION_UP:
				break;
			}

		} else {
			// Keys other than back are passed on unchanged.
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
}
