/*
 * Response model carrying invite-code settings in a static nested bean with a single boolean,
 * r1_Status.
 */
package com.obroro.zhipin.model;

public class InviteCodeConfig extends BaseDTOModel {

    InviteCodeConfigBean data;

    public void setData(InviteCodeConfigBean data) {
        this.data = data;
    }

    public InviteCodeConfigBean getData() {
        return data;
    }

    public static class InviteCodeConfigBean {
        /**
         * Starts as true, so a bean built by its constructor stays true unless setR1_Status is
         * called.
         */
        boolean r1_Status = true;

        public boolean getR1_Status() {
            return r1_Status;
        }

        public void setR1_Status(boolean r1_Status) {
            this.r1_Status = r1_Status;
        }
    }
}
