/*
 * Declares one void, no-argument request for the buy record.
 */
package com.obroro.zhipin.controller.wallet.interfaces;

/**
 * 获取骑行券记录
 */

public interface IGetCouponRecord {
    void getBuyRecord();
}
