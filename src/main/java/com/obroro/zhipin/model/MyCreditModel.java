/*
 * Wraps a credit payload whose Data holds three strings: the total credit, an evaluation time and
 * a credit change. They are stored and returned as received, with no parsing.
 */
package com.obroro.zhipin.model;

public class MyCreditModel extends BaseDTOModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Every field is a String, so numeric comparison or arithmetic needs parsing by the caller,
     * and a field that was never set returns null.
     */
    public class Data {
        private String r1_TotalCredit;
        private String r2_EvaluateTime;
        private String r3_CreditChange;

        public void setR1_TotalCredit(String r1_TotalCredit) {
            this.r1_TotalCredit = r1_TotalCredit;
        }

        public String getR1_TotalCredit() {
            return r1_TotalCredit;
        }

        public void setR2_EvaluateTime(String r2_EvaluateTime) {
            this.r2_EvaluateTime = r2_EvaluateTime;
        }

        public String getR2_EvaluateTime() {
            return r2_EvaluateTime;
        }

        public void setR3_CreditChange(String r3_CreditChange) {
            this.r3_CreditChange = r3_CreditChange;
        }

        public String getR3_CreditChange() {
            return r3_CreditChange;
        }

    }
}
