/*
 * Reply to a Bluetooth unlock order request; the order number is a String nested two levels deep
 * and is read as getData().getData().
 */
package com.obroro.zhipin.model;

/**
 * 蓝牙开锁订单：data.data 为订单号（p2_LogId）
 */
public class BOderModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
