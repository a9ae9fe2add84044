/*
 * Wraps a coupon list payload: Data carries a list of R1_CouponList entries plus a Page value.
 * Each entry stores a coupon id, an end time and a free time as plain strings.
 */
package com.obroro.zhipin.model;

import java.util.List;

public class MyCouponModel extends BaseDTOModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private List<R1_CouponList> r1_CouponList;
        private Page page;

        public void setPage(Page page) {
            this.page = page;
        }

        public Page getPage() {
            return page;
        }

        public void setR1_CouponList(List<R1_CouponList> r1_CouponList) {
            this.r1_CouponList = r1_CouponList;
        }

        public List<R1_CouponList> getR1_CouponList() {
            return r1_CouponList;
        }

        /**
         * Non-static inner class, so each coupon entry keeps a reference to its enclosing Data.
         * The times stay as unparsed strings, so any date or duration handling happens in the code
         * that reads them.
         */
        public class R1_CouponList {

            private String endTime;
            private String couponId;
            private String freeTime;

            public void setCouponId(String couponId) {
                this.couponId = couponId;
            }

            public String getCouponId() {
                return couponId;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setFreeTime(String freeTime) {
                this.freeTime = freeTime;
            }

            public String getFreeTime() {
                return freeTime;
            }

        }
    }
}
