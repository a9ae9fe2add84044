/*
 * Reply to an order request; Data pairs the payment parameter string with the order number, and
 * both are kept as plain Strings.
 */
package com.obroro.zhipin.model;

/**
 * 下单结果：支付参数（支付宝为 orderInfo 串，微信为 JSON 串）和订单号
 */
public class CreateOrderModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * For WeChat this String is itself JSON, which is parsed separately into WXPayModel.
         */
        private String r1_OrderInfo;
        private String r2_OrderNo;

        public String getR1_OrderInfo() {
            return r1_OrderInfo;
        }

        public void setR1_OrderInfo(String r1_OrderInfo) {
            this.r1_OrderInfo = r1_OrderInfo;
        }

        public String getR2_OrderNo() {
            return r2_OrderNo;
        }

        public void setR2_OrderNo(String r2_OrderNo) {
            this.r2_OrderNo = r2_OrderNo;
        }
    }
}
