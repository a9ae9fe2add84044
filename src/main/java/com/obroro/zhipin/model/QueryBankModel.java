/*
 * Reply to a bank lookup by card number. The bank name is read as getData().getR1_BankName(), and
 * data stays null if the reply has none.
 */
package com.obroro.zhipin.model;

/**
 * 按卡号查询的开户银行
 */
public class QueryBankModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String r1_BankName;

        public String getR1_BankName() {
            return r1_BankName;
        }

        public void setR1_BankName(String r1_BankName) {
            this.r1_BankName = r1_BankName;
        }
    }
}
