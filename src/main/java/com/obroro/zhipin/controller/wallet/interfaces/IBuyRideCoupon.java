/*
 * Declares starting a coupon purchase with a payment item and checking its result by batch number.
 */
package com.obroro.zhipin.controller.wallet.interfaces;

import com.obroro.zhipin.interfaces.ICoucponDetail;
import com.obroro.zhipin.model.PaymentItem;

/**
 * 购买骑行券
 */

public interface IBuyRideCoupon {

    void buyRideCoupon(ICoucponDetail detail, PaymentItem paymentItem);

    void checkBuyResult(String batchNumber);
}
