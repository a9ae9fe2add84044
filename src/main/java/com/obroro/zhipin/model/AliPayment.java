/*
 * Runs an Alipay payment. initApi must run first, on a thread with a Looper, because it creates
 * the Handler that results are posted to. startPay runs PayTask.payV2 on a new thread and sends
 * the result map back as an SDK_PAY_FLAG message. handleMessage then calls onPaySuccess(orderId)
 * when resultStatus is "9000" and onPayFailed otherwise. Both callbacks are empty here, so results
 * only reach code that overrides them.
 */
package com.obroro.zhipin.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.interfaces.InitApi;

import java.util.Map;

public class AliPayment extends PaymentItem  implements InitApi {

    /**
     * Message codes that handleMessage switches on: 1 marks a payment result map and 2 an
     * authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    private Handler mHandler;

    /**
     * Set by startPay and read later on the Handler thread. A second startPay before the first
     * result arrives replaces it, so onPaySuccess reports the newest id.
     */
    private String orderId;

    private Activity activity;


    /**
     * Only this constructor sets activity. startPay and the failure branch use activity without a
     * null check, so payments need this constructor.
     */
    public AliPayment(Activity activity) {
        this.paymentName = "";
        this.payType = "1";//支付类型
        this.iconResource = R.drawable.icon_alipay2;//图标
        this.activity = activity;
    }

    public AliPayment() {
        this.paymentName = "";
        this.payType = "1";//支付类型
        this.iconResource = R.drawable.icon_alipay2;//图标
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initApi() {
        // A Handler built without a Looper binds to the calling thread's Looper, so results are
        // handled on the thread that called initApi.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            onPaySuccess(orderId);
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            onPayFailed(activity.getString(R.string.pay_failed) + payResult);
                        }
                        break;
                    }
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        String resultStatus = authResult.getResultStatus();

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            // Either auth outcome is shown only as a toast, and only when activity
                            // is a BaseActivity; otherwise the auth result is dropped.
                            if (activity != null && activity instanceof BaseActivity)
                                ((BaseActivity) activity).toast(activity.getString(R.string.auth_success) + authResult);
                        } else {
                            if (activity != null && activity instanceof BaseActivity) {
                                ((BaseActivity) activity).toast(activity.getString(R.string.auth_failed) + authResult);
                                // 其他状态值则为授权失败
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void startPay(final String orderInfo, String orderId) {
        this.orderId = orderId;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // Returns the raw result map that PayResult later parses; the call runs here, off
                // the caller's thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // If initApi was never called, mHandler is still null and this throws
                // NullPointerException on the worker thread.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    public void onPaySuccess(String orderId) {

    }

    public void onPayFailed(String message) {

    }
}
