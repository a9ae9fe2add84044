/*
 * Declares two void, no-argument requests: coupon counts and time limits.
 */
package com.obroro.zhipin.controller.wallet.interfaces;

/**
 * 获取骑行券信息
 */

public interface IGetCouponSuits {
    void getCouponCounts();

    void getTimeLimits();
}
