/*
 * Payment contract: AliPayment needs initApi called before startPay, which takes orderInfo and
 * orderId.
 */
package com.obroro.zhipin.interfaces;

public interface InitApi {
    void initApi();
    void startPay(String orderInfo, String orderId);
}
