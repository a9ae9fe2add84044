/*
 * Reply to an identity certification request; its one value is read as
 * getData().getR1_Certification().
 */
package com.obroro.zhipin.model;

/**
 * 实名认证结果
 */
public class AlipayModel extends BaseDTOModel {

    /**
     * Stays null when the JSON reply carries no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String r1_Certification;

        public String getR1_Certification() {
            return r1_Certification;
        }

        public void setR1_Certification(String r1_Certification) {
            this.r1_Certification = r1_Certification;
        }
    }
}
