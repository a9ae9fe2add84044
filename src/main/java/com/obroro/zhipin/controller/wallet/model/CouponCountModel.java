/*
 * Response body holding a list of purchasable coupon counts. Each Data entry carries an id, a
 * money amount and a count, all as strings, and is exposed through ICoucponDetail.
 */
package com.obroro.zhipin.controller.wallet.model;

import com.obroro.zhipin.interfaces.ICoucponDetail;
import com.obroro.zhipin.model.BaseDTOModel;

import java.util.List;

/**
 * 一个时限套餐下可买的张数及其价格
 */
public class CouponCountModel extends BaseDTOModel {
    /**
     * The parsed entry list. It stays null until setData is called, for example when the response
     * lacks the field.
     */
    List<Data> data;

    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Setters fill the fields when the response is parsed; the interface getters return them
     * unchanged.
     */
    public static class Data implements ICoucponDetail {
        String id;
        String money;
        String count;

        public void setId(String id) {
            this.id = id;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setCount(String count) {
            this.count = count;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getMoney() {
            return money;
        }

        @Override
        public String getCount() {
            return count;
        }
    }
}
