/*
 * Response holder that adds a data section to BaseDTOModel: a Page plus the list of
 * CouponRecordItem rows, through plain getters and setters.
 */
package com.obroro.zhipin.controller.wallet.model;

import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.Page;

import java.util.List;

public class CouponRecordModel extends BaseDTOModel {
    Data data;


    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        Page page;
        /**
         * The rows that RideCouponAdapter binds, one CouponRecordItem per row; null until set.
         */
        List<CouponRecordItem> r1_DetailList;

        public void setPage(Page page) {
            this.page = page;
        }

        public void setR1_DetailList(List<CouponRecordItem> r1_DetailList) {
            this.r1_DetailList = r1_DetailList;
        }

        public Page getPage() {
            return page;
        }

        public List<CouponRecordItem> getR1_DetailList() {
            return r1_DetailList;
        }
    }
}
