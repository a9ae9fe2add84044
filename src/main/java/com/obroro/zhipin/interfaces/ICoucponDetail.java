package com.obroro.zhipin.interfaces;

/**
 * Read-only view of a coupon; amount and count are strings, not numbers.
 */
public interface ICoucponDetail {

    /**
     *
     * @return 优惠券金额 money
     */
    String getMoney();

    /**
     *
     * @return 优惠券数量 count
     */
    String getCount();

    /**
     *
     * @return 优惠券ID
     */
    String getId();
}
