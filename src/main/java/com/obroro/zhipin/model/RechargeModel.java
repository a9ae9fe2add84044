/*
 * Wraps a list of recharge options. Each option holds an id, a recharge amount and a gift amount
 * as floats, plus a mutable isCheck flag.
 */
package com.obroro.zhipin.model;

import java.util.ArrayList;

public class RechargeModel extends BaseDTOModel {
    private ArrayList<RechargeItem> data;

    public ArrayList<RechargeItem> getData() {
        return data;
    }

    public void setData(ArrayList<RechargeItem> data) {
        this.data = data;
    }

    public class RechargeItem {
        private String id;
        /**
         * Stored as float, so decimal amounts are binary approximations; for example, 0.1f is not
         * exactly 0.1.
         */
        private float renum;
        private float giftnum;
        private boolean isCheck;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public float getRenum() {
            return renum;
        }

        public void setRenum(float renum) {
            this.renum = renum;
        }

        public float getGiftnum() {
            return giftnum;
        }

        public void setGiftnum(float giftnum) {
            this.giftnum = giftnum;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
