/*
 * Reply to a price request; Data gives price and basetime as Strings.
 */
package com.obroro.zhipin.model;

/**
 * 单车价格：每 basetime 分钟 price 张骑行券
 */
public class PriceModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * For example, price "2" with basetime "30" means 2 coupons per 30 minutes; parse both
         * values before any arithmetic.
         */
        private String price;
        private String basetime;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getBasetime() {
            return basetime;
        }

        public void setBasetime(String basetime) {
            this.basetime = basetime;
        }
    }
}
