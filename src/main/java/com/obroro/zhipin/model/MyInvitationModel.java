/*
 * Reply to an invitation request; Data holds the user's invitation code and the number of coupons
 * granted, both as Strings.
 */
package com.obroro.zhipin.model;

/**
 * 我的邀请码，以及邀请成功后赠送的骑行券张数
 */
public class MyInvitationModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String r1_Invitation;
        /**
         * The count is a String such as "3", so parse it with Integer.parseInt before comparing or
         * adding, and handle null when the field is absent.
         */
        private String sendnum;

        public String getR1_Invitation() {
            return r1_Invitation;
        }

        public void setR1_Invitation(String r1_Invitation) {
            this.r1_Invitation = r1_Invitation;
        }

        public String getSendnum() {
            return sendnum;
        }

        public void setSendnum(String sendnum) {
            this.sendnum = sendnum;
        }
    }
}
